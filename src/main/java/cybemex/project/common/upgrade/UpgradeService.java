/*
 * Runs the app upgrade flow as a started, unbound service, where each start intent asks for either
 * a version check or an APK download. A check asks ApiManager for an upgrade detail, stores it in
 * upgradeDetail and broadcasts it. A later download on the same service instance reads that stored
 * detail to verify the file's MD5. The download streams into one cache file on a worker thread and
 * resumes with HTTP Range requests until the file reaches the expected size. Every state leaves
 * through notifyState or broadcastUpgradeDetail as an explicit broadcast, and the service stops
 * itself after a download loop ends or a check fails.
 */
package cybemex.project.common.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sytarex.sdk.AppApi;
import cn.sytarex.sdk.model.AppUpgradeInfo;
import cn.sytarex.support.ChannelUtils;
import cn.sytarex.support.FileUtils;
import cn.sytarex.support.HttpClientHelper;
import cn.sytarex.support.IoUtils;

import com.R;
import com.garteria.Logger;
import com.garteria.MainThreadUtils;
import com.garteria.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import cybemex.project.common.api.ApiManager;
import cybemex.project.common.utils.IntentDataHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class UpgradeService extends Service implements AppApi, UpgradeNotifications {

    private static final String LOG_TAG = "UpgradeService";

    /**
     * This is the only download target, set in onCreate under the external cache directory.
     * prepareApkFile empties it before each download, so resuming only happens within one
     * downloadApk call.
     */
    private File apkFile;
    private String upgradeType = null;
    /**
     * True for a check the user started: such a check shows a toast when it finds nothing or
     * fails, and the flag goes into the found-upgrade broadcast.
     */
    private boolean initiativeCheck = false;
    private String downloadUrl = null;
    private String channel = "";
    /**
     * Percentage last broadcast for TYPE_DOWNLOAD_PROGRESS; notifyState sends progress again only
     * after it has risen by at least 5 points above this value.
     */
    private int lastProgress = 0;
    /**
     * Written from the check callback and read on the download thread, which is why the accessors
     * are synchronized.
     */
    private AppUpgradeInfo.AppUpgradeDetail upgradeDetail = null;
    /**
     * Checked between buffer reads, so setting it ends the current transfer.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    @Override
    public void onCreate() {
        super.onCreate();
        apkFile = new File(getExternalCacheDir(), "apk/xiaobanhui_werewolf.apk");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * An unknown type does nothing. Any exception while reading the intent or dispatching is
     * logged and swallowed, so it does not propagate out of onStartCommand.
     */
    protected void handleIntent(Intent intent) {
        try {
            Logger.d(LOG_TAG, "onHandleIntent: ");
            if (intent != null) {
                upgradeType = IntentDataHelper.getUpgradeType(intent);
                downloadUrl = IntentDataHelper.getDownloadApkUrl(intent);
                initiativeCheck = IntentDataHelper.getCheckType(intent);
                // onStartCommand runs on the main thread, and downloadApk blocks on network and
                // file IO, so the download is handed to ThreadUtils.execute.
                if (upgradeType.equals("download_apk")) {
                    ThreadUtils.execute(() -> {
                        downloadApk();
                    });
                } else if (upgradeType.equals("check_upgrade")) {
                    checkUpgrade();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized AppUpgradeInfo.AppUpgradeDetail getUpgradeDetail() {
        return upgradeDetail;
    }

    public synchronized void setUpgradeDetail(AppUpgradeInfo.AppUpgradeDetail upgradeDetail) {
        this.upgradeDetail = upgradeDetail;
    }

    private void stopSelfTask() {
        this.stopSelf();
    }

    /**
     * The callback's first argument, named aBoolean, is the upgrade detail. A non-null detail is
     * stored and broadcast, and a null one means there is nothing newer. An error stops the
     * service, while both success paths leave it running.
     */
    private void checkUpgrade() {
        ApiManager.checkUpgrade(ChannelUtils.getVersion(this), ChannelUtils.getChannel(this), (aBoolean, throwable) -> {
            if (throwable == null) {
                if (aBoolean != null) {
                    Logger.i(LOG_TAG, "onSuccess: " + aBoolean.toString());
                    setUpgradeDetail(aBoolean);
                    broadcastUpgradeDetail(aBoolean);
                } else {
                    if (initiativeCheck) {
                        // Posted through MainThreadUtils because a Toast must be shown from a
                        // thread with a Looper.
                        MainThreadUtils.post(() -> {
                            Toast.makeText(UpgradeService.this, R.string.upgrade_already_is_newest, Toast.LENGTH_SHORT).show();
                        });
                    }
                    Logger.d(LOG_TAG, "onSuccess: ---------------data null");
                }
            } else {
                if (initiativeCheck) {
                    MainThreadUtils.post(() -> {
                        Toast.makeText(UpgradeService.this, R.string.upgrade_already_is_newest, Toast.LENGTH_SHORT).show();
                    });
                }
                stopSelfTask();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Each pass either verifies a complete file or makes one GET. targetSize starts at 0 and
     * becomes -1 whenever a response size disagrees, so the first pass of a fresh download only
     * learns the size. For a 1000-byte file: pass 1 sees 1000 != 0 and resets to -1; pass 2 adopts
     * 1000 and writes the body; pass 3 finds 1000 == 1000 == the file length and verifies.
     */
    private void downloadApk() {
        boolean sdcardReady = prepareApkFile();
        // If the cache file cannot be created, the method returns without broadcasting or stopping
        // the service.
        if (sdcardReady) {
            long localProgress = 0;
            long targetSize = 0;
            lastProgress = 0;
            boolean needMoreTask = true;
            // keeps resuming the download until the file is complete, then verifies its MD5
            while (needMoreTask) {
                HttpGet httpGet = null;
                HttpEntity entity = null;
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                // The file counts as complete only when the counted bytes, the expected size and
                // the file's real length all agree and are non-zero.
                if (localProgress > 0 && localProgress == targetSize && apkFile.length() == targetSize) {
                    needMoreTask = false;
                    // This detail comes from an earlier check on this service instance. If none
                    // was stored, the loop ends with no finish or error broadcast.
                    AppUpgradeInfo.AppUpgradeDetail detail = getUpgradeDetail();
                    try {
                        if (detail != null) {
                            // An empty server hash, a null md5 or a hashing failure all report
                            // ERROR_VERIFY_FAILED, the last two through the catch below.
                            String serverMD5 = detail.md5.trim().toLowerCase();
                            if (!TextUtils.isEmpty(serverMD5)) {
                                String realMD5 = ChannelUtils.getFileMd5(apkFile);
                                Logger.i("Upgrade", "realMD5=" + realMD5);
                                Logger.i("Upgrade", "serverMD5=" + serverMD5);
                                boolean isOk = TextUtils.equals(serverMD5, realMD5);
                                if (isOk) {
                                    notifyState(TYPE_DOWNLOAD_FINISH, localProgress, targetSize);
                                } else {
                                    notifyState(TYPE_DOWNLOAD_ERROR, ERROR_VERIFY_FAILED, 0);
                                }
                            } else {
                                notifyState(TYPE_DOWNLOAD_ERROR, ERROR_VERIFY_FAILED, 0);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        notifyState(TYPE_DOWNLOAD_ERROR, ERROR_VERIFY_FAILED, 0);
                    }
                } else {
                    try {
                        httpGet = new HttpGet(downloadUrl);
                        // After a short read, ask only for the rest of the file: 600 of 1000 bytes
                        // gives bytes=600-.
                        if (localProgress > 0) {
                            httpGet.addHeader("Range", "bytes=" + localProgress + "-");
                        }
                        HttpResponse response = HttpClientHelper.getHttpClient().execute(httpGet);
                        entity = response.getEntity();
                        long tmpSize = entity.getContentLength();
                        final int status = response.getStatusLine().getStatusCode();
                        // tmpSize becomes the full file size. A 200 body is the whole file, and a
                        // 206 body is the remainder plus the bytes already held (400 + 600 =
                        // 1000). An unknown 206 length stays -1, and any other status goes through
                        // the catch as a network error.
                        switch (status) {
                            case HttpStatus.SC_OK:
                                break;
                            case HttpStatus.SC_PARTIAL_CONTENT:
                                if (tmpSize < 0) {
                                    tmpSize = -1;
                                } else {
                                    tmpSize += localProgress;
                                }
                                break;
                            default:
                                tmpSize = 0;
                                throw new IOException("Unexpected HTTP status " + status);
                        }
                        // A size that disagrees with the known target discards progress without
                        // reading the body, so the next pass starts again with no Range header and
                        // adopts the new size.
                        if ((targetSize >= 0) && (tmpSize != targetSize)) {
                            localProgress = 0;
                            targetSize = -1;
                        } else {
                            if (targetSize < 0) {
                                targetSize = tmpSize;
                            }
                            notifyState(TYPE_DOWNLOAD_START, localProgress, targetSize);
                            inputStream = entity.getContent();
                            // Append only for a 206, so resumed bytes follow the ones already on
                            // disk; a 200 rewrites the file from the start.
                            fileOutputStream = new FileOutputStream(apkFile, status == HttpStatus.SC_PARTIAL_CONTENT);
                            byte[] data = new byte[16384];
                            int bytesRead = 0;
                            // A stream that ends early leaves localProgress short of targetSize,
                            // so the outer loop resumes from there.
                            while ((bytesRead = inputStream.read(data)) >= 0 && !cancelled.get()) {
                                fileOutputStream.write(data, 0, bytesRead);
                                localProgress += bytesRead;
                                notifyState(TYPE_DOWNLOAD_PROGRESS, localProgress, targetSize);
                            }
                        }
                    } catch (Exception ex) {
                        // Any IO or status failure broadcasts ERROR_NETWORK and ends the loop,
                        // with no further retry.
                        ex.printStackTrace();
                        notifyState(TYPE_DOWNLOAD_ERROR, ERROR_NETWORK, 0);
                        needMoreTask = false;
                    } finally {
                        // Runs on every pass, including the size-mismatch pass that reads no body,
                        // so each connection is released before the next request.
                        IoUtils.abortRequest(LOG_TAG, httpGet);
                        IoUtils.consumeEntity(LOG_TAG, entity);
                        IoUtils.closeQuietly(LOG_TAG, inputStream);
                        IoUtils.closeQuietly(LOG_TAG, fileOutputStream);
                    }
                }
            }
            stopSelfTask();
        }
    }

    private void broadcastUpgradeDetail(AppUpgradeInfo.AppUpgradeDetail detail) {
        if (detail != null) {
            Intent intent = new Intent(ACTION_NOTIFICATION);
            intent.putExtra(KEY_NOTIFICATION_TYPE, TYPE_UPDATE_FOUND);
            intent.putExtra(KEY_UPDATE_DETAIL, detail);
            // This key is a literal with no constant in UpgradeNotifications.
            intent.putExtra("initiative_check", this.initiativeCheck);
            sendBroadcast(intent);
        }
    }

    /**
     * param1 is the byte count for progress and the error code for errors, and param2 is the total
     * size. TYPE_DOWNLOAD_START sends only its type, and any other state is ignored.
     */
    private void notifyState(int state, long param1, long param2) {
        Intent intent;
        int progress;
        switch (state) {
            case TYPE_DOWNLOAD_PROGRESS:
                // Example: 3000 of 10000 bytes gives 30. With lastProgress at 25 the 5-point gap
                // is met, so 30 is sent and becomes the new baseline.
                progress = ((int) (((float) param1) / param2 * 100f));
                if (progress - lastProgress >= 5) {
                    intent = new Intent(ACTION_NOTIFICATION);
                    intent.putExtra(KEY_NOTIFICATION_TYPE, state);
                    intent.putExtra(KEY_PROCESS, progress);
                    sendBroadcast(intent);
                    lastProgress = progress;
                }
                break;
            case TYPE_DOWNLOAD_START:
                intent = new Intent(ACTION_NOTIFICATION);
                intent.putExtra(KEY_NOTIFICATION_TYPE, state);
                sendBroadcast(intent);
                break;
            case TYPE_DOWNLOAD_FINISH:
                intent = new Intent(ACTION_NOTIFICATION);
                intent.putExtra(KEY_FILE_PATH, apkFile.getAbsolutePath());
                intent.putExtra(KEY_NOTIFICATION_TYPE, state);
                sendBroadcast(intent);
                break;
            case TYPE_DOWNLOAD_ERROR:
                intent = new Intent(ACTION_NOTIFICATION);
                intent.putExtra(KEY_NOTIFICATION_TYPE, state);
                intent.putExtra(KEY_ERROR_CODE, (int) param1);
                sendBroadcast(intent);
                break;
        }
    }

    /**
     * Recreates the apk directory if it is missing or is not a directory, then deletes any
     * non-empty leftover and creates an empty file, so every download starts from zero bytes.
     * Returns false only when createNewFile throws.
     */
    private boolean prepareApkFile() {
        boolean success = true;
        File fileRoot = apkFile.getParentFile();
        if (!fileRoot.exists() || !fileRoot.isDirectory()) {
            FileUtils.deleteRecursively(fileRoot);
            fileRoot.mkdir();
        }
        if (apkFile.exists() && apkFile.length() > 0) {
            apkFile.delete();
        }
        if (!apkFile.exists()) {
            try {
                apkFile.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    /**
     * The upgrade notices go to this app's own receiver, declared in the manifest, which since
     * Android 8 takes no implicit broadcast.
     */
    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent.setClass(this, cybemex.project.common.notification.UpgradeAppNotificationReceiver.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
