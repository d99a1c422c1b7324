/*
 * Runs the app's REST calls against two BackendStandIn servers, a default one and one for audio.
 * It saves their URLs as the app's preferences and runs the application's onCreate again. Each
 * test gives a canned answer per path, starts a request through an API class or a RequestTask
 * builder, and waits for the callback. It checks the method, the token header, the app parameter
 * and the MD5 sign, which server each request type goes to, and how refusals, HTTP errors and an
 * unreachable server reach the caller.
 */
package com.norvenex.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import cn.sytarex.standin.BackendStandIn;
import cn.sytarex.support.PreferenceHelper;

import com.datasource.GlobalUserState;
import com.toolkit.callback.ResultCallback;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import cybemex.project.AppTestRunner;
import cybemex.project.MainApplication;
import cybemex.project.common.exception.ApiFailedException;
import cybemex.project.common.exception.NetWorkException;
import cybemex.project.common.family.b.GroupApi;
import cybemex.project.common.family.model.FamilyInfoApiResult;
import cybemex.project.minigame.MiniGameListApi;
import cybemex.project.minigame.model.MiniGamesListResult;

/** The app's REST calls (RequestTask and its callers) against the backend stand-in. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TransportTest {

    /**
     * Shared by all tests: both servers are started once before the class and closed after it.
     */
    static BackendStandIn backend;
    static BackendStandIn audio;

    @BeforeClass
    public static void startBackends() throws Exception {
        backend = new BackendStandIn(true);
        audio = new BackendStandIn(true);
    }

    @AfterClass
    public static void stopBackends() {
        backend.close();
        audio.close();
    }

    @Before
    public void pointTheAppAtTheBackends() {
        // Runs before each test, which also points the app back at the live backend after a test
        // has used a closed one.
        useBackend(backend.baseUrl());
        // This token is expected back in the x-access-token header.
        GlobalUserState.getGlobalState().setToken("tok-1");
    }

    /** As NativeJSModule.updateRequestUrl saves the URLs, then the app's restart. */
    private static void useBackend(String url) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        PreferenceHelper.saveString("REQUEST_NAME", app, "REQUEST_URL", url);
        PreferenceHelper.saveString("REQUEST_NAME", app, "REQUEST_AUDIO_URL", audio.baseUrl());
        // Running onCreate again stands for the app's restart, in which it reads the URLs just
        // saved.
        app.onCreate();
    }

    private static <T> T await(AtomicReference<T> value, CountDownLatch done) throws InterruptedException {
        // The main looper is idled first so that callbacks posted to it can run; then the latch is
        // awaited for up to 10 seconds.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return value.get();
    }

    /**
     * Stores the exception if there is one and the result otherwise, so callers tell success from
     * failure by the stored object's type.
     */
    private static <T> ResultCallback<T> into(AtomicReference<Object> value, CountDownLatch done) {
        return (result, e) -> {
            value.set(e != null ? e : result);
            done.countDown();
        };
    }

    private static Object gameList() throws Exception {
        AtomicReference<Object> value = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        MiniGameListApi.requestGameList(into(value, done));
        return await(value, done);
    }

    private static Object familyInfo() throws Exception {
        AtomicReference<Object> value = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        GroupApi.getFamilyInfo("f1", into(value, done));
        return await(value, done);
    }

    @Test
    public void callSendsTheTokenAndSignedParamsToTheSetUrlAndHandsBackTheModel() throws Exception {
        // A code of 1000 is handled as success here, and data is parsed into the model.
        backend.answer("/game/list", "{\"code\":1000,\"data\":{\"games\":[{\"name\":\"你画我猜\",\"type\":\"draw\"}]}}");

        MiniGamesListResult result = (MiniGamesListResult) gameList();

        assertEquals("draw", result.games.get(0).type);
        BackendStandIn.Received request = backend.last("/game/list");
        assertEquals("POST", request.method);
        assertEquals("tok-1", request.header("x-access-token"));
        assertEquals("werewolf", request.header("app"));
        // request.uri holds only the path and query, so a placeholder scheme and host are put in
        // front for Uri.parse.
        Uri uri = Uri.parse("https://backend" + request.uri);
        assertEquals("werewolf", uri.getQueryParameter("app"));
        // the sign: MD5 of the fixed parameters sorted by name, "lg=..&pt=..&sv=..&tz=..&v=.."
        String signed = "lg=" + uri.getQueryParameter("lg") + "&pt=" + uri.getQueryParameter("pt")
                + "&sv=" + uri.getQueryParameter("sv") + "&tz=" + uri.getQueryParameter("tz").replace(' ', '+')
                + "&v=" + uri.getQueryParameter("v");
        // Uri.getQueryParameter decodes '+' as a space, so tz gets its '+' back before the string
        // is hashed, e.g. " 08:00" back to "+08:00"; "%032x" pads the hex digest with leading
        // zeros to 32 digits, since BigInteger drops them.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
        assertEquals(md5, uri.getQueryParameter("sign"));
    }

    @Test
    public void audioTypeGoesToTheAudioUrlAndAnyOtherTypeToTheDefault() throws Exception {
        backend.answer("/config/rooms", "{\"code\":1000,\"message\":\"default\"}");
        audio.answer("/config/rooms", "{\"code\":1000,\"message\":\"audio\"}");
        // Both servers answer the same path with different messages, so the result shows which one
        // got the request: type_audio goes to the audio server, while any other type and null go
        // to the default.
        assertEquals("audio", send(RequestTask.builder().setType("type_audio")));
        assertEquals("default", send(RequestTask.builder().setType("type_other")));
        assertEquals("default", send(RequestTask.builder().setType(null)));
    }

    /**
     * Gives back whatever the callback received on success, "error" for an exception, or "code
     * reason" for a failure.
     */
    private static String send(RequestTask.RequestBuilder builder) throws Exception {
        AtomicReference<String> value = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        builder.setPath("/config/rooms").setUseGet(true).setCallback(new ResponseCallback() {
            public void onSuccess(String result) { value.set(result); done.countDown(); }
            public void onError(Exception e) { value.set("error"); done.countDown(); }
            public void onFailed(int code, String reason) { value.set(code + " " + reason); done.countDown(); }
        }).build().execute();
        return await(value, done);
    }

    @Test
    public void failuresReachTheCallerAsRefusalsOrNetworkErrors() throws Exception {
        // the server refuses: its code and text
        backend.answer("/group/info/f1", "{\"code\":1009,\"message\":\"家族不存在\"}");
        // A code other than 1000 comes back as ApiFailedException, carrying the server's message.
        Object refused = familyInfo();
        assertEquals(ApiFailedException.class, refused.getClass());
        assertEquals("家族不存在", ((Exception) refused).getMessage());

        // an HTTP error status: refused, with the transport's own text
        backend.answer("/group/info/f1", 500, "{}");
        // An HTTP 500 is also an ApiFailedException, but its text comes from the client, not from
        // the body.
        assertEquals("请求失败", ((ApiFailedException) familyInfo()).getMessage());

        backend.answer("/game/list", "{\"code\":1009,\"message\":\"暂无游戏\"}");
        // The game list API turns a refusal into an exception carrying the server's message in the
        // same way.
        assertEquals("暂无游戏", ((Exception) gameList()).getMessage());

        // no answer at all
        BackendStandIn gone = new BackendStandIn(true);
        // The closed server's URL has no listener, so requests to it get no answer.
        gone.close();
        useBackend(gone.baseUrl());
        // Both APIs report the missing answer as NetWorkException; the next test's @Before points
        // the app back at the live backend.
        assertEquals(NetWorkException.class, familyInfo().getClass());
        assertEquals(NetWorkException.class, gameList().getClass());
    }
}
