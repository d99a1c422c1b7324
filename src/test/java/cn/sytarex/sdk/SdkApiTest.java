/*
 * Runs the SDK's API classes (SytarexApi, AppMiddlewareApi, CustomApi) against a local backend
 * that is started once for the class, answers each path with a canned JSON body and records every
 * request it receives. Each test registers answers, calls the API, then checks the parsed result
 * objects along with the form bodies, query strings and headers the backend saw, read back through
 * last(path). The sytarex.host property must point at the backend before anything reads
 * ServerConfig. The last tests cover how failures and a silent server surface as exceptions and
 * retries.
 */
package cn.sytarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import cn.sytarex.multipart.DownloadCallback;
import cn.sytarex.sdk.model.AppUpgradeInfo;
import cn.sytarex.sdk.model.CreateRoomResult;
import cn.sytarex.sdk.model.CustomCreateRoomResult;
import cn.sytarex.sdk.model.LoginResult;
import cn.sytarex.sdk.model.RoomInfoResult;
import cn.sytarex.sdk.model.UploadPhotoResult;
import cn.sytarex.sdk.model.UserInfoResult;
import cn.sytarex.standin.BackendStandIn;
import cn.sytarex.support.ConstInfo;
import cn.sytarex.support.SdkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NoHttpResponseException;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import cybemex.project.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowSystemProperties;

/** All tests that need the SDK host: ServerConfig resolves it once per sandbox. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SdkApiTest {

    /**
     * Shared by all tests in the class, so each test registers the answers for the paths it calls.
     */
    static BackendStandIn backend;
    Application app;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.forSdk();
    }

    @Before
    public void pointSdkAtBackend() {
        // The override must come before anything loads ServerConfig; if another class loaded it
        // earlier, HOST keeps the old value and the assertion below fails with that message.
        ShadowSystemProperties.override("sytarex.host", backend.hostAndPort());
        assertEquals("ServerConfig was loaded before this class", backend.hostAndPort(), ServerConfig.HOST);
        app = RuntimeEnvironment.getApplication();
    }

    /** Totals and summed counts a DownloadCallback heard. */
    static class Progress implements DownloadCallback {
        /**
         * downloadTotal starts at -2, a value no real length has, so the download test fails
         * unless onDownloadTotal was called; uploaded and downloaded sum every chunk length
         * reported.
         */
        long uploaded, downloadTotal = -2, downloaded;
        public void onUploadTotal(long total) { }
        public void onUploaded(long length) { uploaded += length; }
        public void onUploadReset(long count) { }
        public void onDownloadTotal(long total) { downloadTotal = total; }
        public void onDownloaded(long length) { downloaded += length; }
        public void onDownloadReset(long count) { }
    }

    @Test
    public void touristLoginAndRefreshPassTheTokenOn() throws Exception {
        // The refresh call must use tok1 from the login reply, and the media check must use tok2
        // from the refresh reply, so the api object keeps the newest token.
        backend.answer("/api/v1/tourist/login", "{\"code\":1000,\"data\":{\"access_token\":\"tok1\",\"uid\":\"u1\"}}");
        backend.answer("/api/v1/refresh_api_token", "{\"code\":1000,\"data\":{\"access_token\":\"tok2\"}}");
        backend.answer("/media/checker", "{\"code\":1000,\"data\":{\"standby_relay\":{\"url\":\"turn:relay\"}}}");
        SytarexApi api = new SytarexApi(app);
        LoginResult result = api.v1TouristLogin("device-1");
        assertEquals("tok1", result.data.getApiToken());
        // Login is sent as a form body that carries the device id as cid.
        assertTrue(backend.last("/api/v1/tourist/login").body.contains("cid=device-1"));

        api.refreshApi("device-1");
        assertTrue(backend.last("/api/v1/refresh_api_token").uri.contains("access_token=tok1"));
        assertEquals("turn:relay", api.getMediaServer().data.standby_relay.url);
        assertTrue(backend.last("/media/checker").uri.contains("access_token=tok2"));
    }

    @Test
    public void registerAndLoginThenUserInfo() throws Exception {
        backend.answer("/api/v1/signup", "{\"code\":1000,\"data\":{\"access_token\":\"tok3\"}}");
        backend.answer("/api/v1/login", "{\"code\":1000,\"data\":{\"access_token\":\"tok4\"}}");
        backend.answer("/user/detail", "{\"code\":1000,\"data\":{\"user\":{\"user_id\":\"42\",\"name\":\"Ann\"}}}");
        AppMiddlewareApi api = new AppMiddlewareApi(app);
        // The expected body shows verify_code, cid, sex, name and language_id adjacent in that
        // order, so the null fourth argument adds nothing between verify_code and cid.
        api.registe("138", "pw", "1234", null, "cid-1", "f", "Ann", 2, "86", "Asia/Shanghai");
        // The signup reply's token is stored on the api object and returned by getToken.
        assertEquals("tok3", api.getToken());
        assertTrue(backend.last("/api/v1/signup").body.contains("verify_code=1234&cid=cid-1&sex=f&name=Ann&language_id=2"));
        api.v1Login("ann", "pw", "cid-1", "86");
        // An exact match: the login body has just these four fields, in this order, with no token
        // attached.
        assertEquals("user_name=ann&password=pw&cid=cid-1&country_code=86",
                backend.last("/api/v1/login").body);

        UserInfoResult info = api.getUserInfo();
        assertEquals("42", info.data.user.getID());
        assertEquals("Ann", info.data.user.getName());
        // User detail is a GET that carries tok4, the token from the latest login, in its query
        // string.
        assertEquals("GET", backend.last("/user/detail").method);
        assertTrue(backend.last("/user/detail").uri.contains("access_token=tok4"));

        backend.answer("/v1/user/field/update", "{\"code\":1000}");
        // The null and empty second and third arguments are left out of the form, so only name and
        // introduction are sent.
        api.updateProfile("Ann", null, "", "hello");
        assertEquals("name=Ann&introduction=hello", backend.last("/v1/user/field/update").body);
    }

    @Test
    public void conferenceAndRoomCalls() throws Exception {
        backend.answer("/meeting/create", "{\"code\":1000,\"data\":{\"room_name\":\"r9\",\"title\":\"T\"}}");
        backend.answer("/room/info", "{\"code\":1000,\"data\":{\"room_name\":\"r9\",\"status\":2}}");
        SytarexApi api = new SytarexApi(app);
        CreateRoomResult room = api.createConference("T", "c", "audio", "0", 60, "secret", "d", null, null,
                new ArrayList<>(Arrays.asList("p1", "p2")), null, "s", true);
        assertEquals("r9", room.data.room_name);
        String form = backend.last("/meeting/create").body;
        // Participant ids are sent as a URL-encoded JSON array: %5B%22p1%22%2C%22p2%22%5D decodes
        // to ["p1","p2"].
        assertTrue(form, form.contains("participant_ids=%5B%22p1%22%2C%22p2%22%5D"));
        // Checks that is_lookback, password and type are adjacent in this order, with
        // is_lookback=1 and type=on.
        assertTrue(form, form.contains("is_lookback=1&password=secret&type=on"));

        RoomInfoResult info = new AppMiddlewareApi(app).getRoomInfo("r9");
        assertEquals(2, info.data.status);
        // room_name is the last query parameter of the room info GET.
        assertTrue(backend.last("/room/info").uri.endsWith("?room_name=r9"));
    }

    @Test
    public void customRoomIsSignedWithDeviceAndAccount() throws Exception {
        backend.answer("/v1/room/create", "{\"code\":1000,\"data\":{\"name\":\"r7\"}}");
        CustomCreateRoomResult room = new CustomApi(app).createConference("game", "acct");
        assertEquals("r7", room.data.name);
        // The expected access_token is the MD5 of the device name joined to the account by an
        // underscore, in lowercase hex; %032x restores the leading zeros that BigInteger drops, so
        // the digest always shows as 32 characters.
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest((SdkInfo.getDeviceName() + "_acct").getBytes(StandardCharsets.UTF_8));
        assertEquals("category=game&account=acct&access_token=" + String.format("%032x", new BigInteger(1, md5)),
                backend.last("/v1/room/create").body);
    }

    @Test
    public void everyRequestCarriesTheDeviceHeaders() throws Exception {
        // The test only inspects the headers of the recorded request, so the reply body barely
        // matters.
        backend.answer("/wxlive/lss/isongoing", "{\"code\":1000}");
        new AppMiddlewareApi(app).getLiveStatus("r1");
        BackendStandIn.Received r = backend.last("/wxlive/lss/isongoing");
        assertEquals("android", r.header("iv-os"));
        assertEquals("1.0", r.header("iv-av"));
        assertEquals("1.0", r.header("AppVersion"));
        assertEquals("default", r.header("iv-ch"));
        // iv-did and iv-aid come from the device id and the application package.
        assertEquals(ConstInfo.getDeviceId(app), r.header("iv-did"));
        assertEquals(app.getPackageName(), r.header("iv-aid"));
        assertEquals("mobile", r.header("user-agent"));
        assertEquals("1", r.header("iv-api"));
        // No login happened on this api object, and no iv-uid header is sent.
        assertNull(r.header("iv-uid"));
    }

    @Test
    public void uploadSendsTheFileAndReportsProgress() throws Exception {
        backend.answer("/live/cover/upload", "{\"code\":1000,\"data\":{\"filename\":\"cover.png\"}}");
        File file = new File(app.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // These 22 ASCII bytes are searched for in the multipart body below.
            out.write("cover-bytes-0123456789".getBytes(StandardCharsets.US_ASCII));
        }
        Progress progress = new Progress();
        UploadPhotoResult result = new AppMiddlewareApi(app).uploadCover(file.getPath(), progress);
        assertEquals("cover.png", result.data.filename);
        BackendStandIn.Received r = backend.last("/live/cover/upload");
        // The upload is multipart form data with a generated boundary, and the file goes in the
        // upload_file part under its own name.
        assertTrue(r.header("Content-Type").startsWith("multipart/form-data; boundary="));
        assertTrue(r.body, r.body.contains("name=\"upload_file\"; filename=\"cover.png\""));
        assertTrue(r.body.contains("cover-bytes-0123456789"));
        // Progress counts every byte of the request body, boundaries and part headers included,
        // not just the 22 file bytes, so the sum equals Content-Length.
        assertEquals(Long.parseLong(r.header("Content-Length")), progress.uploaded);
    }

    @Test
    public void downloadWritesTheFileAndReportsProgress() throws Exception {
        // The body looks like an API reply, yet the assertion below shows it is written to the
        // file byte for byte rather than parsed.
        String content = "{\"code\":1000,\"file\":\"x\"}";
        backend.answer("/files/a.bin", content);
        File target = new File(app.getCacheDir(), "dl/a.bin");
        Progress progress = new Progress();
        // downloadFile takes a full URL rather than a path under the SDK host.
        new SytarexApi(app).downloadFile(target.getPath(), backend.baseUrl() + "/files/a.bin", progress);
        assertEquals(content, new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        // The body is ASCII, so content.length() is the byte count that onDownloadTotal and the
        // summed onDownloaded lengths must both match.
        assertEquals(content.length(), progress.downloadTotal);
        assertEquals(content.length(), progress.downloaded);
    }

    @Test
    public void upgradeCheck() throws Exception {
        backend.answer("/app/version", "{\"code\":1000,\"data\":{\"version_code\":\"7\",\"url\":\"https://x/app.apk\",\"update_level\":2}}");
        AppUpgradeInfo info = new AppMiddlewareApi(app).checkAppUpgrade("5", "default");
        assertEquals("7", info.data.version_code);
        assertEquals(2, info.data.update_level);
        // The request body holds the current version code, the fixed system name Android and the
        // channel.
        assertEquals("version_code=5&system=Android&channel=default", backend.last("/app/version").body);
    }

    @Test
    public void failuresComeBackAsExceptions() throws Exception {
        AppMiddlewareApi api = new AppMiddlewareApi(app);
        // Code 2001 with a message becomes a SytarexException that carries that code and the
        // server's message unchanged.
        backend.answer("/room/type", "{\"code\":2001,\"message\":\"房间不存在\"}");
        try {
            api.getRoomType("r1");
            fail();
        } catch (SytarexException e) {
            assertEquals(2001, e.getErrorCode());
            assertEquals("房间不存在", e.getMessage());
        }
        // An empty reply body is reported as ResultCodes.ERROR_FAILED.
        backend.answer("/room/type", "");
        try {
            api.getRoomType("r1");
            fail();
        } catch (SytarexException e) {
            assertEquals(ResultCodes.ERROR_FAILED, e.getErrorCode());
        }
        // An HTTP 503 raises HttpConnectionResultException with the status as its code even though
        // the body holds code 1000, so the status is checked before the body.
        backend.answer("/room/type", 503, "{\"code\":1000}");
        try {
            api.getRoomType("r1");
            fail();
        } catch (HttpConnectionResultException e) {
            assertEquals(503, e.getErrorCode());
        }
    }

    @Test
    public void aMissingResponseIsRetriedThreeTimes() throws Exception {
        // A read timeout is not retried: retryRequest already answers false on the first
        // execution.
        assertFalse(new RetryHandler().retryRequest(new SocketTimeoutException(), 1, new BasicHttpContext()));
        AtomicInteger attempts = new AtomicInteger();
        // Port 0 picks a free port on the loopback address, and 10 is the accept backlog.
        try (ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))) {
            // accept gives up after ten idle seconds, which ends the listening thread once the
            // client stops connecting.
            server.setSoTimeout(10000);
            Thread silent = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = server.accept()) {
                            // Counts every connection: the first attempt and each retry.
                            attempts.incrementAndGet();
                            s.setSoTimeout(10000);
                            InputStream in = s.getInputStream();
                            // reads the request head, then closes without answering
                            for (int state = 0, c; state < 4 && (c = in.read()) >= 0; ) {
                                // state counts the matched characters of the blank line that ends
                                // the head: even states wait for \r, odd states wait for \n, and
                                // any other byte resets to 0; for example "Host: x\r\n\r\n"
                                // reaches 4 on the last \n and ends the read.
                                state = (c == (state % 2 == 0 ? '\r' : '\n')) ? state + 1 : 0;
                            }
                        }
                    }
                } catch (Exception closed) {
                    // the test closed the server or nothing more came
                }
            });
            silent.start();
            try {
                // The socket closes with no reply, which the client reports as
                // NoHttpResponseException; a null callback is accepted.
                new SytarexApi(app).downloadFile(new File(app.getCacheDir(), "none").getPath(),
                        "http://127.0.0.1:" + server.getLocalPort() + "/x", null);
                fail();
            } catch (NoHttpResponseException expected) {
            }
        }
        // Four connections, meaning the first attempt plus three retries, unlike the timeout case
        // above.
        assertEquals(4, attempts.get());
    }
}
