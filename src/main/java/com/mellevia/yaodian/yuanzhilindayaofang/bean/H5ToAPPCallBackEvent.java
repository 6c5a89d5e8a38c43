/*
 * Immutable pair of an action name and a string payload, posted on the default EventBus by
 * UpdateService to report download progress and outcome.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.bean;

public class H5ToAPPCallBackEvent {

    private final String action;
    private final String data;

    public H5ToAPPCallBackEvent(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
