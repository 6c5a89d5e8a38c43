/*
 * Hosts the app's site in one WebView and connects it to native features. onCreate builds the
 * view, which loads AppConfig.baseUrl and exposes a JsBridge to pages as TWAPI. The view hands
 * .apk and non-web links to other apps and answers geolocation, SSL and file-chooser prompts. File
 * uploads share one pending filePathCallback: onShowFileChooser stores it, and the permission
 * dialogs and runtime requests then either open the camera or picker or answer it with null.
 * onActivityResult delivers the chosen Uris by request code and pushes scan and payment results
 * back into the page, as EventBus events are.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import common.AppConfig;
import common.ActivityRegistry;
import common.JsBridge;

import com.mellevia.yaodian.yuanzhilindayaofang.bean.H5ToAPPCallBackEvent;
import com.mellevia.yaodian.yuanzhilindayaofang.service.UpdateService;
import com.mellevia.yaoqi.zyyy.R;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.MimeTypeMap;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import rationale.RationaleHandler;

import util.MessageUtil;
import util.ProgressHelper;
import util.SslCertHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import permission.PermissionListener;
import permission.PermissionNames;
import permission.PermissionUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import grant.PermissionHelper;
import grant.PermissionRequest;

/**
 * The lint warning about enabling JavaScript is suppressed because initWebView turns JavaScript on
 * for every loaded page.
 */
@SuppressLint("SetJavaScriptEnabled")

public class MainActivity extends Activity
        implements PermissionHelper.PermissionCallbacks {

    // 扫码内容解码地址
    public static final String decodeUrl = AppConfig.baseUrl + "/xcode/decode";

    private LinearLayout container;
    /**
     * Created in initWebView, then destroyed and set to null in onDestroy.
     */
    public WebView webView = null;
    private ProgressBar progressBar;
    private ClipDrawable progressDrawable;
    private JsBridge jsObj = null;
    private ProgressHelper progressHelper;
    private static boolean isLoaded = false;
    /**
     * The chooser callback that is still waiting for an answer, taken from onShowFileChooser. The
     * paths that end the chooser answer it and reset it to null, so a later chooser starts with no
     * leftover callback.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Answered only by request code 2 in onActivityResult.
     */
    private ValueCallback<Uri> fileUploadCallback;
    /**
     * Set by launchCamera. Case 99 returns it as the upload result because the camera writes the
     * photo to this Uri instead of returning data.
     */
    private Uri cameraImageUri;
    /**
     * Starts at 0, so the first back press with no history always shows the exit toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Refuse button of showPermissionDialog: answers the pending chooser with null so the page's
     * file input is released instead of waiting forever.
     */
    private void cancelFileChooser(DialogInterface dialog, int which) {
        dialog.dismiss();

        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }
    /**
     * Dismisses first, then runs the listener with a null View; the rationale lambdas ignore that
     * View.
     */
    private static void runPositiveAction(View.OnClickListener listener, DialogInterface dialog, int which) {
        dialog.dismiss();
        listener.onClick(null);
    }
    private void openChooser(WebChromeClient.FileChooserParams params) {
        if (params.isCaptureEnabled()) {
            launchCamera();
        } else {
            Intent intent = params.createIntent();

            List<String> acceptTypes = parseAcceptTypes(params.getAcceptTypes());
            String dataTypes = acceptTypes.isEmpty() ? "image/*" : AppUtils.join(acceptTypes, " ");
            intent.setType(dataTypes);
            try {
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                filePathCallback = null;
                Toast.makeText(getBaseContext(), "无法打开文件选择器", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Picks the permission a chooser needs: camera for capture, storage for picking. If it is
     * missing, a rationale dialog starts the request chain; if it is held, the chooser opens at
     * once. Every branch returns true, telling the WebView the chooser is handled and
     * filePathCallback will be answered later.
     */
    private boolean checkChooserPermissions(WebChromeClient.FileChooserParams params) {
        if (params.isCaptureEnabled()) {
            if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                showPermissionDialog("相机权限申请", "需要使用相机进行拍照,是否允许?", view -> onCameraRationaleAccepted(params, view));
                return true;
            }
        } else if (!PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showPermissionDialog("相册访问权限申请", "需要访问相册选择图片,是否允许?", view -> onStorageRationaleAccepted(params, view));
            return true;
        }
        openChooser(params);
        return true;
    }
    /**
     * The View comes from the View.OnClickListener lambda shape and is not used.
     */
    private void onCameraRationaleAccepted(WebChromeClient.FileChooserParams params, View view) {
        requestCameraPermission(params);
    }
    private void onStorageRationaleAccepted(WebChromeClient.FileChooserParams params, View view) {
        requestStoragePermission(params);
    }
    /**
     * Runtime camera request: a grant opens the chooser, a denial aborts it.
     */
    private void requestCameraPermission(WebChromeClient.FileChooserParams params) {
        PermissionUtil.with(this).runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(granted -> onCameraGranted(params, granted))
                .onDenied(denied -> onCameraDenied(denied))
                .start();
    }
    private void onCameraGranted(WebChromeClient.FileChooserParams params, List<String> granted) {
        openChooser(params);
    }
    /**
     * When the user chose never to be asked again, offers the app settings page under code 106. In
     * every case the page then receives a null result.
     */
    private void onCameraDenied(List<String> denied) {
        if (PermissionUtil.hasAlwaysDeniedPermission(this, denied)) {
            showPermissionDeniedDialog(this, 106, denied);
        }
        // Abort chooser
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Requests the given permissions with the library's rationale step. Granting does nothing
     * further; only a permanent denial acts, by offering the settings page under the caller's
     * request code. The View argument is unused.
     */
    private void requestPermissionsWithRationale(String[] permissions, int requestCode, View view) {
        PermissionUtil.with(this).runtime()
                .permission(permissions)
                .rationale(new RationaleHandler())
                .onGranted(new PermissionListener<List<String>>() {
                    @Override
                    public void onAction(List<String> granted) {

                    }
                })
                .onDenied(new PermissionListener<List<String>>() {
                    @Override
                    public void onAction(List<String> denied) {
                        if (PermissionUtil.hasAlwaysDeniedPermission(MainActivity.this, denied)) {
                            showPermissionDeniedDialog(MainActivity.this, requestCode, denied);
                        }
                    }
                })
                .start();
    }

    /**
     * Storage counterpart of requestCameraPermission, used when picking existing files.
     */
    private void requestStoragePermission(WebChromeClient.FileChooserParams params) {
        PermissionUtil.with(this).runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onGranted(granted -> onStorageGranted(params, granted))
                .onDenied(denied -> onStorageDenied(denied))
                .start();
    }
    /**
     * Rationale dialog for the chooser flow: allow runs the listener, refuse cancels the chooser.
     */
    private void showPermissionDialog(String title, String msg, View.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton("允许", (dialog, which) -> runPositiveAction(listener, dialog, which))
                .setNegativeButton("拒绝", (dialog, which) -> cancelFileChooser(dialog, which))
                .create().show();
    }
    private void onStorageGranted(WebChromeClient.FileChooserParams params, List<String> granted) {
        openChooser(params);
    }
    /**
     * Same as onCameraDenied, but the settings page is opened under request code 108.
     */
    private void onStorageDenied(List<String> denied) {
        if (PermissionUtil.hasAlwaysDeniedPermission(this, denied)) {
            showPermissionDeniedDialog(this, 108, denied);
        }
        // Abort chooser
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Rationale for scanning; accepting it passes the permissions and the caller's request code on
     * to requestPermissionsWithRationale.
     */
    public void showCameraRationale(int requestCode, String... permissions) {
        showRationaleDialog(
                "相机信息授权提示",
                "为了实现扫一扫，需要访问您的拍摄照片权限，您如果拒绝开启，将无法使用上传功能。",
                view -> requestPermissionsWithRationale(permissions, requestCode, view));
    }

    private List<String> parseAcceptTypes(String[] acceptTypes) {
        List<String> mimeTypes = new ArrayList<>();
        List<String> mimeList = acceptTypes.length == 1 && acceptTypes[0].contains(",") ? Arrays.asList(acceptTypes[0].split(",")) : Arrays.asList(acceptTypes);
        MimeTypeMap mtm = MimeTypeMap.getSingleton();
        for (String t : mimeList) {
            if (t != null && t.trim().startsWith(".")) {
                // Trimmed before the dot check and before taking the substring, because splitting
                // on commas leaves leading spaces such as " .png".
                t = mtm.getMimeTypeFromExtension(t.trim().substring(1, t.trim().length()));
                if (null == t || mimeTypes.contains(t))
                    continue;
            } else if (mtm.getExtensionFromMimeType(t) == null || mimeTypes.contains(t)) {
                continue;
            }
            mimeTypes.add(t);
        }
        return mimeTypes;
    }

    /**
     * Points the camera at one fixed file in the public Pictures folder, so each capture
     * overwrites the previous IMG_YD.jpg.
     */
    private void launchCamera() {
        String cameraImageFolder = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_PICTURES + File.separator;
        cameraImageUri = Uri.fromFile(new File(cameraImageFolder + "IMG_YD.jpg"));
        Intent takePhoto = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(takePhoto, 99);
    }

    /**
     * Lists the permanently denied permissions, one name per line, inside a string resource
     * message. It offers the app settings page, which is started for a result under requestCode.
     */
    public void showPermissionDeniedDialog(final Context context, final int requestCode, final List<String> deniedPermissionList){
        String msg = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", PermissionNames.transform(context, deniedPermissionList)));
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("提示：");
        builder.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
                dialog.cancel();
                openAppSettings(requestCode);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Two-button dialog: only allow runs the listener, with a null View; refusing just closes the
     * dialog.
     */
    public void showRationaleDialog(String title, final String msg, final View.OnClickListener listener) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
                dialog.cancel();
                listener.onClick(null);
            }
        });
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Opens this app's system details page, addressed by a package Uri, so permissions can be
     * granted there.
     */
    private void openAppSettings(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // 根据包名打开对应的设置界面
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, requestCode);
    }

    /**
     * 将事件结果回调给H5页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(H5ToAPPCallBackEvent event) {
        // EventBus delivers this on the main thread, which WebView calls need. Both values are
        // escaped into single-quoted JS strings. Example: action pay and data it's produce
        // javascript:H5ToAPPCallBack('pay','it\'s').
        String url = String.format("javascript:H5ToAPPCallBack('%s','%s')", escapeJs(event.getAction()), escapeJs(event.getData()));
            webView.loadUrl(url);
    }

    // 转义JS单引号字符串中的特殊字符
    private static String escapeJs(Object value) {
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again. Example: a\b'c becomes a\\b\'c. A null value becomes the text
        // null through String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Called from onCreate. Asks for camera and storage together under code 666 when they are not
     * already held. The outcome returns through onRequestPermissionsResult to the PermissionHelper
     * callbacks below.
     */
    @PermissionRequest(666)
    private void requestCodeQRCodePermissions() {
        String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!PermissionHelper.hasPermissions(this, perms)) {
            PermissionHelper.requestPermissions(this, "扫描二维码需要打开相机和散光灯的权限", 666, perms);
        }
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Forces a fresh load: turns off caching for later loads, clears cached files and back
     * history, then reloads the current page.
     */
    public void reloadWebView(){
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.clearHistory();
        webView.reload();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Dispatches by request code: 2 is the single-file upload, REQUEST_SCAN the scan result,
        // 99 the camera capture and 100 the file picker. Any other code that carries an Intent is
        // treated as a payment result.
        switch (requestCode) {
            case 2: {
                if (fileUploadCallback == null) return;
                // A cancel or a missing Intent still resolves the page's callback, with null.
                if (intent == null || resultCode != RESULT_OK)
                    fileUploadCallback.onReceiveValue(null);
                else
                    fileUploadCallback.onReceiveValue(intent.getData());
                fileUploadCallback = null;
                break;
            }
            case JsBridge.REQUEST_SCAN: {//处理扫一扫返回的内容
                if (RESULT_OK == resultCode) {
                    String result = intent.getStringExtra("result");
                    if (MessageUtil.isUrl(result)) {
                        if (result.startsWith(AppConfig.baseUrl) && Uri.parse(result).getAuthority().equals(Uri.parse(AppConfig.baseUrl).getAuthority())) {
                            webView.loadUrl(result);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("该链接将跳转到外部页面，可能存在风险\n" + result);
                            builder.setTitle("安全警告");
                            builder.setPositiveButton("打开链接", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(result));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException exception) {

                                    }
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            });
                            builder.create().show();
                        }
                    } else {
                        // Codes that are not URLs go to the decode page. Uri.encode makes the text
                        // safe as a query value; for example, a b&c becomes a%20b%26c.
                        webView.loadUrl(MainActivity.decodeUrl + "?code=" + Uri.encode(result));
                    }
                }
                break;
            }
            case 99: {
                if (filePathCallback == null) return;
                // On success the page receives cameraImageUri as its one file; on cancel it
                // receives null.
                filePathCallback.onReceiveValue(resultCode == RESULT_OK ? new Uri[]{cameraImageUri} : null);
                filePathCallback = null;
                break;
            }
            case 100: {
                // FileChooserParams exists only from Lollipop on, matching the target of
                // onShowFileChooser.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
                if (filePathCallback == null) return;
                // parseResult turns the picker's result into a Uri array, or into null when the
                // picker was cancelled.
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                filePathCallback = null;
                break;
            }
            default: {
                // Results without an Intent are ignored.
                if (intent == null) return;
                String payResult = intent.getExtras().getString("pay_result");
                // The pay_result extra is escaped and handed to the page's payment callback
                // function.
                webView.loadUrl("javascript:unionpayCellback('" + escapeJs(payResult) + "')");
                if (payResult.equalsIgnoreCase("success")) {
                } else if (payResult.equalsIgnoreCase("fail")) {
                } else if (payResult.equalsIgnoreCase("cancel")) {
                }
                break;
            }
        }
    }

    /**
     * Download links reported by the WebView are passed to UpdateService as the apkUrl extra; the
     * other download details are not used.
     */
    private class ApkDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Intent intent = new Intent(MainActivity.this, UpdateService.class);
            intent.putExtra("apkUrl", url);
            startService(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);
        ActivityRegistry.getInstance().add(this);
        // Order matters: container and progressHelper must exist before initWebView, which adds
        // the WebView to container and whose page callbacks use progressHelper.
        container = findViewById(R.id.viewContainer);
        progressHelper = new ProgressHelper(findViewById(R.id.ProgressBar));
        initWebView();
        requestCodeQRCodePermissions();
    }

    private void initWebView() {
        // Network setup runs before the WebView is built, and again each time this activity is
        // created.
        MyApplication.getInstance().initNetwork();

        webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 添加webView配置
        container.addView(webView);

        // 进度Bar
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // A bar 3 pixels high that fills from the left in orange (RGB 255,165,0) as the clip
        // drawable grows; it is attached inside the WebView below.
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
        progressDrawable = new ClipDrawable(new ColorDrawable(Color.rgb(255, 165, 0)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(progressDrawable);

        // UA中附加App版本号
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + ";TWAPP:v" + AppUtils.getVersionName(this) + ",apk");
        //支持App内JS
        webView.getSettings().setJavaScriptEnabled(true);
        // A fixed text zoom of 100 keeps page text size independent of the system font setting.
        webView.getSettings().setTextZoom(100);
        //创建App内JS对象
        jsObj = new JsBridge(this);
        // Pages reach the JsBridge object as window.TWAPI.
        webView.addJavascriptInterface(jsObj, "TWAPI");
        //载入页面
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                webView.loadUrl(AppConfig.baseUrl);
            }
        });

        webView.setDownloadListener(new ApkDownloadListener());
        webView.addView(progressBar);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
            }

            //处理网页加载失败时
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error replaces the page with the bundled fail.html asset.
                view.loadUrl("file:///android_asset/fail.html");
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Starts the progress indicator; onProgressChanged then feeds it percentages from
                // 0 to 100.
                progressHelper.start();
            }
            // 处理https请求
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // When a certificate path is configured, verification is handed to SslCertHelper
                // together with the handler. A thrown exception or a missing path cancels the
                // load.
                String cerPath = SslCertHelper.getCertPath();
                if(!TextUtils.isEmpty(cerPath)){
                    try {
                        new SslCertHelper().verify(handler, view.getUrl(), view.getContext(), cerPath);
                    }catch (Exception ex){
                        handler.cancel();
                    }
                }else{
                    handler.cancel();
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // A URL containing .apk, in any letter case and anywhere in the URL, is stopped
                // and handed to an external viewer app. Returning true keeps the WebView from
                // loading it.
                if(url.toLowerCase().contains(".apk")){
                    view.stopLoading();
                    //打开浏览器进行下载APK
                    try {
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.setData(Uri.parse(url));
                        startActivity(it);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        ; // 没有找到应用
                    }
                    return true;

                }else if( !url.startsWith("http") && !url.startsWith("baidumap") ) {
                    // Schemes other than http, https and the one allowed map prefix, such as tel:
                    // or app links, go to whichever app handles them. If no app does, the link is
                    // silently dropped.
                    view.stopLoading();
                    //打开第三方应用
                    try {
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.setData(Uri.parse(url));
                        startActivity(it);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        // 没有找到应用
                    }
                    return true;
                }else{
                    // Web links load normally inside the WebView.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // 缓存设置
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Web SQL databases are kept in the app's private database directory.
        webView.getSettings().setDatabaseEnabled(true);
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(dir);
        // 开启DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // The application cache is capped at 8 MB (1024 × 1024 × 8 = 8,388,608 bytes) and stored
        // in the app cache directory.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        // 在android5.0以上允许WebView中http和https混合使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //设置WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Accepting grants the origin location access without keeping the grant (third
                // argument false), so the prompt can appear again.
                showRationaleDialog("位置信息授权提示", origin + " 请求获取您的位置信息", view -> callback.invoke(origin, true, false));
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressHelper.setProgress(newProgress);
            }
            //5.+
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A new chooser replaces any pending one; the pending one is first answered with
                // null so its page input does not hang.
                if(MainActivity.this.filePathCallback != null){
                    try {
                        MainActivity.this.filePathCallback.onReceiveValue(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MainActivity.this.filePathCallback = null;
                }
                MainActivity.this.filePathCallback = filePathCallback;
                try {
                    // An exception from the permission and launch chain clears the stored callback
                    // and returns false, which tells the WebView that no chooser was shown.
                    return checkChooserPermissions(fileChooserParams);
                } catch (ActivityNotFoundException e) {
                    MainActivity.this.filePathCallback = null;
                    Toast.makeText(getBaseContext(), "无法打开文件选择器", Toast.LENGTH_LONG).show();
                    return false;
                }catch (Exception e1){
                    MainActivity.this.filePathCallback = null;
                    Toast.makeText(getBaseContext(), "发生意外错误:" + e1.getMessage(), Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) { }

        });
    }

    /**
     * Wipes web storage and two WebView database files, then reloads; any failure is ignored.
     */
    public void clearWebData(){
        try {
            WebStorage.getInstance().deleteAllData();
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
            webView.reload();
        } catch (Exception ignored) {
        }
    }

    /**
     * 监听back事件.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //返回键
            case KeyEvent.KEYCODE_BACK:
                // Back first moves through WebView history; the exit logic applies only when there
                // is no history.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack(); //goBack()表示返回WebView的上一页面
                } else {
                    //当两次点击间隔大于2000毫秒时，则不退出 否则退出APP
                    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                        // Exiting needs two presses within 2000 ms. A press at t=0 shows the toast
                        // and records the time; a press at t=1500 ms exits; a press at t=2500 ms
                        // shows the toast again.
                        MessageUtil.showToast(this, "再按一次返回键退出App");
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        // finish closes this activity, and moveTaskToBack sends the task to the
                        // background.
                        this.finish();//退出APP
                        moveTaskToBack(true);
                    }
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Back is always consumed here, so the default handler never closes the activity.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the results so PermissionHelper can route them to onPermissionsGranted or
        // onPermissionsDenied.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, so registration is guarded against
        // happening twice. Unregistering happens only in onDestroy, so events still arrive while
        // the activity is paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (progressHelper != null) {
            progressHelper.release();
            progressHelper = null;
        }
        EventBus.getDefault().unregister(this);
    }

}
