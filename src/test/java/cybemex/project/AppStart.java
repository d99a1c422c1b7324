package cybemex.project;

import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (see the README): Robolectric plays the host, creates the Application that
 * the manifest names, and this prints what is running.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getApplicationInfo();
        System.out.println("== " + info.loadLabel(app.getPackageManager()) + " (" + app.getPackageName()
                + ") running: " + app.getClass().getName() + ", initialized=" + app.isInitialized());
        assertTrue(app.isInitialized());
    }
}
