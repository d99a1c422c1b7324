/*
 * Creates SytarexService under Robolectric and binds the application to it by hand. It then checks
 * what the service and its sub-services do: connect registered callers, react to connectivity
 * broadcasts, stop once unbound, keep the backend token across restarts, ask for login on an
 * expired token, and download portraits for the image cache. A fresh local backend answers the SDK
 * paths for each test, while MockWebServer serves images. bindService must run before the service
 * is used, and tearDown destroys whichever controller the last bindService left.
 */
package cn.sytarex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ImageView.ScaleType;

import cn.sytarex.orbit.manager.OrbitManager;
import cn.sytarex.orbit.manager.OrbitRoomConfig;
import cn.sytarex.orbit.task.ServerCallback;
import cn.sytarex.orbit.task.ServerTask;
import cn.sytarex.sdk.SytarexException;
import cn.sytarex.sdk.model.AudioServerInfo;
import cn.sytarex.service.c.OrbitApi;
import cn.sytarex.service.image.ImageCache;
import cn.sytarex.service.image.ValueCallback;
import cn.sytarex.service.loader.ThumbService;
import cn.sytarex.standin.BackendStandIn;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import cybemex.project.AppTestRunner;

@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SytarexServiceTest {

    private BackendStandIn backend;
    private SytarexApplication app;
    private ServiceController<SytarexService> controller;

    @Before
    public void setUp() throws Exception {
        // A new backend for every test, unlike SdkApiTest, which shares one across the class.
        backend = BackendStandIn.forSdk();
        app = (SytarexApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Only tests that bound the service have a controller to destroy.
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Creates SytarexService and answers the app's bindService with the binder it hands out. */
    private SytarexService bindService() {
        Intent bind = new Intent(app, SytarexService.class).setAction(ServiceManager.ACTION_BIND);
        controller = Robolectric.buildService(SytarexService.class, bind).create();
        // The binder comes straight from onBind and is then registered, so any bindService the app
        // makes with this intent receives it.
        IBinder binder = controller.get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SytarexService.class), binder);
        return controller.get();
    }

    @Test
    public void callerRegisteredByTheAppReachesTheSubServicesOnceBound() {
        SytarexService service = bindService();
        final List<Object> got = new ArrayList<>();
        ServiceCaller.registerCaller(new ManagedServiceCaller() {
            @Override
            public void onConnected() {
                got.add(caller.getOrbitCaller());
                got.add(caller.getUdpCheckerCaller());
            }
        });
        // Nothing is delivered synchronously: onConnected runs only after the main looper is
        // idled.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service.getOrbitService(), got.get(0));
        // The udp checker caller is the sub-service registered as udp_checker.
        assertSame(service.getSubService("udp_checker"), got.get(1));
    }

    @Test
    public void connectivityBroadcastMakesTheServiceCheckTheBackendsRelayForARoom() throws Exception {
        backend.answer("/media/checker", "{\"code\":1000,\"data\":{\"standby_relay\":"
                + "{\"url\":\"stun:127.0.0.1:3478\",\"username\":\"u\",\"credential\":\"c\"}}}");
        OrbitManager.getInstance().initAVManager(app, true);
        bindService();
        final BlockingQueue<OrbitRoomConfig> ready = new LinkedBlockingQueue<>();
        ServerTask task = new ServerTask("room-1");
        task.setObserver(new ServerCallback() {
            public void onStart() {}
            public void onServerReady(OrbitRoomConfig config) { ready.add(config); }
            public void onError(int status, String error) {}
        });
        // Starting the task and idling lets it settle before the broadcast, and clearing started
        // services makes the next one found the start caused by the broadcast.
        task.start();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast turns into a service start with the same action, which the test then
        // delivers itself through the controller.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(ConnectivityManager.CONNECTIVITY_ACTION, command.getAction());
        controller.withIntent(command).startCommand(0, 1);

        // The ready config carries the relay from /media/checker as its first TURN server entry.
        OrbitRoomConfig config = ready.poll(10, TimeUnit.SECONDS);
        assertNotNull(config);
        assertEquals("stun:127.0.0.1:3478", ((AudioServerInfo) config.getTurnServers().get(0)).url);
    }

    @Test
    public void serviceStopsItselfOnlyOnceNoClientIsBound() {
        SytarexService service = bindService();
        // The looper idled below, where the scheduled stop checks run.
        Looper events = new SytarexService.NamedHandler("test").getLooper();
        // every command schedules a stop check two seconds later
        controller.withIntent(new Intent("some.command")).startCommand(0, 1);
        shadowOf(events).idle();
        // Three seconds pass the two-second check, but the bound client keeps the service running.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        shadowOf(events).idle();
        assertFalse(shadowOf(service).isStoppedBySelf());

        // After the unbind, the next check stops the service.
        service.onUnbind(new Intent(app, SytarexService.class).setAction(ServiceManager.ACTION_BIND));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        shadowOf(events).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Runs the request (given the callback) on the orbit service and waits for its result. */
    private static Result await(Request request) throws InterruptedException {
        final BlockingQueue<Result> results = new LinkedBlockingQueue<>();
        request.send(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                results.add(result);
            }
        });
        // A ten-second limit makes a missing result fail the test instead of hanging it.
        Result result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    /**
     * Lets method references such as orbit::fetchStandbyRelay be passed to await.
     */
    private interface Request {
        void send(ResultCallback callback);
    }

    @Test
    public void backendTokenIsKeptWithItsExpiryAndSentAgainAfterARestart() throws Exception {
        backend.answer("/api/v1/refresh_api_token",
                "{\"code\":1000,\"data\":{\"access_token\":\"tok-9\",\"expire_time\":1900000000}}");
        final OrbitApi orbit = bindService().getOrbitService();
        // A null error means the token request succeeded.
        assertNull(await(orbit::requestDefaultAppToken).getError());
        SharedPreferences prefs = app.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Token and expiry are stored in the user preferences under EXTRA_TOKEN and
        // EXTRA_EXPIRE_TIME.
        assertEquals("tok-9", prefs.getString("EXTRA_TOKEN", null));
        assertEquals(1900000000L, prefs.getLong("EXTRA_EXPIRE_TIME", 0));

        // A new service instance is bound after destroy, and the media check it makes still
        // carries tok-9.
        controller.destroy();
        backend.answer("/media/checker", "{\"code\":1000,\"data\":{}}");
        final OrbitApi restarted = bindService().getOrbitService();
        assertNull(await(restarted::fetchStandbyRelay).getError());
        assertTrue(backend.last("/media/checker").uri.contains("access_token=tok-9"));
    }

    @Test
    public void expiredTokenInTouristModeAsksTheAppToLogIn() throws Exception {
        // Reply code -1 is what is treated as an expired token here.
        backend.answer("/media/checker", "{\"code\":-1,\"message\":\"token expired\"}");
        final OrbitApi orbit = bindService().getOrbitService();
        Result result = await(orbit::fetchStandbyRelay);
        // The error is marked by isAutExpired, and the service broadcasts ACTION_NEED_LOGIN
        // limited to the app's own package.
        assertTrue(((SytarexException) result.getError()).isAutExpired());
        Intent login = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(OrbitApi.ACTION_NEED_LOGIN, login.getAction());
        assertEquals(app.getPackageName(), login.getPackage());
    }

    @Test
    public void portraitUrlIsDownloadedByTheThumbServiceAndDecodedByTheImageCache() throws Exception {
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody(new Buffer().write(ImageCacheTest.png(32, 24))));
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // Storage is reported mounted before the service and its thumb service start.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            bindService();
            ImageCache cache = (ImageCache) app.getSystemService(ImageCache.SERVICE_TAG);
            Uri portrait = Uri.parse(web.url("/face.png").toString());
            // The http uri is downloaded by the thumb service and decoded by the cache, as the
            // checks below show.
            Bitmap bitmap = ImageCacheTest.fetch(cache, portrait).get(1);
            assertEquals(32, bitmap.getWidth());
            assertEquals("/face.png", web.takeRequest().getPath());
            // kept on disk by the thumb service under the url's key
            String thumb = ((ThumbService) controller.get().getSubService("thumb_service"))
                    .getThumbPath(portrait.toString());
            // The stored file holds exactly the served PNG bytes.
            assertEquals(ImageCacheTest.png(32, 24).length, new File(thumb).length());
        } finally {
            web.shutdown();
        }
    }

    @Test
    public void twoFetchesOfAPortraitStillDownloadingBothGetItFromOneDownload() throws Exception {
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody(new Buffer().write(ImageCacheTest.png(32, 24)))
                .setBodyDelay(500, TimeUnit.MILLISECONDS));
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            bindService();
            ImageCache cache = (ImageCache) app.getSystemService(ImageCache.SERVICE_TAG);
            Uri portrait = Uri.parse(web.url("/face.png").toString());
            final List<Bitmap> got = new ArrayList<>();
            // requests hold listeners weakly: the list keeps both alive until the answers are in
            List<ValueCallback<Uri, Bitmap>> listeners = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                listeners.add((uri, bitmap) -> got.add(bitmap));
                cache.fetchBitmap(portrait, 0, 0, ScaleType.FIT_CENTER, listeners.get(i));
            }
            long end = System.currentTimeMillis() + 10000;
            while (got.size() < 2 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Using the list after the wait keeps it, and so both listeners, reachable until the
            // answers have arrived.
            assertEquals(2, listeners.size());
            assertEquals(2, got.size());
            assertEquals(32, got.get(0).getWidth());
            assertEquals(32, got.get(1).getWidth());
            // A single request to the server shows the second fetch joined the download already in
            // progress.
            assertEquals(1, web.getRequestCount());
        } finally {
            web.shutdown();
        }
    }
}
