/*
 * Defines the hooks a request reports through: start with the request, upload and download
 * progress, a cached result, success or network failure with an ApiResponse, and finish.
 * Conversion hooks come from BaseCallback.
 */
package callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import convert.BaseCallback;
import model.ApiResponse;

/****
 * <p>
 * 请求回调
 * <p/>
 ***/

public interface ResponseCallback<T> extends BaseCallback<T> {

    /**
     * 请求成功回调
     */
    void onSuccess(ApiResponse<T> response);

    /**
     * 请求网络失败后调用
     */
    void onError(ApiResponse<T> response);

    /**
     * 请求结束
     */
    void onFinish();

    /**
     * 上传进度
     */
    void onUploadProgress(Progress progress);

    /**
     * 下载进度
     */
    void onDownloadProgress(Progress progress);

    /**
     * 缓存成功回调
     */
    void onCacheSuccess(ApiResponse<T> response);

    void onStart(Request<T, ? extends Request> request);

}
