package cybemex.project.minigame.loader;

import android.text.TextUtils;

import cn.sytarex.service.SytarexApplication;
import cn.sytarex.support.DigestUtil;
import cn.sytarex.support.FileUtils;
import cn.sytarex.support.JsonUtils;

import com.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cybemex.project.common.utils.MessageUtils;
import cybemex.project.minigame.model.MiniGameZipRecord;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 小游戏资源加载: downloads a game's zip, unpacks it under the app's files dir
 * (mini_game/&lt;type&gt;/) and hands back the local url of its index.html. A record of the url
 * that was unpacked is kept next to the files, so the same url is not fetched twice.
 */
public class MiniGameResourceLoader {

    /**
     * One shared loader, so current and the worker thread are shared by all callers, and each load
     * replaces the earlier caller.
     */
    public static final MiniGameResourceLoader instance = new MiniGameResourceLoader();

    private static final String DIR = "mini_game";
    private static final String RECORD = "record.json";
    private static final String INDEX = "index.html";

    /**
     * One thread runs loads one after another, so two loads of the same type never unpack into the
     * same dir at the same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Written on the caller's thread and read on the worker, hence volatile.
     */
    private volatile MiniGameLoadCallback current;

    private MiniGameResourceLoader() {
    }

    public void load(String type, String url, MiniGameLoadCallback callback) {
        // Set before queueing, so an earlier task still waiting or running sees it is no longer
        // current at its next alive check and stops.
        current = callback;
        executor.execute(() -> {
            if (!alive(callback)) {
                return;
            }
            callback.onStart();
            try {
                File dir = new File(new File(SytarexApplication.getInstance().getFilesDir(), DIR), type);
                String urlMd5 = DigestUtil.digest(url);
                File index = new File(dir, INDEX);
                MiniGameZipRecord record = readRecord(dir);
                // Files are reused only when a readable record exists, its digest matches and
                // index.html is present; otherwise the whole dir is wiped first so no files of an
                // earlier zip remain.
                if (record == null || !TextUtils.equals(record.urlMd5, urlMd5) || !index.exists()) {
                    FileUtils.deleteRecursively(dir);
                    dir.mkdirs();
                    // The zip sits beside the type dir, directly in mini_game/, so it is outside
                    // the dir that was just wiped and is being unpacked into.
                    File zip = new File(dir.getParentFile(), type + ".zip");
                    download(url, zip);
                    // Checked again after the slow download; a caller dropped meanwhile leaves the
                    // zip unpacked and no record written, so the next load downloads again.
                    if (!alive(callback)) {
                        return;
                    }
                    unzip(zip, dir);
                    record = new MiniGameZipRecord();
                    record.game_type = type;
                    record.urlMd5 = urlMd5;
                    // The length is read before the zip is deleted; afterwards File.length would
                    // return 0.
                    record.fileLongth = zip.length();
                    zip.delete();
                    // The record is written last, so a failure while unpacking leaves no record
                    // and the next load starts over.
                    writeRecord(dir, record);
                }
                // Also catches a zip that unpacked without error but had no index.html at its top
                // level.
                if (!index.exists()) {
                    throw new IllegalStateException("no " + INDEX + " in " + url);
                }
                if (alive(callback)) {
                    callback.onLoaded("file://" + index.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, whether download, unzip or missing index, reaches the caller as one
                // localized message; the details only go to the log.
                if (alive(callback)) {
                    callback.onError(MessageUtils.getString(R.string.mini_game_resource_loading_error));
                }
            }
        });
    }

    /**
     * Forgets the caller: a load still running reports to no one.
     */
    public void clear() {
        // The worker reads current in alive, so after this call every pending report for the old
        // caller is dropped.
        current = null;
    }

    private boolean alive(MiniGameLoadCallback callback) {
        // A replaced caller and one that reports itself destroyed both get nothing.
        return current == callback && !callback.isDestroyed();
    }

    private void download(String url, File file) throws Exception {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            // A response that is not successful or has no body aborts the load with the status
            // code in the message; try-with-resources closes the response either way.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IllegalStateException("download failed: " + response.code());
            }
            FileUtils.writeStreamToFile(response.body().byteStream(), file);
        }
    }

    private void unzip(File zip, File dir) throws Exception {
        // The separator is appended so that a sibling such as mini_game/chess2 does not pass the
        // prefix test for mini_game/chess.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Entries may not leave the game's dir.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent dirs are created for files whose directory entries are absent from the
                // zip or come later in it.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // At the end of the current entry read returns -1, so the loop copies only
                    // this entry's bytes.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /**
     * A missing or unreadable record gives null, which load treats as a reason to download again.
     */
    private MiniGameZipRecord readRecord(File dir) {
        File file = new File(dir, RECORD);
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return JsonUtils.getGson().fromJson(reader, MiniGameZipRecord.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void writeRecord(File dir, MiniGameZipRecord record) throws Exception {
        // Overwrites any earlier record, written as UTF-8 to match how readRecord reads it.
        try (OutputStream os = new FileOutputStream(new File(dir, RECORD))) {
            os.write(JsonUtils.getGson().toJson(record).getBytes("UTF-8"));
        }
    }
}
