package cybemex.project;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sytarex.standin.BackendStandIn;
import cn.sytarex.support.PreferenceHelper;

import com.datasource.GlobalUserState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the screens' tests share: one backend stand-in, a host activity, waiting, finding views. */
public final class Screens {

    private static BackendStandIn backend;

    /** The app pointed at the backend stand-in (as updateRequestUrl and a restart), signed in. */
    public static synchronized BackendStandIn backend() throws IOException {
        if (backend == null) {
            backend = new BackendStandIn(true);
        }
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PreferenceHelper.saveString("REQUEST_NAME", app, "REQUEST_URL", backend.baseUrl());
        app.onCreate();
        GlobalUserState.getGlobalState().setToken("tok-1");
        backend.received.clear();
        return backend;
    }

    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the activity the host was asked to start, with the Intent the app built. */
    public static <T extends Activity> T started(Activity host, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }

    /**
     * Fails, listing each, when a shown text or button under root has no size, lies off the screen
     * (outside a view that scrolls) or overlaps another shown text; as ../shared/screen-check does.
     * Pending layout passes run first; a root not laid out yet is laid out at phone size (tests run with w360dp-h640dp-xxhdpi).
     */
    public static void assertUsable(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        // where the root lies (a dialog's window may be placed below the top)
        Rect bounds = new Rect(origin[0], origin[1], origin[0] + root.getWidth(), origin[1] + root.getHeight());
        List<View> shown = new ArrayList<>();
        collect(root, shown);
        List<String> bad = new ArrayList<>();
        List<Rect> rects = new ArrayList<>();
        for (View v : shown) {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            Rect r = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
            if (r.isEmpty()) {
                bad.add("no size: " + name(v));
            } else if (!scrolls(v) && !bounds.contains(r)) {
                bad.add("off screen: " + name(v) + " " + r.toShortString());
            }
            for (int i = 0; i < rects.size(); i++) {
                if (!r.isEmpty() && Rect.intersects(rects.get(i), r)) {
                    bad.add("overlaps: " + name(shown.get(i)) + " and " + name(v));
                }
            }
            rects.add(r);
        }
        if (!bad.isEmpty()) {
            fail(String.join("\n", bad));
        }
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0
                || !(v instanceof ViewGroup) && v.hasOnClickListeners()) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static boolean scrolls(View v) {
        for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            View pv = (View) p;
            if (pv.canScrollVertically(1) || pv.canScrollVertically(-1) || pv.canScrollHorizontally(1)
                    || pv.canScrollHorizontally(-1) || pv instanceof android.widget.AdapterView
                    || pv instanceof android.widget.ScrollView || pv.getClass().getSimpleName().contains("RecyclerView")) {
                return true;
            }
        }
        return false;
    }

    private static String name(View v) {
        String id = "";
        try {
            id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (RuntimeException e) {
            // a generated id has no name
        }
        return v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "");
    }

    /** Whether the activity shows a TextView with exactly this text. */
    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) != null;
    }
}
