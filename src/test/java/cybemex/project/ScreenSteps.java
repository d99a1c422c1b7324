package cybemex.project;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.sytarex.standin.BackendStandIn;
import cn.sytarex.support.PreferenceHelper;

import com.datasource.GlobalUserState;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the screens' tests share: the signed-in user "me" on a backend stand-in, waiting, opening a screen. */
public final class ScreenSteps {

    /** As NativeJSModule saves the backend URL and the user's token, then the app's restart. */
    public static void logIn(BackendStandIn backend) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PreferenceHelper.saveString("REQUEST_NAME", app, "REQUEST_URL", backend.baseUrl());
        app.onCreate();
        GlobalUserState.getGlobalState().setToken("tok-1");
        GlobalUserState.getGlobalState().setUserId("me");
        GlobalUserState.getGlobalState().setUserName("Me");
    }

    /** Runs the main looper (and its clock) while background work comes back to it, up to ~8 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle() {
        int[] rounds = {0};
        waitFor(() -> ++rounds[0] > 10);
    }

    /** The screen as the app's own start method asks for it from another screen. */
    public static <T extends Activity> T open(Class<T> type, Consumer<Activity> start) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
