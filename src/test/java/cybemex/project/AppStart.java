package cybemex.project;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sytarex.standin.BackendStandIn;
import cn.sytarex.standin.GameServerStandIn;
import cn.sytarex.standin.RoomRelay;
import cn.sytarex.standin.StorageStandIn;
import cn.sytarex.support.PreferenceHelper;

import com.facebook.react.ReactInstanceHost;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import cybemex.project.common.RNActivityManager;
import cybemex.project.common.activity.LaunchActivity;
import cybemex.project.common.bridge.AppReactPackage;
import cybemex.project.common.engine.OrbitEngineManager;

/**
 * The program's start (see the README). Robolectric plays the host: it creates MainApplication
 * from the manifest, and the React Native stand-in (ReactInstanceHost) registers the app's React
 * package and calls NativeJSModule as the lobby page would: initLeanCloud (the login), then the
 * call given as -Dcall='method arg ...' (start.json holds the default, the login and the backend's
 * answers; -Danswers=file.json adds answers). The stand-in servers run on 127.0.0.1: the backend
 * (REST API and SDK), the game socket server, the voice relay and the storage service's upload
 * (the setting qiniu.up.host points the Qiniu SDK at it; ${uptoken} in answers is a token for it). Activities and services the app
 * starts are followed until the screen settles; then it prints the screen on top (activity and
 * visible text), the events and callbacks sent to JS and the requests the servers received.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (Run run = new Run()) {
            String call = System.getProperty("call", "");
            run.call(call.trim().isEmpty() ? run.defaultCall() : call);
            run.print(System.out);
            assertNotNull(run.top());
        }
    }

    /** One run of the app, from the login on, with its stand-in servers. */
    public static class Run implements AutoCloseable {
        private static final long STEP_MS = 50;
        /** The screen has settled when nothing started or finished for this long... */
        private static final long QUIET_MS = 1500;
        /** ...or after this long at most. */
        private static final long LIMIT_MS = 25000;

        public final BackendStandIn backend;
        public final RoomRelay relay;
        public final GameServerStandIn game;
        public final StorageStandIn storage;
        public final ReactInstanceHost host;
        private final Application app = RuntimeEnvironment.getApplication();
        private final JSONObject defaults;
        private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
        private final List<ServiceController<? extends Service>> services = new ArrayList<>();
        private final List<String> log = new ArrayList<>();
        private int toasts;
        /** The backend's requests before this run (it is shared by the whole test run). */
        private final int backendBefore;

        public Run() throws Exception {
            defaults = new JSONObject(read(AppStart.class.getResourceAsStream("start.json")));
            backend = BackendStandIn.forSdk();
            backendBefore = backend.received.size();
            relay = new RoomRelay();
            game = new GameServerStandIn(relay.webSocketUrl());
            storage = new StorageStandIn();
            ShadowSystemProperties.override("qiniu.up.host", storage.hostAndPort());
            answer(defaults.getJSONObject("answers"));
            String more = System.getProperty("answers");
            if (more != null && !more.isEmpty()) {
                answer(new JSONObject(read(new FileInputStream(more))));
            }
            // The backend's URL as the lobby saves it (NativeJSModule.updateRequestUrl), then the
            // app's restart that reads it.
            PreferenceHelper.saveString("REQUEST_NAME", app, "REQUEST_URL", backend.baseUrl());
            PreferenceHelper.saveString("REQUEST_NAME", app, "REQUEST_AUDIO_URL", backend.baseUrl());
            app.onCreate();
            // The user has given the app the permissions it asks for.
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The lobby page's screen (the page itself is not part of the project) and the host
            // with the app's React package.
            ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
            activities.add(page);
            RNActivityManager.INSTANCE.SetRNActivity(page.get());
            host = new ReactInstanceHost(app, new AppReactPackage());
            host.setCurrentActivity(page.get());
            JSONObject login = defaults.getJSONObject("login");
            invoke("NativeJSModule", "initLeanCloud", login.getString("token"),
                    String.valueOf(login.getBoolean("isTourist")), login.getString("userId"),
                    login.getString("name"), String.valueOf(login.getInt("sex")), login.getString("icon"));
        }

        private void answer(JSONObject answers) throws Exception {
            for (Iterator<String> paths = answers.keys(); paths.hasNext(); ) {
                String path = paths.next();
                backend.answer(path, answers.get(path).toString()
                        .replace("${backend}", backend.baseUrl()).replace("${game}", game.url())
                        .replace("${uptoken}", storage.token("werewolf")));
            }
        }

        public String defaultCall() throws Exception {
            return defaults.getString("call");
        }

        /**
         * Calls "method arg ..." (or "Module.method arg ...") on the app's modules, as the page
         * would, and follows the app until its screen settles. '' or "" is an empty argument.
         */
        public void call(String line) throws Exception {
            List<String> words = words(line);
            String method = words.remove(0);
            int dot = method.indexOf('.');
            invoke(dot < 0 ? "NativeJSModule" : method.substring(0, dot), method.substring(dot + 1),
                    words.toArray(new String[0]));
        }

        private void invoke(String module, String method, String... args) throws Exception {
            log.add("call " + module + "." + method + Arrays.toString(args));
            host.invoke(module, method, args);
            settle();
        }

        /** Follows the app (activities and services opened and finished) until its screen settles, as after a call. */
        public void settle() throws InterruptedException {
            long quiet = 0;
            for (long waited = 0; waited < LIMIT_MS; waited += STEP_MS) {
                quiet = step() ? 0 : quiet + STEP_MS;
                if (quiet >= QUIET_MS && !(top() instanceof LaunchActivity)) {
                    return;
                }
                Thread.sleep(STEP_MS);
            }
            log.add("not settled after " + LIMIT_MS + " ms");
        }

        /** Runs the main looper for one step of time; true if an activity or service came or went. */
        private boolean step() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            boolean changed = false;
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                Class<?> type = componentClass(intent);
                if (type == null || !Activity.class.isAssignableFrom(type)) {
                    log.add("not followed: " + intent);
                    continue;
                }
                log.add("open " + type.getSimpleName());
                try {
                    activities.add(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup());
                } catch (RuntimeException e) {
                    log.add("crash in " + type.getSimpleName() + ": " + e);
                    e.printStackTrace(System.out);
                }
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
                Class<?> type = componentClass(intent);
                if (type == null || !Service.class.isAssignableFrom(type)) {
                    log.add("not followed: " + intent);
                } else if (running(type) == null) {
                    log.add("start " + type.getSimpleName());
                    services.add(Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1));
                }
            }
            for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; changed = true) {
                ServiceController<? extends Service> service = running(componentClass(intent));
                if (service != null) {
                    log.add("stop " + service.get().getClass().getSimpleName());
                    services.remove(service);
                    service.destroy();
                }
            }
            for (ActivityController<? extends Activity> activity : new ArrayList<>(activities)) {
                if (activity.get().isFinishing()) {
                    log.add("finish " + activity.get().getClass().getSimpleName());
                    activities.remove(activity);
                    activity.pause().stop().destroy();
                    changed = true;
                }
            }
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                log.add("toast " + ShadowToast.getTextOfLatestToast());
            }
            return changed;
        }

        private static Class<?> componentClass(Intent intent) {
            try {
                return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                return null;
            }
        }

        private ServiceController<? extends Service> running(Class<?> type) {
            for (ServiceController<? extends Service> service : services) {
                if (service.get().getClass() == type) {
                    return service;
                }
            }
            return null;
        }

        /** The activity on top: the last one opened that is still there. */
        public Activity top() {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
        }

        public void print(PrintStream out) {
            out.println("== " + app.getApplicationInfo().loadLabel(app.getPackageManager()) + " ("
                    + app.getPackageName() + ") running: " + app.getClass().getName());
            for (String line : log) {
                out.println("   " + line);
            }
            Activity top = top();
            out.println("== screen: " + top.getClass().getName());
            printText(top.getWindow().getDecorView(), out);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    out.println("== dialog: " + dialog.getClass().getName());
                    printText(dialog.getWindow().getDecorView(), out);
                }
            }
            out.println("== sent to JS:");
            for (String record : host.getRecords()) {
                out.println("   " + record);
            }
            out.println("== backend received:");
            for (BackendStandIn.Received request : backend.received.subList(backendBefore, backend.received.size())) {
                out.println("   " + request.method + " " + request.uri.split("\\?")[0] + " -> " + request.status);
            }
            out.println("== game server received:");
            for (JSONObject request : game.received) {
                String payload = String.valueOf(request.opt("payload"));
                out.println("   " + request.optString("path") + " " + request.optString("type") + " "
                        + (payload.length() > 90 ? payload.substring(0, 90) + "..." : payload));
            }
            out.println("== voice relay received:");
            for (JSONObject message : relay.received) {
                out.println("   " + message.optString("action"));
            }
            out.println("== storage received:");
            for (String upload : storage.received) {
                out.println("   " + upload);
            }
        }

        private void printText(View view, PrintStream out) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String id = "";
                if (view.getId() != View.NO_ID) {
                    try {
                        id = " " + view.getResources().getResourceEntryName(view.getId());
                    } catch (RuntimeException e) {
                        id = "";
                    }
                }
                out.println("   " + view.getClass().getSimpleName() + id + ": "
                        + ((TextView) view).getText().toString().replace("\n", " / "));
            }
            if (view instanceof WebView) {
                out.println("   WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printText(group.getChildAt(i), out);
                }
            }
        }

        /** Closes the screens and services, the room's engines and the servers of this run. */
        @Override
        public void close() throws Exception {
            for (int i = activities.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> activity = activities.get(i);
                activity.get().finish();
                activity.pause().stop().destroy();
            }
            for (ServiceController<? extends Service> service : services) {
                service.destroy();
            }
            MainApplication.getInstance().getSocketEngine().releaseEngine();
            OrbitEngineManager.INSTANCE.shutDown();
            shadowOf(Looper.getMainLooper()).idle();
            game.close();
            relay.close();
            storage.close();
        }
    }

    static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        char quote = 0;
        for (char c : line.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    word.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                word = word == null ? new StringBuilder() : word;
            } else if (Character.isWhitespace(c)) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                word = word == null ? new StringBuilder() : word;
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }

    static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
