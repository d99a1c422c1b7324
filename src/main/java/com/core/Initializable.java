package com.core;

/** A screen part set up in fixed steps: init() runs the view, window, listener, event and data steps. */
public interface Initializable {
    void init();

    void initView();

    void initWindow();

    void initListener();

    void initEvent();

    void initData();
}
