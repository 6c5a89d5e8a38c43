// Stand-in for OkGo's Progress (no registry here serves OkGo): only the fields this app uses.
package com.lzy.okgo.model;

public class Progress {

    public long currentSize;
    public long totalSize;
    public float fraction;
}
