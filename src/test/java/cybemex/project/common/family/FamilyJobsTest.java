/*
 * Tests the family screens against one BackendStandIn shared by the class. Before each test the
 * user logs in and FamilyMemo is cleared. Each test primes backend answers, opens a screen through
 * ScreenSteps.open or calls GroupApi, then waits on the UI or on the last request received for a
 * path. FAMILY is a group response template whose owner id, filled in by String.format, decides
 * whether FamilyMemo treats the user as owner; members builds one page of a member list. The last
 * two tests run the whole app through AppStart.Run for its storage and bridge records.
 */
package cybemex.project.common.family;

import static cybemex.project.ScreenSteps.open;
import static cybemex.project.ScreenSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.cybemex.werewolfChina.R;
import cn.sytarex.standin.BackendStandIn;
import cybemex.project.AppStart;
import cybemex.project.AppTestRunner;
import cybemex.project.ScreenSteps;
import cybemex.project.Screens;
import cybemex.project.common.family.b.GroupApi;
import cybemex.thirdparty.leancloud.chatkit.LCChatKit;

/** Family screens against the backend stand-in: info and joining, members, applicants, settings, the JS bridge. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FamilyJobsTest {

    static BackendStandIn backend;

    /**
     * A template with one %s for owner_id; its two members match member_count 2, which the info
     * screen's short list shows.
     */
    static final String FAMILY = "{\"code\":1000,\"data\":{\"group\":{\"_id\":\"f1\",\"gid\":\"77\",\"name\":\"狼族\",\"desc\":\"夜里见\","
            + "\"owner_id\":\"%s\",\"member_count\":2,\"max_members\":30,\"require_count\":1,\"lc_id\":\"lc1\","
            + "\"members\":[{\"user_id\":\"u1\",\"name\":\"A\"},{\"user_id\":\"u2\",\"name\":\"B\"}]}}}";

    @BeforeClass
    public static void start() throws Exception {
        backend = new BackendStandIn(true);
    }

    @AfterClass
    public static void stop() {
        backend.close();
    }

    @Before
    public void logIn() {
        ScreenSteps.logIn(backend);
        // FamilyMemo is static, so clearing it keeps one test's ownership and membership out of
        // the next.
        FamilyMemo.ClearFamilyMemo();
    }

    @Test
    public void familyInfoShowsTheFamilyAndAStrangerAppliesToJoin() {
        // Owner "someone" is not the logged-in user, so the screen offers to apply.
        backend.answer("/group/info/f1", String.format(FAMILY, "someone"));
        backend.answer("/group/member/join/f1", "{\"code\":1000}");
        FamilyInfoActivity activity = open(FamilyInfoActivity.class, host -> FamilyInfoActivity.start(host, "f1"));
        TextView name = activity.findViewById(R.id.id_family_info_name);
        waitFor(() -> "狼族".contentEquals(name.getText()));

        assertEquals("狼族", name.getText().toString());
        Screens.assertUsable(activity.getWindow().getDecorView());
        // The short member grid has one cell per listed member, 2 here.
        assertEquals(2, ((GridView) activity.findViewById(R.id.id_family_info_members_short_list)).getAdapter().getCount());
        View apply = activity.findViewById(R.id.id_family_apply_in);
        assertEquals(View.VISIBLE, apply.getVisibility());
        apply.performClick();
        // The join request is sent asynchronously, so the test waits for the backend to receive
        // the join path.
        waitFor(() -> backend.last("/group/member/join/f1") != null);
        assertNotNull(backend.last("/group/member/join/f1"));
    }

    /**
     * Builds one page of members numbered from to from+count-1: members(20, 3) yields u20, u21 and
     * u22, with a comma before each but the first, under require_count 1.
     */
    static String members(int from, int count) {
        StringBuilder list = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            list.append(i > from ? "," : "").append("{\"user_id\":\"u").append(i).append("\",\"name\":\"M").append(i).append("\"}");
        }
        return "{\"code\":1000,\"data\":{\"require_count\":1,\"datas\":[" + list + "]}}";
    }

    @Test
    public void membersListLoadsTheNextPageAtItsEnd() {
        // Answers the first page with exactly 20 members, the page size requested as limit=20.
        backend.answer("/group/members/f1", members(0, 20));
        FamilyMembersActivity activity = open(FamilyMembersActivity.class, host -> FamilyMembersActivity.startOwnerView(host, "f1"));
        RecyclerView list = activity.findViewById(R.id.id_family_members_detail_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(20, list.getAdapter().getItemCount());
        Screens.assertUsable(activity.getWindow().getDecorView());
        assertTrue(backend.last("/group/members/f1").uri.contains("skip=0&limit=20"));

        backend.answer("/group/members/f1", members(20, 3));
        // A 200-pixel-high layout holds fewer than 20 rows, so the large scroll reaches the end
        // and asks for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() > 20);
        // The second request skips the 20 already shown; 20 plus the 3 new members gives 23.
        assertTrue(backend.last("/group/members/f1").uri.contains("skip=20&limit=20"));
        assertEquals(23, list.getAdapter().getItemCount());
    }

    @Test
    public void applicantsAreListedAndAllAcceptedButARefusalKeepsThem() {
        backend.answer("/group/member/require_list", "{\"code\":1000,\"data\":{\"datas\":[{\"user_id\":\"a1\",\"name\":\"X\"},{\"user_id\":\"a2\",\"name\":\"Y\"}]}}");
        FamilyApplicantListActivity activity = open(FamilyApplicantListActivity.class, FamilyApplicantListActivity::start);
        RecyclerView list = activity.findViewById(R.id.id_family_applicant_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        Screens.assertUsable(activity.getWindow().getDecorView());
        assertTrue(backend.last("/group/member/require_list").uri.contains("skip=0&limit=20"));

        // A 1009 answer instead of 1000 makes reject-all fail, so both applicants stay listed.
        backend.answer("/group/member/reject_all", "{\"code\":1009,\"message\":\"不是族长\"}");
        activity.findViewById(R.id.id_family_applicant_clear_all).performClick();
        waitFor(() -> backend.last("/group/member/reject_all") != null);
        assertEquals(2, list.getAdapter().getItemCount());

        backend.answer("/group/member/accept_all", "{\"code\":1000}");
        activity.findViewById(R.id.id_family_applicant_approve_all).performClick();
        // A 1000 answer to accept-all empties the list.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void applicantsPageThatFailsIsAskedForAgainOnTheNextScroll() {
        // The applicant list uses the same datas shape, so members serves its 20-entry first page.
        backend.answer("/group/member/require_list", members(0, 20));
        FamilyApplicantListActivity activity = open(FamilyApplicantListActivity.class, FamilyApplicantListActivity::start);
        RecyclerView list = activity.findViewById(R.id.id_family_applicant_list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);

        // The next page fails with message busy, which the screen shows as a toast.
        backend.answer("/group/member/require_list", "{\"code\":1009,\"message\":\"busy\"}");
        list.scrollBy(0, 100000);
        waitFor(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
        // Kept by identity so a later request can be told apart from this failed one, although
        // both carry the same query.
        BackendStandIn.Received failed = backend.last("/group/member/require_list");
        assertTrue(failed.uri.contains("skip=20&limit=20"));

        backend.answer("/group/member/require_list", members(20, 3));
        // Scrolling up and then down reaches the end again, which must ask for skip=20 once more;
        // this shows the failed page did not move the offset forward.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() > 20);
        assertTrue("the failed page is not asked for again", backend.last("/group/member/require_list") != failed);
        assertTrue(backend.last("/group/member/require_list").uri.contains("skip=20&limit=20"));
        assertEquals(23, list.getAdapter().getItemCount());
    }

    @Test
    public void ownerEditsTheFamilyAndAMemberQuitsIt() throws Exception {
        // the owner
        backend.answer("/group/info/f1", String.format(FAMILY, "me"));
        // Loads the info with owner "me" into FamilyMemo so the settings screen acts as owner; the
        // wait is on isOwner because the call is asynchronous.
        GroupApi.getFamilyInfo("f1", (result, e) -> FamilyMemo.UpdateMemo(result));
        waitFor(() -> FamilyMemo.iMemo.isOwner());
        backend.answer("/image/token", "{\"code\":1000,\"data\":{\"token\":\"up-1\"}}");
        backend.answer("/group/update", String.format(FAMILY, "me"));
        // The name, short name and description passed here fill the form; only the name is edited,
        // so short_name comes back as passed.
        FamilySettingActivity owner = open(FamilySettingActivity.class, host -> FamilySettingActivity.start(host, "f1", "狼族", "狼", "夜里见", ""));
        Screens.assertUsable(owner.getWindow().getDecorView());
        ((EditText) owner.findViewById(R.id.id_family_name_edittext)).setText("新狼族");
        owner.findViewById(R.id.id_family_btn_save).performClick();
        waitFor(() -> backend.last("/group/update") != null);
        JSONObject update = new JSONObject(backend.last("/group/update").body);
        assertEquals("新狼族", update.getString("name"));
        assertEquals("狼", update.getString("short_name"));

        // a member
        backend.answer("/group/info/f1", String.format(FAMILY, "someone").replace("\"u2\"", "\"me\""));
        GroupApi.getFamilyInfo("f1", (result, e) -> FamilyMemo.UpdateMemo(result));
        waitFor(() -> !FamilyMemo.iMemo.isOwner());
        backend.answer("/group/member/quit", "{\"code\":1000}");
        FamilySettingActivity member = open(FamilySettingActivity.class, host -> FamilySettingActivity.start(host, "f1", "狼族", "狼", "夜里见", ""));
        Screens.assertUsable(member.getWindow().getDecorView());
        member.findViewById(R.id.id_family_btn_exit).performClick();
        // A 1000 answer to the quit request makes the screen finish and leaves the memo with no
        // joined family.
        waitFor(member::isFinishing);
        assertNotNull(backend.last("/group/member/quit"));
        assertTrue(member.isFinishing());
        assertTrue(!FamilyMemo.iMemo.isHasJoinFamily());
    }

    /** A picked avatar goes to the storage stand-in, its key to /group/update; a refused upload fails. */
    @Test
    public void ownerUploadsAPickedAvatarAndARefusedUploadShowsTheFailure() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            // Owner u10001 has to be the run's logged-in user, as the wait on isOwner below
            // confirms.
            run.backend.answer("/group/info/f1", String.format(FAMILY, "u10001"));
            GroupApi.getFamilyInfo("f1", (result, e) -> FamilyMemo.UpdateMemo(result));
            waitFor(() -> FamilyMemo.iMemo.isOwner());
            run.backend.answer("/group/update", String.format(FAMILY, "u10001"));
            // Remembers the last update before saving so the wait can detect a new request by
            // identity.
            BackendStandIn.Received before = run.backend.last("/group/update");
            FamilySettingActivity owner = open(FamilySettingActivity.class, host -> FamilySettingActivity.start(host, "f1", "狼族", "狼", "夜里见", ""));
            // Known bytes written as the picked file let the test compare them with what storage
            // received.
            byte[] avatar = "a picked avatar".getBytes(StandardCharsets.UTF_8);
            File picked = new File(owner.getCacheDir(), "avatar.jpg");
            Files.write(picked.toPath(), avatar);
            owner.findViewById(R.id.id_family_upload_image).performClick();
            // Finds the dialog entry whose text is the choose-from-album option; clicking it
            // starts a picker for a result.
            View fromPhone = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    view -> view instanceof TextView && "从相册选择".contentEquals(((TextView) view).getText()));
            fromPhone.performClick();
            waitFor(() -> shadowOf(owner).peekNextStartedActivityForResult() != null);
            // Answers the picker with RESULT_OK and the picked file's URI.
            shadowOf(owner).receiveResult(shadowOf(owner).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picked)));
            // The add placeholder turning GONE shows the picked image was taken.
            waitFor(() -> owner.findViewById(R.id.id_family_add).getVisibility() == View.GONE);
            owner.findViewById(R.id.id_family_btn_save).performClick();
            waitFor(() -> run.backend.last("/group/update") != before);
            BackendStandIn.Received update = run.backend.last("/group/update");
            // The update's image_id is the storage key, and the bytes stored under it must equal
            // the picked file.
            assertArrayEquals(avatar, run.storage.files.get(new JSONObject(update.body).getString("image_id")));

            // With storage refusing uploads, saving shows the upload-failed toast and sends no new
            // update, so the last update stays the same object.
            run.storage.refuse = true;
            owner.findViewById(R.id.id_family_btn_save).performClick();
            waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
            assertSame(update, run.backend.last("/group/update"));
        }
    }

    @Test
    public void familyCreatedFromTheLobbyIsAnsweredToTheLobbyWithItsConversation() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            // The lobby asks through the bridge for ACTION_CREATE_FAMILY, and the reply is read
            // from the last recorded bridge event.
            run.call("sendMessageToNative '{\"action\":\"ACTION_CREATE_FAMILY\"}'");
            JSONObject answer = lastBridgeMessage(run);
            assertEquals("ACTION_CREATE_FAMILY", answer.getString("action"));
            String conversationId = answer.getJSONObject("params").optString("conversationId");
            assertTrue(answer.toString(), conversationId.length() > 0);
            // The returned conversation must exist for client u10001 and include that user as a
            // member.
            assertTrue(AVIMClient.getInstance("u10001").getConversation(conversationId).getMembers().contains("u10001"));

            // no IM login: the reason instead
            LCChatKit.getInstance().close(null);
            // With the chat kit closed, the reply carries an empty conversationId and a non-empty
            // reason.
            run.call("sendMessageToNative '{\"action\":\"ACTION_CREATE_FAMILY\"}'");
            answer = lastBridgeMessage(run);
            assertEquals("", answer.getJSONObject("params").optString("conversationId"));
            assertTrue(answer.getJSONObject("params").optString("reason").length() > 0);
        }
    }

    /** The last message the app sent the lobby through the bridge ("ReactNativeBridge" events). */
    private static JSONObject lastBridgeMessage(AppStart.Run run) throws Exception {
        // Reads only the last record, so the bridge reply must be the most recent thing recorded,
        // or the prefix assert fails.
        List<String> records = run.host.getRecords();
        String event = records.get(records.size() - 1);
        assertTrue(event, event.startsWith("event ReactNativeBridge "));
        // The event payload is JSON whose Data field holds the message as a JSON string, so it is
        // parsed twice.
        return new JSONObject(new JSONObject(event.substring("event ReactNativeBridge ".length())).getString("Data"));
    }
}
