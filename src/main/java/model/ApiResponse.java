package model;

/****
 * 请求结果：成功时有result，失败时有exception
 ***/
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
