/*
 * Application that stores a static reference to itself in onCreate and sets up networking on
 * request. initNetwork starts X5CorePreLoadService, initialises HttpManager, then builds an OkHttp
 * client with a cookie jar and hands it to HttpManager. getInstance returns null until onCreate
 * has run.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import android.app.Application;
import android.content.Intent;

import com.mellevia.yaodian.yuanzhilindayaofang.service.X5CorePreLoadService;

import cookie.CookieJarAdapter;
import cookiestore.ContextCookieStore;
import cookiestore.DiskCookieStore;
import cookiestore.MemoryCookieStore;

import okhttp3.OkHttpClient;

import http.HttpManager;

public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }
    private void startPreloadService() {
        Intent intent = new Intent(this, X5CorePreLoadService.class);
        startService(intent);
    }

    /**
     * Called from MainActivity.initWebView, so it runs again for every new activity instance,
     * starting the service again and building a new client.
     */
    public void initNetwork() {
        startPreloadService();
        HttpManager.getInstance().init(this);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //cookie相关
        builder.cookieJar(new CookieJarAdapter(new MemoryCookieStore()));
         builder.cookieJar(new CookieJarAdapter(new DiskCookieStore(this)));
        builder.cookieJar(new CookieJarAdapter(new ContextCookieStore(this)));

        HttpManager.getInstance().setOkHttpClient(builder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
