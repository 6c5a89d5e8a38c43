// Stand-in for OkGo's Progress (no registry here serves OkGo): only the field this app uses.
package com.lzy.okgo.model;

public class Progress {

    public float fraction;
}
