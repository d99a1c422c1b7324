package cybemex.project.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import cn.sytarex.sdk.model.AppUpgradeInfo;
import cn.sytarex.standin.BackendStandIn;
import cn.sytarex.support.PreferenceHelper;

import com.datasource.GlobalUserState;
import com.garteria.RxBus;
import com.toolkit.callback.ResultCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import cybemex.project.AppTestRunner;
import cybemex.project.MainApplication;
import cybemex.project.common.event.ViewEvent;
import cybemex.project.common.exception.ApiFailedException;
import cybemex.project.common.exception.UnKnownException;
import cybemex.project.common.exhibition.gift.model.GiftManifest;
import cybemex.project.common.model.BlockListResult;
import cybemex.project.common.model.DisConnectInfoResult;
import cybemex.project.common.model.GiftHistoryResult;
import cybemex.project.common.model.LeanCloudConfig;
import cybemex.project.common.model.ServerGet;
import cybemex.project.common.model.UpLoadTokenResult;
import cybemex.project.common.model.UserInfoResult;

import rx.Subscription;

/** The app's REST calls (ApiManager) against the backend stand-in. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ApiManagerTest {

    /**
     * Started once for the class and closed after it; since all tests share it, the recorded
     * requests are cleared before each one.
     */
    static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn(true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Before
    public void signInAndPointTheAppAtTheBackend() {
        // As NativeJSModule.updateRequestUrl saves the URL, then the app's restart
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PreferenceHelper.saveString("REQUEST_NAME", app, "REQUEST_URL", backend.baseUrl());
        app.onCreate();
        // Every field set here is read by some test: tourist gates friend requests, gaming and the
        // room id decide whether a report carries room_id, the location feeds lc, and the token
        // must appear as x-access-token.
        GlobalUserState user = GlobalUserState.getGlobalState();
        user.setToken("tok-1");
        user.setUserId("me");
        user.setUserLocation("cn");
        user.setTourist(false);
        user.setGaming(false);
        // Clearing the recorded requests makes backend.last and received.size refer only to the
        // current test's calls.
        backend.received.clear();
    }

    /** What the call handed its callback: the result, or the exception when there is one. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object result(Consumer<ResultCallback> call) throws Exception {
        // Holds the exception when the callback got one and the result otherwise, so a failing
        // call returns its exception as the value.
        AtomicReference<Object> value = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        call.accept((ResultCallback) (result, e) -> {
            value.set(e != null ? e : result);
            done.countDown();
        });
        // Idling before the wait lets the call run work posted to the main looper; idling after
        // runs what the callback posted, so checks such as the latest toast see it.
        shadowOf(Looper.getMainLooper()).idle();
        // A callback that never fires makes the test fail after 10 seconds instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return value.get();
    }

    /** The last request on the path, checked for its method, token and the signed app parameters. */
    private static BackendStandIn.Received request(String method, String path, String token) {
        BackendStandIn.Received request = backend.last(path);
        assertEquals(method, request.method);
        assertEquals(token, request.header("x-access-token"));
        Uri uri = uri(request);
        assertEquals("werewolf", uri.getQueryParameter("app"));
        // Only the sign's length of 32 characters is checked, not its value.
        assertEquals(32, uri.getQueryParameter("sign").length());
        return request;
    }

    private static Uri uri(BackendStandIn.Received request) {
        // The recorded uri is put behind a placeholder scheme and host so Uri can parse its query
        // parameters.
        return Uri.parse("https://backend" + request.uri);
    }

    /**
     * Parses the body of the last request on the path as a JSON object, after request has checked
     * its method, token and signed parameters.
     */
    private static JSONObject body(String method, String path, String token) throws Exception {
        return new JSONObject(request(method, path, token).body);
    }

    @Test
    public void friendCallsSendTheFriendAndHandBackTheOutcome() throws Exception {
        backend.answer("/friend/add", "{\"code\":1000,\"message\":\"ok\"}");
        AtomicReference<ViewEvent.RequestAddFriendEvent> event = new AtomicReference<>();
        // Subscribing before the call catches the RequestAddFriendEvent posted for u-2; it is
        // unsubscribed right after the call.
        Subscription seen = RxBus.toObservable(ViewEvent.RequestAddFriendEvent.class).subscribe(event::set);
        // addFriend takes separate success, refusal and error handlers; each is routed into cb, so
        // the success value comes back from result, here ok, the answer's message.
        assertEquals("ok", result(cb -> ApiManager.addFriend("u-2", json -> cb.onResult(json, null),
                failed -> cb.onResult(null, new ApiFailedException(failed)), error -> cb.onResult(null, new Exception(error)))));
        seen.unsubscribe();
        assertEquals("u-2", body("POST", "/friend/add", "tok-1").getString("friend_id"));
        assertEquals("u-2", event.get().getToUserId());
        assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());

        backend.answer("/friend/accept", "{\"code\":1000}");
        // The answer carries no message, so the returned text comes from acceptFriend itself;
        // accept and reject send friend_id as a GET query parameter, while add and delete post it
        // in the body.
        assertEquals("已添加为好友", result(cb -> ApiManager.acceptFriend("u-2", cb)));
        assertEquals("u-2", uri(request("GET", "/friend/accept", "tok-1")).getQueryParameter("friend_id"));

        backend.answer("/friend/reject", "{\"code\":1009,\"message\":\"请求已过期\"}");
        // Code 1009 is not 1000, so the callback gets an exception whose message is the answer's
        // message.
        assertEquals("请求已过期", ((Exception) result(cb -> ApiManager.rejectFriend("u-3", cb))).getMessage());
        assertEquals("u-3", uri(request("GET", "/friend/reject", "tok-1")).getQueryParameter("friend_id"));

        backend.answer("/friend/delete", "{\"code\":1000,\"data\":{\"deleted\":true}}");
        // deleteFriend hands back the answer's data object as JSON text.
        assertEquals("{\"deleted\":true}", result(cb -> ApiManager.deleteFriend("u-2", cb)));
        assertEquals("u-2", body("POST", "/friend/delete", "tok-1").getString("friend_id"));
    }

    @Test
    public void noFriendRequestGoesFromOrToATouristNorToABlockedUser() throws Exception {
        GlobalUserState.getGlobalState().setTourist(true);
        // Callbacks are null because a refused request never reaches them; the refusal shows only
        // as a toast.
        ApiManager.addFriend("u-2", null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("游客不能添加好友，请先登录", ShadowToast.getTextOfLatestToast());

        GlobalUserState.getGlobalState().setTourist(false);
        ApiManager.addFriend("10086", null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不能添加游客为好友", ShadowToast.getTextOfLatestToast());

        // BlackListManager.add puts u-5 on the app's blacklist, so the next call is refused
        // without a request.
        BlackListManager.add("u-5");
        ApiManager.addFriend("u-5", null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("对方在你的黑名单中，不能添加为好友", ShadowToast.getTextOfLatestToast());

        // of the four, only the request to a signed-in user that is not blocked is sent
        backend.answer("/friend/add", "{\"code\":1000}");
        result(cb -> ApiManager.addFriend("u-2", json -> cb.onResult(json, null), null, null));
        // The recorded requests were cleared before the test, so a count of 1 shows that the three
        // refused calls sent nothing.
        assertEquals(1, backend.received.size());
    }

    @Test
    public void blockListBlockAndReport() throws Exception {
        backend.answer("/block/list/all", "{\"code\":1000,\"data\":{\"users\":[{\"id\":\"u-4\",\"name\":\"Ann\"}],\"total\":1}}");
        // getBlockList takes only the callback, hence the method reference; the answer's users and
        // total come back in a BlockListResult.
        BlockListResult list = (BlockListResult) result(ApiManager::getBlockList);
        assertEquals("Ann", list.users.get(0).name);
        assertEquals(1, list.total);
        request("GET", "/block/list/all", "tok-1");

        backend.answer("/block/add/u-4", "{\"code\":1000}");
        assertEquals("已加入黑名单", result(cb -> ApiManager.addToBlacklist("u-4", cb)));
        // Blacklisting is a GET with the user id in the path rather than in the body.
        request("GET", "/block/add/u-4", "tok-1");

        // the room goes with the report only while the user is in a game
        backend.answer("/account/report", "{\"code\":1000}");
        // A successful report hands back an empty string, and with gaming off the body has no
        // room_id.
        assertEquals("", result(cb -> ApiManager.reportUser("u-4", "cheat", "says roles", cb)));
        assertFalse(body("POST", "/account/report", "tok-1").has("room_id"));
        GlobalUserState.getGlobalState().setGaming(true);
        // With gaming on and a current room id, the same report also carries room_id r-9.
        GlobalUserState.getGlobalState().setCurRoomId("r-9");
        result(cb -> ApiManager.reportUser("u-4", "cheat", "says roles", cb));
        JSONObject report = body("POST", "/account/report", "tok-1");
        assertEquals("u-4 cheat says roles r-9", report.getString("user_id") + " " + report.getString("type")
                + " " + report.getString("message") + " " + report.getString("room_id"));
    }

    @Test
    public void userInfoIsAskedForByIdAndNeedsOne() throws Exception {
        backend.answer("/user/info", "{\"code\":1000,\"data\":{\"id\":\"u-2\",\"name\":\"Bo\",\"room\":{\"room_id\":\"r-1\",\"type\":\"audio\"}}}");
        UserInfoResult info = (UserInfoResult) result(cb -> ApiManager.getUserInfo("u-2", cb));
        assertEquals("Bo", info.name);
        assertEquals("r-1", info.getRoomId());
        assertEquals("u-2", body("POST", "/user/info", "tok-1").getString("user_id"));

        backend.received.clear();
        // An empty user id fails in the callback with this message, and no request is made.
        assertEquals("UserId is Null", ((Exception) result(cb -> ApiManager.getUserInfo("", cb))).getMessage());
        assertTrue(backend.received.isEmpty());
    }

    @Test
    public void serverForAGameRoomSearchAndDisconnectInfo() throws Exception {
        backend.answer("/server/get", "{\"code\":1000,\"data\":{\"type\":\"simple\",\"server\":\"wss://s1\",\"room_id\":\"r-1\",\"password_needed\":true}}");
        // Level, user_id and lc are posted from the arguments, and the empty room id is left out
        // of the body.
        ServerGet server = (ServerGet) result(cb -> ApiManager.getServer("simple", "", "me", "cn", cb));
        assertEquals("wss://s1 r-1 true", server.server + " " + server.room_id + " " + server.password_needed);
        JSONObject asked = body("POST", "/server/get", "tok-1");
        assertEquals("simple me cn", asked.getString("level") + " " + asked.getString("user_id") + " " + asked.getString("lc"));
        assertFalse(asked.has("room_id"));

        // a refusal keeps the server's code, which the launcher tells apart
        backend.answer("/server/get", "{\"code\":1011,\"message\":\"房间已满\"}");
        // The refusal arrives as an ApiFailedException holding the answer's code 1011 and its
        // message; the given room id r-2 is posted this time.
        ApiFailedException full = (ApiFailedException) result(cb -> ApiManager.getServer("simple", "r-2", "me", "cn", cb));
        assertEquals("1011 房间已满", full.getCode() + " " + full.getMessage());
        assertEquals("r-2", body("POST", "/server/get", "tok-1").getString("room_id"));

        backend.answer("/room/search", "{\"code\":1000,\"data\":{\"room_id\":\"r-3\"}}");
        // searchRoom hands back the answer's data as JSON text and sends room_id, lc from the
        // user's location and user_id as GET query parameters.
        assertEquals("{\"room_id\":\"r-3\"}", result(cb -> ApiManager.searchRoom("r-3", cb)));
        Uri search = uri(request("GET", "/room/search", "tok-1"));
        assertEquals("r-3 cn me", search.getQueryParameter("room_id") + " " + search.getQueryParameter("lc")
                + " " + search.getQueryParameter("user_id"));

        backend.answer("/server/disconnectInfo", "{\"code\":1000,\"data\":{\"type\":\"audio\",\"room_id\":\"r-4\"}}");
        // getDisconnectInfo takes a one-argument handler, so it is adapted to cb with no error.
        DisConnectInfoResult last = (DisConnectInfoResult) result(cb -> ApiManager.getDisconnectInfo(info -> cb.onResult(info, null)));
        assertEquals("r-4", last.room_id);
        request("POST", "/server/disconnectInfo", "tok-1");
    }

    @Test
    public void uploadTokenForARoomOrTheDefault() throws Exception {
        backend.answer("/image/token", "{\"code\":1000,\"data\":{\"token\":\"up-1\"}}");
        // getUploadToken with 42 posts type room/42 and hands back the answer's token.
        assertEquals("up-1", ((UpLoadTokenResult) result(cb -> ApiManager.getUploadToken("42", cb))).token);
        assertEquals("room/42", body("POST", "/image/token", "tok-1").getString("type"));

        // no token in the answer: an answer the caller cannot use
        backend.answer("/image/token", "{\"code\":1000}");
        // A success code with no token in the answer reaches the callback as an UnKnownException,
        // and the default token request posts no type.
        assertEquals(UnKnownException.class, result(ApiManager::getDefaultUploadToken).getClass());
        assertFalse(body("POST", "/image/token", "tok-1").has("type"));
    }

    @Test
    public void giftManifestByRevisionAndGiftHistory() throws Exception {
        backend.answer("/gifts/android", "{\"code\":1000,\"data\":{\"rev\":7,\"gifts\":[{\"gift_type\":\"rose\",\"popular\":3}]}}");
        GiftManifest manifest = (GiftManifest) result(cb -> ApiManager.getGiftManifest(7, m -> cb.onResult(m, null)));
        assertEquals(3, manifest.find("rose").popular);
        // The manifest request is a GET whose token header is empty and whose rev is the revision
        // asked for, 7.
        assertEquals("7", uri(request("GET", "/gifts/android", "")).getQueryParameter("rev"));

        backend.answer("/gifts/android", 500, "{}");
        // An HTTP 500 answer makes getGiftManifest hand null to its handler rather than an
        // exception.
        assertNull(result(cb -> ApiManager.getGiftManifest(7, m -> cb.onResult(m, null))));

        backend.answer("/gift/history", "{\"code\":1000,\"data\":{\"users\":{\"u-3\":{\"name\":\"Cy\"}},"
                + "\"histories\":[{\"time\":5,\"from\":\"u-3\",\"type\":\"rose\"}]}}");
        GiftHistoryResult history = (GiftHistoryResult) result(cb -> ApiManager.getGiftHistory("u-2", 2, true, cb));
        // The history's from id keys the users map, so from u-3 leads to the name Cy.
        assertEquals("Cy", history.users.get(history.histories.get(0).from).name);
        JSONObject asked = body("POST", "/gift/history", "tok-1");
        // The user id is posted as id and the page as a number, here 2.
        assertEquals("u-2 2", asked.getString("id") + " " + asked.getInt("page"));
    }

    @Test
    public void taskIsCountedOrRefused() throws Exception {
        backend.answer("/task/do", "{\"code\":1000,\"data\":{\"gold\":10}}");
        // A successful task hands back an empty string even though the answer carries data.
        assertEquals("", result(cb -> ApiManager.doTaskWithCallback("share", 1, cb)));
        JSONObject task = body("POST", "/task/do", "tok-1");
        assertEquals("share 1", task.getString("type") + " " + task.getInt("count"));

        backend.answer("/task/do", "{\"code\":1009,\"message\":\"今日已完成\"}");
        // Code 1009 arrives as an ApiFailedException carrying the answer's message.
        assertEquals("今日已完成", ((ApiFailedException) result(cb -> ApiManager.doTaskWithCallback("share", 1, cb))).getMessage());
    }

    @Test
    public void leanCloudConfigAndUpgradeCheck() throws Exception {
        backend.answer("/lean/config", "{\"code\":1000,\"data\":{\"leancloud\":{\"api\":\"https://api\",\"rtm\":\"wss://rtm\"},\"unmute_send\":true}}");
        LeanCloudConfig config = (LeanCloudConfig) result(ApiManager::getLeanCloudConfig);
        assertEquals("wss://rtm", config.leancloud.rtm);
        assertTrue(config.unmute_send);
        // The config request posts an empty JSON body and no token.
        assertEquals(0, body("POST", "/lean/config", "").length());

        backend.answer("/upgrade", "{\"code\":1000,\"data\":{\"url\":\"https://apk\",\"version_code\":\"121\",\"update_level\":2}}");
        // The current version code goes out as a number together with system android and the
        // channel; the answer's data comes back as an AppUpgradeDetail.
        AppUpgradeInfo.AppUpgradeDetail upgrade = (AppUpgradeInfo.AppUpgradeDetail) result(cb -> ApiManager.checkUpgrade(120, "official", cb));
        assertEquals("https://apk 2", upgrade.url + " " + upgrade.update_level);
        JSONObject asked = body("POST", "/upgrade", "tok-1");
        assertEquals("120 android official", asked.getInt("version_code") + " " + asked.getString("system") + " " + asked.getString("channel"));
    }

    @Test
    public void resumingAndLeavingTheAppAreReported() {
        backend.answer("/user/status/resumeApp", "{\"code\":1000}");
        backend.answer("/user/status/leaveApp", "{\"code\":1000}");
        // Neither call takes a callback, so the test only checks that each was recorded as a
        // signed GET carrying the token.
        ApiManager.notifyAppResumed();
        ApiManager.notifyAppLeft();
        request("GET", "/user/status/resumeApp", "tok-1");
        request("GET", "/user/status/leaveApp", "tok-1");
    }
}
