// Stand-in for the LeanCloud IM SDK's AVIMMessageOption: receipt and transient flags of a send.
package com.avos.avoscloud.im.v2;

public class AVIMMessageOption {

    private boolean receipt;
    private boolean isTransient;

    public void setReceipt(boolean receipt) {
        this.receipt = receipt;
    }

    public boolean isReceipt() {
        return receipt;
    }

    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }

    public boolean isTransient() {
        return isTransient;
    }
}
