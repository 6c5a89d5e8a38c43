/*
 * Singleton that runs asynchronous GET requests and delivers results to a ResponseCallback on the
 * main thread. init must run before any request completes, since deliver posts to the handler it
 * creates, and setOkHttpClient must supply the client that enqueues calls. Each request calls
 * onStart synchronously on the caller's thread. On completion it posts exactly one of onSuccess or
 * onError, followed by onFinish.
 */
package http;

import android.app.Application;
import android.os.Handler;

import com.lzy.okgo.request.base.Request;

import java.io.IOException;

import callback.ResponseCallback;
import model.ApiResponse;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpManager {

    private static final HttpManager instance = new HttpManager();
    private OkHttpClient okHttpClient;
    private Handler mainHandler;

    public static HttpManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        mainHandler = new Handler(application.getMainLooper());
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public <T> void get(String url, final ResponseCallback<T> callback) {
        // onStart receives a library Request wrapping the URL, while the network call itself uses
        // the separate OkHttp request built below.
        callback.onStart(new Request<T, Request>(url));
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new ApiResponse<T>(null, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Non-2xx responses are closed unread and reported as an IOException carrying the
                // status, for example "HTTP 404".
                if (!response.isSuccessful()) {
                    response.close();
                    deliver(callback, new ApiResponse<T>(null, new IOException("HTTP " + response.code())));
                    return;
                }
                try {
                    // The body is converted on OkHttp's background thread, so downloads run off
                    // the main thread; any conversion failure becomes an error result.
                    deliver(callback, new ApiResponse<>(callback.convertResponse(response), null));
                } catch (Exception e) {
                    deliver(callback, new ApiResponse<T>(null, e));
                }
            }
        });
    }

    private <T> void deliver(final ResponseCallback<T> callback, final ApiResponse<T> response) {
        mainHandler.post(() -> {
            // Success is decided only by a null exception, so a converter that returns null still
            // counts as success.
            if (response.getException() == null) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            // onFinish runs after either outcome, which is what lets callers such as UpdateService
            // stop themselves.
            callback.onFinish();
        });
    }
}
