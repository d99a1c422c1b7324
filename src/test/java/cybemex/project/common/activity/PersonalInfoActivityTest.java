package cybemex.project.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sytarex.standin.BackendStandIn;
import cn.sytarex.support.PreferenceHelper;

import com.R;
import com.datasource.GlobalUserState;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import cybemex.project.AppTestRunner;
import cybemex.project.MainApplication;

/** A2: the profile page over the backend stand-in. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PersonalInfoActivityTest {

    static BackendStandIn backend;

    static final String ALICE = "{\"code\":1000,\"data\":{\"id\":\"u2\",\"uid\":1234,\"name\":\"Alice\",\"sex\":2,"
            + "\"popular\":5,\"is_friend\":%s,\"isBlock\":%s,\"game\":{\"win\":6,\"lose\":3,\"escape\":1,\"level\":4},"
            + "\"active\":{\"type\":\"t\",\"title\":\"x\",\"experience\":7},\"photos\":[],\"gift\":[]}}";

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn(true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Before
    public void signIn() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PreferenceHelper.saveString("REQUEST_NAME", app, "REQUEST_URL", backend.baseUrl());
        app.onCreate();
        GlobalUserState state = GlobalUserState.getGlobalState();
        state.setToken("tok-1");
        state.setUserId("me");
        state.setTourist(false);
        backend.answer("/user/info", String.format(ALICE, false, false));
        backend.answer("/friend/add", "{\"code\":1000,\"message\":\"ok\"}");
        backend.answer("/block/add/u2", "{\"code\":1000,\"message\":\"ok\"}");
        backend.received.clear();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private PersonalInfoActivity open() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalInfoActivity.Launch(host, "u2");
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView name = activity.findViewById(R.id.user_name);
        waitFor(() -> "Alice".contentEquals(name.getText()));
        return activity;
    }

    @Test
    public void profileShowsTheUserAndAddsFriendAndBlacklistsThroughTheReportMenu() throws Exception {
        PersonalInfoActivity activity = open();
        assertTrue(backend.last("/user/info").body.contains("\"user_id\":\"u2\""));
        assertEquals("tok-1", backend.last("/user/info").header("x-access-token"));
        View addFriend = activity.findViewById(R.id.action_add_friend);
        assertEquals(View.VISIBLE, addFriend.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_chat).getVisibility());

        addFriend.performClick();
        waitFor(() -> backend.last("/friend/add") != null);
        assertTrue(backend.last("/friend/add").body.contains("\"friend_id\":\"u2\""));

        // the report menu: report, and blacklist (not delete: not a friend yet)
        backend.answer("/user/info", String.format(ALICE, false, true));
        activity.findViewById(R.id.report).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNull(findText(menu.getWindow().getDecorView(), activity.getString(R.string.delete_friend_msg)));
        findText(menu.getWindow().getDecorView(), activity.getString(R.string.add_into_black_list)).performClick();
        waitFor(() -> activity.findViewById(R.id.block_view).getVisibility() == View.VISIBLE);
        assertNotNull(backend.last("/block/add/u2"));
        assertEquals(View.GONE, addFriend.getVisibility());
    }

    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
