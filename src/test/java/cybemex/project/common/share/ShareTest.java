package cybemex.project.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sytarex.standin.BackendStandIn;

import com.R;
import com.facebook.react.ReactInstanceHost;
import com.norvenex.transport.ApiPaths;
import com.quavonor.share.ShareUtilsActivity;
import com.sytarex.android.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cybemex.project.AppStart;
import cybemex.project.AppTestRunner;
import cybemex.project.Screens;
import cybemex.project.common.bridge.AppReactPackage;
import cybemex.project.common.bridge.channel.WeChatModule;

/** Share sheets, rank share cards and the WeChat callback. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ShareTest {

    @Test
    public void shareSheetSendsTheLinkToWeChatAndRecordsTheTask() throws Exception {
        BackendStandIn backend = Screens.backend();
        // The task endpoint is answered with success so the share's task report completes; its
        // request body is checked after the send.
        backend.answer("/task/do", "{\"code\":1000,\"message\":\"ok\"}");
        Activity host = Screens.host();
        ShareBridgeData data = new ShareBridgeData("share_from_custom", "来玩");
        data.message = "狼人杀";
        data.url = "https://example.invalid/room/1";
        // The provider opens the share sheet from the host activity, and Screens.started then
        // returns that started activity.
        SharePoolManager.getProvider("any").share(host, data);
        ShareUtilsActivity sheet = Screens.started(host, ShareUtilsActivity.class);

        // WeChat missing: a toast, no share
        ListView list = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        // Position 0 of the sheet's list is the entry whose send later targets com.tencent.mm.
        // With no such package installed, the click only raises the share_error toast.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sheet.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a PackageInfo that carries only the package name makes the package manager
        // report WeChat as installed, so the same click now sends.
        shadowOf(host.getPackageManager()).installPackage(weChat);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The task report is posted asynchronously, so the test polls for it before it reads the
        // started intent.
        Screens.waitFor(() -> backend.last("/task/do") != null);
        Intent send = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://example.invalid/room/1"));
        // A share from this sheet is recorded on the backend as a task of type invite.
        assertTrue(backend.last("/task/do").body.contains("\"type\":\"invite\""));
        Screens.waitFor(sheet::isFinishing);
    }

    @Test
    public void lobbySharesOpenTheSheetWithTheirTextAndReachThePlatform() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            // The call string goes through the lobby bridge, and the share sheet it opens becomes
            // the run's top activity.
            run.call("rnShareMessage 标题");
            assertEquals(ShareUtilsActivity.class, run.top().getClass());
            // QQ missing: the sheet says so
            ListView list = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
            // Position 2 is used here; the send test below uses position 0.
            list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(run.top().getString(R.string.share_error), ShadowToast.getTextOfLatestToast());

            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            shadowOf(run.top().getPackageManager()).installPackage(weChat);
            // The arguments are the game title 来画画, the inviter u10001 and room 3001. They produce
            // text that starts "来画画 我在玩来画画，房间号：3001" and ends with the base URL plus
            // "/share_mini_game/?roomid=3001&inviter=u10001".
            run.call("rnStartMiniGameSytarex 来画画 u10001 3001");
            Activity sheet = run.top();
            list = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            // The sheet finishes once it hands off the intent, so polling for isFinishing
            // guarantees the intent has been started.
            Screens.waitFor(sheet::isFinishing);
            Intent send = shadowOf(sheet).getNextStartedActivity();
            assertEquals("com.tencent.mm", send.getPackage());
            String text = send.getStringExtra(Intent.EXTRA_TEXT);
            // The absence of "null" checks that every field reached the text, since a missing
            // value concatenated into a string prints as null.
            assertTrue(text, text.startsWith("来画画 我在玩来画画，房间号：3001") && !text.contains("null"));
            assertTrue(text, text.endsWith(ApiPaths.getBaseUrl() + "/share_mini_game/?roomid=3001&inviter=u10001"));
        }
    }

    @Test
    public void rankCardsShowTheFormattedRankAndScore() {
        Activity host = Screens.host();
        RankSharePayload payload = new RankSharePayload();
        payload.name = "Alice";
        // A null rank formats as "-" inside string_rank_popular, and an empty score formats as "0"
        // inside string_rank_popular_value.
        payload.rankIndex = ShareHelper.RankTextFormatter.popularRank(null);
        payload.rankScore = ShareHelper.RankTextFormatter.popularRankValue("");
        assertEquals(host.getString(R.string.string_rank_popular, "-"), payload.rankIndex);
        assertEquals(host.getString(R.string.string_rank_popular_value, "0"), payload.rankScore);
        FamilyRankShareableView family = new FamilyRankShareableView(host);
        family.initData(payload);
        PopularRankShareableView popular = new PopularRankShareableView(host);
        popular.initData(payload);
        TotalPopularRankShareableView total = new TotalPopularRankShareableView(host);
        total.initData(payload);
        for (ShareableView card : new ShareableView[]{family, popular, total}) {
            // All three card types share a layout width of 776 px. This class sets no screen
            // qualifiers, so the default density applies.
            assertEquals(776, card.getLayoutParams().width);
            assertEquals("Alice", ((TextView) card.findViewById(R.id.id_user_name)).getText().toString());
            assertEquals(payload.rankIndex, ((TextView) card.findViewById(R.id.id_rank_list)).getText().toString());
            assertEquals(payload.rankScore, ((TextView) card.findViewById(R.id.id_popular)).getText().toString());
        }
    }

    @Test
    public void weChatAnswerReachesTheLobbyPageAndTheEntryCloses() {
        // The host records each event sent toward JS, so the last record shows what the entry
        // activity forwarded.
        ReactInstanceHost lobby = new ReactInstanceHost(RuntimeEnvironment.getApplication(), new AppReactPackage());
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WeChatModule.EXTRA_TYPE, "SendMessageToWX.Resp").putExtra(WeChatModule.EXTRA_ERR_CODE, -2);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        // The entry activity finishes inside create(), so it is already finishing before any later
        // lifecycle step.
        assertTrue(entry.isFinishing());
        String event = lobby.getRecords().get(lobby.getRecords().size() - 1);
        assertTrue(event, event.startsWith("event WeChat_Resp"));
        assertTrue(event, event.contains("SendMessageToWX.Resp") && event.contains("-2"));
    }
}
