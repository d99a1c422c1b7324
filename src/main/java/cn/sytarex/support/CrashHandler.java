/*
 * Records uncaught exceptions: each one is logged to logcat, then appended to a crash file under
 * /sdcard/sytarex, and finally passed on to the handler given at construction. Each entry holds a
 * GMT timestamp header, the thread name and id, the stack trace and a separate cause trace. Any
 * error while writing the file is swallowed, so the hand-off to the wrapped handler still happens.
 */
package cn.sytarex.support;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "SytarexUncaughtExceptionHandler";
    private static final String LOG_DIR = "/sdcard/sytarex";
    private static final String CRASH_FILE = LOG_DIR + "/crash.txt";

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("UncaughtException-" + thread.getName(), ex.getMessage(), ex);

        PrintStream out = null;
        try {
            File dir = new File(LOG_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File crash = new File(CRASH_FILE);
            // A directory at the crash path would stop createNewFile from making a regular file,
            // so it is deleted first; File.delete only removes an empty directory.
            if (crash.exists() && crash.isDirectory()) {
                crash.delete();
            }
            if (!crash.exists()) {
                crash.createNewFile();
            }
            // Append mode keeps the entries of earlier crashes in the same file.
            FileOutputStream fos = new FileOutputStream(CRASH_FILE, true); // Append to the file.
            out = new PrintStream(fos, false);

            String sep = "#====== ";
            out.print(sep);
            out.print(new Date().toGMTString());
            out.println(" ======");

            out.print("UncaughtException:");
            if (thread != null) {
                out.print(thread.getName());
                out.print("(" + thread.getId() + ")");
            }
            out.println();
            if (ex != null) {
                ThrowableExtension.printStackTrace(ex, out);
                Throwable th = ex.getCause();
                if (th != null) {
                    out.println("Case trace:");
                    ThrowableExtension.printStackTrace(th, out);
                }
            }

            fos.close();
        } catch (Throwable th) {
        } finally {
            IoUtils.closeQuietly(TAG, out);
        }

        // Set permission of the crash file.
        FileUtils.setPermissions(CRASH_FILE, 0775, 0, 0);

        // When no wrapped handler was given, nothing further happens here after the crash is
        // recorded.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
