package com.toolkit.action;

/** Handle given to an action so that it can dismiss the view that offered it. */
public interface ActionDismiss {
    void dismiss();
}
