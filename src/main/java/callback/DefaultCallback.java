/*
 * Base response callback that gives every ResponseCallback hook an empty default, except onError,
 * which it leaves to subclasses. A subclass only overrides the hooks it needs. A successful
 * response is logged by default.
 */
package callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import log.Logger;
import model.ApiResponse;

/****
 * <p>
 * 默认回调
 * <p/>
 ***/

public abstract class DefaultCallback<T> implements ResponseCallback<T> {

    /**
     * 请求成功回调
     */
    @Override
    public void onSuccess(ApiResponse<T> resultDO) {
        // Only the result payload is logged; a subclass that overrides onSuccess without calling
        // super loses this logging.
        Logger.print(resultDO.getResult());
    }

    /**
     * 请求开始
     */
    @Override
    public void onStart(Request<T, ? extends Request> request) {

    }

    /**
     * 请求结束
     */
    @Override
    public void onFinish() {

    }

    /**
     * 上传进度
     */
    @Override
    public void onUploadProgress(Progress progress) {

    }

    /**
     * 下载进度
     */
    @Override
    public void onDownloadProgress(Progress progress) {

    }

    /**
     * 缓存成功回调
     */
    @Override
    public void onCacheSuccess(ApiResponse<T> resultDO) {
    }
}
