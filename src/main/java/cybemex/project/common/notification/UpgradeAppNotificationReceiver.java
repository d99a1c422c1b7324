/*
 * Receives app-upgrade broadcasts and turns each into feedback for the user. A download shows as
 * an ongoing notification with a progress bar. When the download ends, that notification is
 * removed and either the APK is installed or an error toast appears. An upgrade-check result shows
 * either a toast or the upgrade screen. onReceive reads the integer extra notification_type and
 * sends it to one private handler per known code. All download notifications share one id, so each
 * post replaces the previous one and one cancel clears it.
 */
package cybemex.project.common.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.sytarex.sdk.model.AppUpgradeInfo;
import cn.sytarex.support.ChannelUtils;

import com.R;

import cybemex.project.FeatureFlags;
import cybemex.project.common.activity.UpgradeActivity;
import cybemex.project.common.upgrade.UpgradeNotifications;

public class UpgradeAppNotificationReceiver extends BroadcastReceiver implements UpgradeNotifications {

    /**
     * Fixed id taken from a constant string's hash. Because every path uses the same id, the
     * start, progress, install and error handlers all update or remove the same notification.
     */
    private int notificationId = "ACTION_UPDATE_APK".hashCode();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0, which matches no case, so the broadcast is ignored.
        int type = intent.getIntExtra("notification_type", 0);
        switch (type) {
            case 1002:
                showDownloadStarted(context, intent);
                break;
            case 1003:
                showDownloadProgress(context, intent);
                break;
            case 1004:
                installApk(context, intent);
                break;
            case 1005:
                showDownloadError(context, intent);
                break;
            case 1006:
                handleUpgradeDetail(context, intent);
                break;
        }
    }

    /**
     * Cancels the download notification before installing. An empty or missing file_path extra
     * only clears the notification.
     */
    private synchronized void installApk(Context context, Intent intent) {
        String filePath = intent.getStringExtra("file_path");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        if (!TextUtils.isEmpty(filePath)) {
            ChannelUtils.installApk(context, filePath);
        }
    }

    private synchronized void showDownloadProgress(Context context, Intent intent) {
        // The extra named "process" is the percent done and the bar's max is 100, so a value of 45
        // fills the bar 45%. A missing extra shows 0.
        int progress = intent.getIntExtra("process", 0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(FeatureFlags.appIcon);
        Notification notification = builder.build();
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.item_downloadapk_notificaion);
        rv.setImageViewResource(R.id.iv_logo_icon, FeatureFlags.appIcon);
        rv.setTextViewText(R.id.tv_title, context.getString(R.string.title_downloading));
        rv.setProgressBar(R.id.progressbar, 100, progress, false);
        notification.contentView = rv;
        // This assignment replaces any flags the builder set. The notification then survives
        // clear-all until the install or error handler cancels it.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.when = System.currentTimeMillis();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Uses the same layout as the progress notification but fixes the bar at 0. It is posted under
     * the shared id, so later progress broadcasts update it in place.
     */
    private synchronized void showDownloadStarted(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(FeatureFlags.appIcon);
        Notification notification = builder.build();
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.item_downloadapk_notificaion);
        rv.setImageViewResource(R.id.iv_logo_icon, FeatureFlags.appIcon);
        rv.setTextViewText(R.id.tv_title, context.getString(R.string.title_downloading));
        rv.setProgressBar(R.id.progressbar, 100, 0, false);
        notification.contentView = rv;
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.when = System.currentTimeMillis();
        notificationManager.notify(notificationId, notification);
    }

    private synchronized void handleUpgradeDetail(Context context, Intent intent) {
        AppUpgradeInfo.AppUpgradeDetail detail = (AppUpgradeInfo.AppUpgradeDetail) intent.getSerializableExtra("update_detail");
        // The "already newest" toast appears only when initiative_check is true. When it is false,
        // an up-to-date result shows nothing.
        boolean b = intent.getBooleanExtra("initiative_check", false);
        if (detail.update_level == 0) {//这里是没有升级
            if (b) {
                Toast.makeText(context, R.string.upgrade_already_is_newest, Toast.LENGTH_SHORT).show();
            }
        } else {//这里是有升级
            UpgradeActivity.start(context, detail);
        }
    }

    private synchronized void showDownloadError(Context context, Intent intent) {
        // A missing error_code defaults to 2, which shows the generic download-failure toast. Code
        // 1 shows the action_download_error_md5 message, and any other code only removes the
        // notification.
        int errorCode = intent.getIntExtra("error_code", 2);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        switch (errorCode) {
            case 2:
                Toast.makeText(context, R.string.action_download_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(context, R.string.action_download_error_md5, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
