package com.mellevia.yaodian.yuanzhilindayaofang.bean;

/****
 * 回调给H5页面的事件：H5ToAPPCallBack(action, data)
 ***/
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
