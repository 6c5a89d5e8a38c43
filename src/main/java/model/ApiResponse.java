/*
 * Immutable outcome of a request: either a result or the throwable that ended it. HttpManager
 * treats a non-null exception as failure.
 */
package model;

public class ApiResponse<T> {

    private final T result;
    private final Throwable exception;

    public ApiResponse(T result, Throwable exception) {
        this.result = result;
        this.exception = exception;
    }

    public T getResult() {
        return result;
    }

    public Throwable getException() {
        return exception;
    }
}
