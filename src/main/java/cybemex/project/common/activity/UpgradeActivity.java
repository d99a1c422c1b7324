/*
 * Shows a non-cancelable upgrade prompt built from an AppUpgradeDetail that arrives in the
 * launching intent. When the user accepts, it opens a store page for this app's package. The
 * static start method packs the detail under the "update_detail" extra, and onCreate reads it back
 * and shows the dialog. The dialog's buttons then finish the activity, leave it open or exit the
 * app, depending on the detail's update_level. A separate helper can hand a download URL to
 * UpgradeService.
 */
package cybemex.project.common.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sytarex.sdk.model.AppUpgradeInfo;
import cn.sytarex.support.ChannelUtils;

import com.R;
import com.garteria.view.AppDialog;

import cybemex.project.common.upgrade.UpgradeNotifications;
import cybemex.project.common.upgrade.UpgradeService;
import cybemex.project.common.utils.IntentDataHelper;

public class UpgradeActivity extends BasicActivity implements UpgradeNotifications {

    private AppDialog upgradeDialog = null;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-activity context, such as an
     * application or service context. The detail travels as a Serializable extra under
     * "update_detail", the same key onCreate reads.
     */
    public static void start(Context context, AppUpgradeInfo.AppUpgradeDetail updateDetail) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra("update_detail", updateDetail);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a touch outside the window from finishing the activity, in line with the dialog's
        // own cancel settings.
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        AppUpgradeInfo.AppUpgradeDetail updateDetail = (AppUpgradeInfo.AppUpgradeDetail) intent.getSerializableExtra("update_detail");

        // With no detail in the intent, no dialog is shown.
        if (updateDetail != null) {
            showUpdateDialog(updateDetail);
        }
    }

    /**
     * Builds the dialog only on the first call and reuses it afterwards, so later calls show the
     * first detail's text and button behaviour.
     */
    private void showUpdateDialog(final AppUpgradeInfo.AppUpgradeDetail updateDetail) {
        if (upgradeDialog == null) {
            upgradeDialog = new AppDialog(this);
            View view = View.inflate(this, R.layout.dialog_app_update_layout, null);
            TextView versionCode = (TextView) view.findViewById(R.id.version_code);
            TextView mAppSize = (TextView) view.findViewById(R.id.app_size);
            TextView versionInfo = (TextView) view.findViewById(R.id.version_info);

            versionCode.setText(getString(R.string.new_version, updateDetail.version_name));

            versionInfo.setText(updateDetail.description);

            upgradeDialog.setContentView(view);

            // Back and outside touches cannot dismiss the dialog, so the user must press one of
            // the two buttons.
            upgradeDialog.setCancelable(false);
            upgradeDialog.setCanceledOnTouchOutside(false);

            upgradeDialog.setPositiveButton(R.string.action_update, v -> {
                upgradeDialog.dismiss();
                String packageName = getPackageName();

                // Without a package name there is no store page to open, so the activity just
                // finishes.
                if (TextUtils.isEmpty(packageName)) {
                    finish();
                } else if (ChannelUtils.isAppInstalled(UpgradeActivity.this, "com.android.vending")) {
                    try { // 跳转至 Google Play
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // setPackage targets the Play Store so the market URI opens there
                        // directly. Any failure to start it is swallowed, and the activity still
                        // finishes.
                        intent.setData(Uri.parse("market://details?id=" + packageName));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage("com.android.vending");
                        startActivity(intent);
                    } catch (Exception ex) {
                        // Ignore
                    }
                    finish();
                } else {// 跳转至应用市场
                    // When the Play Store is not installed, the same market URI goes to whatever
                    // app handles it.
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setData(Uri.parse("market://details?id=" + packageName));
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mIntent);
                    finish();
                }
            });

            upgradeDialog.setNegativeButton(R.string.action_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    upgradeDialog.dismiss();

                    // Level 1 lets the user skip and closes the activity. Level 2 shows a second
                    // dialog whose confirm button exits the whole app. Any other level only
                    // dismisses the prompt and leaves the activity open.
                    if (updateDetail.update_level == 1) {
                        finish();
                    } else if (updateDetail.update_level == 2) {
                        AppDialog dialog = new AppDialog(UpgradeActivity.this);
                        dialog.setTitle(R.string.dialog_title_exceed_error);
                        dialog.setMessage(R.string.update_force_exit_text);
                        dialog.setPositiveButton(R.string.title_confirm, (view) -> {
                            dialog.dismiss();
                            ChannelUtils.exitApp();
                        });
                        dialog.show();
                    }
                }
            });
        }

        upgradeDialog.show();
    }

    /**
     * Starts UpgradeService with the "download_apk" upgrade type and the given URL, both stored in
     * the intent through IntentDataHelper.
     */
    private void startDownloadService(String downloadUrl) {
        Intent intent = new Intent(this, UpgradeService.class);
        IntentDataHelper.setUpgradeType(intent, "download_apk");
        IntentDataHelper.setDownloadApkUrl(intent, downloadUrl);
        startService(intent);
    }
}
