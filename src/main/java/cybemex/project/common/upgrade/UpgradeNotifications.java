/*
 * Shared names and codes for upgrade broadcasts: the intent action, the extra keys for progress,
 * detail, error code, file path and channel, the notification types, and the error codes sent with
 * TYPE_DOWNLOAD_ERROR.
 */
package cybemex.project.common.upgrade;

public interface UpgradeNotifications {
    String ACTION_NOTIFICATION = "com.xiaobanhui.werewolf.notification";
    String KEY_NOTIFICATION_TYPE = "notification_type";
    String KEY_PROCESS = "process";
    String KEY_UPDATE_DETAIL = "update_detail";
    String KEY_ERROR_CODE = "error_code";
    String KEY_FILE_PATH = "file_path";
    String KEY_CHANNEL = "channel";
    int TYPE_DOWNLOAD_START = 1002;
    int TYPE_DOWNLOAD_PROGRESS = 1003;
    int TYPE_DOWNLOAD_FINISH = 1004;
    int TYPE_DOWNLOAD_ERROR = 1005;
    int TYPE_UPDATE_FOUND = 1006;

    int ERROR_VERIFY_FAILED = 1;
    int ERROR_NETWORK = 2;
}
