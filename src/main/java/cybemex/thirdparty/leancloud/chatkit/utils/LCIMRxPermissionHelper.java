package cybemex.thirdparty.leancloud.chatkit.utils;

import com.tbruyelle.rxpermissions.RxPermissions;

/**
 * Holds the RxPermissions of the open chat screen, for the parts of the chat that ask for the
 * camera, storage or microphone.
 */
public class LCIMRxPermissionHelper {

    private static final LCIMRxPermissionHelper INSTANCE = new LCIMRxPermissionHelper();

    private RxPermissions permissions;

    public static LCIMRxPermissionHelper IMPL() {
        return INSTANCE;
    }

    public void setPermissions(RxPermissions permissions) {
        this.permissions = permissions;
    }

    public RxPermissions getPermissions() {
        return permissions;
    }
}
