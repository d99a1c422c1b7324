package cybemex.project.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.sytarex.standin.BackendStandIn;

import com.R;
import com.datasource.GlobalUserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import cybemex.project.AppTestRunner;
import cybemex.project.Screens;
import cybemex.project.common.dialog.ReportDialog;

/** The profile page over the backend stand-in. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PersonalInfoActivityTest {

    /**
     * Canned /user/info answer for Alice whose %s fills isBlock: String.format(ALICE, false) gives
     * the profile shown first, String.format(ALICE, true) the one the page reloads after
     * blacklisting.
     */
    static final String ALICE = "{\"code\":1000,\"data\":{\"id\":\"u2\",\"uid\":1234,\"name\":\"Alice\",\"sex\":2,"
            + "\"popular\":5,\"is_friend\":false,\"isBlock\":%s,\"game\":{\"win\":6,\"lose\":3,\"escape\":1,\"level\":4},"
            + "\"active\":{\"type\":\"t\",\"title\":\"x\",\"experience\":7},\"photos\":[],\"gift\":[]}}";

    /**
     * Searches the dialog's whole window for a TextView whose text equals the given string,
     * returning null when none does; used both to click menu entries and to assert that an entry
     * is absent.
     */
    private static View text(Dialog dialog, String text) {
        return Screens.find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /**
     * Runs as the signed-in non-tourist user me, so the friend and blacklist actions are offered
     * and their requests carry token tok-1.
     */
    @Test
    public void profileShowsTheUserAndAddsFriendAndBlacklistsThroughTheReportMenu() throws Exception {
        BackendStandIn backend = Screens.backend();
        GlobalUserState.getGlobalState().setUserId("me");
        GlobalUserState.getGlobalState().setTourist(false);
        // Answers are set before the page is launched, because the name only turns to Alice once
        // the page has asked /user/info and got this answer.
        backend.answer("/user/info", String.format(ALICE, false));
        backend.answer("/friend/add", "{\"code\":1000,\"message\":\"ok\"}");
        backend.answer("/block/add/u2", "{\"code\":1000,\"message\":\"ok\"}");

        android.app.Activity host = Screens.host();
        PersonalInfoActivity.Launch(host, "u2");
        // Launch only asks the host to start the page; Screens.started builds the activity from
        // the Intent Launch produced.
        PersonalInfoActivity activity = Screens.started(host, PersonalInfoActivity.class);
        TextView name = activity.findViewById(R.id.user_name);
        // Polls until the name view shows Alice, idling the main looper between checks so the
        // answer can reach the view.
        Screens.waitFor(() -> "Alice".contentEquals(name.getText()));
        assertTrue(backend.last("/user/info").body.contains("\"user_id\":\"u2\""));
        assertEquals("tok-1", backend.last("/user/info").header("x-access-token"));
        View addFriend = activity.findViewById(R.id.action_add_friend);
        assertEquals(View.VISIBLE, addFriend.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_chat).getVisibility());
        // Checks the laid-out profile for texts or buttons with no size, off screen or
        // overlapping.
        Screens.assertUsable(activity.getWindow().getDecorView());

        // Clicking add-friend posts to /friend/add; waiting on the recorded request keeps the body
        // check from running before the request is made.
        addFriend.performClick();
        Screens.waitFor(() -> backend.last("/friend/add") != null);
        assertTrue(backend.last("/friend/add").body.contains("\"friend_id\":\"u2\""));

        // the report menu: report and blacklist, no delete (not a friend); blacklisting reloads
        backend.answer("/user/info", String.format(ALICE, true));
        // The report button opens a menu dialog; choosing its report entry makes a ReportDialog
        // the latest dialog, which must be showing.
        activity.findViewById(R.id.report).performClick();
        Screens.assertUsable(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        text(ShadowDialog.getLatestDialog(), activity.getString(R.string.report_msg)).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof ReportDialog && report.isShowing());
        Screens.assertUsable(report.getWindow().getDecorView());
        // After the report dialog is dismissed the menu is opened again, so the latest dialog is a
        // fresh menu to inspect.
        report.dismiss();
        activity.findViewById(R.id.report).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(text(menu, activity.getString(R.string.report_msg)));
        // Alice is not a friend, so the menu must offer report but not delete-friend.
        assertNull(text(menu, activity.getString(R.string.delete_friend_msg)));
        text(menu, activity.getString(R.string.add_into_black_list)).performClick();
        // Blacklisting triggers the reload from the isBlock true answer; the block view turning
        // visible and add-friend going GONE show the reloaded profile was applied.
        Screens.waitFor(() -> activity.findViewById(R.id.block_view).getVisibility() == View.VISIBLE);
        assertNotNull(backend.last("/block/add/u2"));
        assertEquals(View.GONE, addFriend.getVisibility());
    }
}
