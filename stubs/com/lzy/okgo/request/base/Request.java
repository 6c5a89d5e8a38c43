// Stand-in for OkGo's base Request (no registry here serves OkGo): the URL that a call fetches.
package com.lzy.okgo.request.base;

public class Request<T, R extends Request> {

    public final String url;

    public Request(String url) {
        this.url = url;
    }
}
