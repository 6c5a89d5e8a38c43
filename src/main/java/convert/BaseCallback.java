package convert;

import java.io.IOException;

import okhttp3.Response;

public interface BaseCallback<T> {

    /**
     * 在子线程中把响应转换为结果
     */
    T convertResponse(Response response) throws IOException;
}
