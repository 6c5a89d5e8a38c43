/*
 * Contract for turning a raw OkHttp response into a typed result; reading the body may throw
 * IOException.
 */
package convert;

import java.io.IOException;

import okhttp3.Response;

public interface BaseCallback<T> {

    T convertResponse(Response response) throws IOException;
}
