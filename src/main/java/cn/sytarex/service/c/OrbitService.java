/*
 * Queues remote requests for rooms, media relays, logins and peer registration, and runs them one
 * at a time on the service's API looper. Each request method packs its arguments into a Message's
 * Bundle, stores it under a rising id and posts a drain. The drain polls the next stored message
 * and sends it back to the same handler, which runs it through dispatchMessage, passes the filled
 * Result to any ResultCallback and posts the next drain. The login token lives in the "user"
 * preferences and is loaded into the API at construction, and cancelMessage takes the ids the
 * request methods return.
 */
package cn.sytarex.service.c;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import cn.sytarex.orbit.manager.OrbitManager;
import cn.sytarex.sdk.SytarexApi;
import cn.sytarex.sdk.SytarexException;
import cn.sytarex.sdk.SdkFeatures;
import cn.sytarex.sdk.model.AudioServerInfo;
import cn.sytarex.sdk.model.ContactInfo;
import cn.sytarex.sdk.model.CreateRoomResult;
import cn.sytarex.sdk.model.CreateRoomServerResult;
import cn.sytarex.sdk.model.CustomCreateRoomResult;
import cn.sytarex.sdk.model.CustomCreateRoomServerResult;
import cn.sytarex.sdk.model.GetAudioServerResult;
import cn.sytarex.sdk.model.LoginResult;
import cn.sytarex.sdk.model.Token;
import cn.sytarex.service.SytarexApplication;
import cn.sytarex.service.SytarexService;
import cn.sytarex.service.Result;
import cn.sytarex.service.ResultCallback;
import cn.sytarex.service.ServiceComponent;
import cn.sytarex.service.connection.TurnServerListener;
import cn.sytarex.service.provider.ConferenceTable;
import cn.sytarex.service.provider.ProviderHelper;
import cn.sytarex.service.provider.SytarexProvider;
import cn.sytarex.service.provider.TableSubProvider;
import cn.sytarex.support.SdkInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OrbitService implements OrbitApi, OrbitKeys, ServiceComponent{
    private static final String TAG = "OrbitService";
    private static final String SERVICE_TAG = "OrbitService";

    /**
     * MSG_DRAIN is the one code that is not a request: it only tells the handler to poll the next
     * queued message.
     */
    private static final int MSG_DRAIN = 0;

    private static final int MSG_AUDIO_SERVER = 1;

    private static final int MSG_TOURIST_LOGIN = 2;

    private static final int MSG_CREATE_CONFERENCE = 3;

    private static final int MSG_STANDBY_RELAY = 4;

    private static final int MSG_APP_TOKEN = 5;
    private static final int MSG_DEFAULT_APP_TOKEN = 6;

    private static final int MSG_REGISTER = 1001;
    private static final int MSG_UNREGISTER = 1002;
    private static final int MSG_CONNECT_MEDIA = 1003;
    private static final int MSG_CREATE_CUSTOM = 1004;
    private static final int MSG_CUSTOM_AUDIO = 1005;
    private static final int MSG_REGISTER_CODE = 1006;
    private static final int MSG_PUSH = 1007;


    /**
     * Queued requests by id; an entry leaves when pollMessage takes it or cancelMessage removes
     * it. Guarded by this object's lock.
     */
    private final SparseArray<Message> pendingMessages;
    /**
     * Retry counts keyed by the Message's hashCode, set to 0 before each run and removed after it;
     * dispatchMessage allows one automatic retry only while the count is 0. Guarded by retryLock,
     * not by this.
     */
    private Map<Integer, Integer> retryCounts = new HashMap<Integer, Integer>();
    private Object retryLock = new Object();

    /**
     * Created on first use by getDownloadLooper and quit in onDestroy.
     */
    private HandlerThread downloadThread;

    private SharedPreferences prefs;
    /**
     * Set from the preferences in the constructor and cleared by clearSession.
     */
    private Token token;

    /**
     * activeRequestId takes pollIndex while a request runs and is reset to -1 when it completes or
     * fails. cancelledRequestId marks a polled id that dispatchMessage must skip.
     */
    private int activeRequestId;
    private int cancelledRequestId;

    /**
     * enqueueIndex is the last id handed out and pollIndex the last id polled. Both start at 0, so
     * the first request gets id 1, and since pollIndex only grows, ids at or below it are never
     * polled again.
     */
    private int enqueueIndex;
    private int pollIndex;

    private SytarexService service;

    /**
     * Created lazily in getHandler on the service's API looper.
     */
    private Handler handler;

    public OrbitService(SytarexService service) {
        this.service = service;
        pendingMessages = new SparseArray<Message>();
        // The "user" preferences hold the token and its expiry under TOKEN_KEY2 and
        // EXPIRE_TIME_KEY; a token saved earlier is applied to the API right away so requests
        // carry it.
        prefs = service.getSharedPreferences("user", Context.MODE_PRIVATE);
        if (prefs.contains(TOKEN_KEY2)) {
            token = new Token();
            token.setApiToken(prefs.getString(TOKEN_KEY2, null));
            token.setExpireTime(prefs.getLong(EXPIRE_TIME_KEY, 0));
            service.getSytarexApi().setToken(token.getApiToken());
        }
    }

    /**
     * This service's part of SytarexProvider, which finds it by the service's name: the conference
     * table, open to this process only.
     */
    public static Collection<ProviderHelper<SytarexProvider>> createProvider(SytarexProvider provider,
            String authority) {
        return Collections.<ProviderHelper<SytarexProvider>>singletonList(
                new TableSubProvider<SytarexProvider>(provider, authority, ConferenceTable.class, true));
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void stopForegroundCompat() {
        // Registers this component for the login and logout events; nothing else runs here.
        service.registerEventListener("action:user_logined", this);
        service.registerEventListener("action:user_logout", this);
    }

    /**
     * Picks the login path: an app token request when OrbitManager has an app id, otherwise a
     * tourist login. Both are queued, not run at once.
     */
    private void autoLogin() {
        String defaultAppId = OrbitManager.getAppId();
        if (!TextUtils.isEmpty(defaultAppId)) {
            requestAppToken(defaultAppId, new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    if (result.getError() != null) {
                    }
                }
            });
        } else {
            requestTouristLogin();
        }
    }

    private void checkTokenExpiry() {
        if (token != null) {
            // The expiry is kept in seconds, hence the × 1000. Example: a token expiring 3,600 s
            // from now gives millis one hour ahead, below now + MILLIS_PER_DAY, so a refresh is
            // queued; a token already past its expiry clears the session instead.
            long millis = token.getExpireTime() * 1000L;
            long now = System.currentTimeMillis();
            if (millis < now) {
                clearSession();
            } else if (millis < now + MILLIS_PER_DAY) {
                scheduleTokenRefresh();
            }
        } else if (SdkFeatures.isTouristMode()) {
            requestTouristLogin();
        }
    }

    private static final String EXPIRE_TIME_KEY = "EXTRA_EXPIRE_TIME";
    private static final String TOKEN_KEY2 = "EXTRA_TOKEN";

    private void scheduleTokenRefresh() {
        // The message carries no callback, so the refresh outcome shows only in the saved
        // preferences.
        enqueueMessage(getHandler().obtainMessage(MSG_DEFAULT_APP_TOKEN, null));
    }


    public void saveToken(Token token) {
        // A null token removes both keys; commit writes synchronously, so the next read of the
        // preferences sees the change. Only the preferences change here: the field token and the
        // token the API sends are left as they are.
        if (token == null) {
            prefs.edit().remove(TOKEN_KEY2).remove(EXPIRE_TIME_KEY).commit();
        } else {
            prefs.edit().putString(TOKEN_KEY2, token.getApiToken())
                    .putLong(EXPIRE_TIME_KEY, token.getExpireTime()).commit();
        }
    }

    @Override
    public void onDestroy() {
        // Checked first because getDownloadLooper would otherwise start a thread only to stop it.
        if (downloadThread != null) {
            getDownloadLooper().quit();
        }
    }

    @Override
    public void forwardIntent(ServiceComponent mediaService, Intent intent) {
        // do nothing
    }

    @Override
    public void handleIntent(Intent intent) {
        // do nothing
    }

    @Override
    public void handleCommand(Intent intent) {
        // do nothing
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    private int enqueueMessage(Message message) {
        final int index;
        // Id assignment and storage share one lock with pollMessage and cancelMessage, so
        // concurrent callers get distinct ids and a poll never sees a half-added entry.
        synchronized (this) {
            enqueueIndex++;
            index = enqueueIndex;
            pendingMessages.put(index, message);
        }
        final Handler h = getHandler();
        // Dropping any drain already waiting before posting a new one leaves a single drain
        // pending, so one poll follows however many requests were just queued.
        h.removeMessages(MSG_DRAIN);
        h.sendEmptyMessage(MSG_DRAIN);
        return index;
    }

    /**
     * Synchronized so that callers on different threads share one WorkHandler.
     */
    private synchronized Handler getHandler() {
        if (handler == null) {
            handler = new WorkHandler(service.getApiLooper());
        }
        return handler;
    }

    private synchronized Message pollMessage() {
        // Steps pollIndex up through the ids until it finds one still stored, removing it as it
        // goes, so cancelled ids are skipped. Example: ids 1, 2 and 3 queued with 2 cancelled give
        // 1 on the first poll and 3 on the next, leaving pollIndex at 3. Returns null when nothing
        // is queued.
        Message msg = null;
        while (msg == null && pendingMessages.size() > 0) {
            pollIndex++;
            msg = pendingMessages.get(pollIndex);
            pendingMessages.remove(pollIndex);
        }
        return msg;
    }

    private void increaseRetryCount(Message msg) {
        // Only raises a count that exists; a message without an entry is left without one.
        synchronized (retryLock) {
            Integer rc = retryCounts.get(msg.hashCode());
            if (rc != null) {
                retryCounts.put(msg.hashCode(), rc + 1);
                Log.i(TAG, "retryCount add msg=" + msg.hashCode() + " retryCount="
                        + (rc + 1));
            }
        }
    }

    private void initRetryCount(Message msg) {
        synchronized (retryLock) {
            retryCounts.put(msg.hashCode(), 0);
            Log.i(TAG, "add new Message retryCount msg=" + msg.hashCode());
        }
    }

    private void removeRetryCount(Message msg) {
        synchronized (retryLock) {
            retryCounts.remove(msg.hashCode());
            Log.i(TAG, "remove RetryCount msg=" + msg.hashCode());
        }
    }

    private Integer getRetryCount(Message msg) {
        synchronized (retryLock) {
            return retryCounts.get(msg.hashCode());
        }
    }

    private Result dispatchMessage(Message msg, boolean isRetry) {
        final Result result = new Result();
        // Only Messages created with a callback carry one; pushMessage passes none, so its outcome
        // is not reported.
        final ResultCallback resultCallback = (msg.obj != null && msg.obj instanceof ResultCallback) ? (ResultCallback) msg.obj
                : null;
        final SytarexApi api = service.getSytarexApi();
        try {
            synchronized (this) {
                // A request marked by cancelMessage after it was polled but before it started
                // fails here with InterruptedException, which the catch turns into an error result
                // for the callback.
                if (cancelledRequestId == pollIndex) {
                    throw new InterruptedException();
                }
                // pollIndex is the id of the message this run came from, which is how
                // cancelMessage can match a running request.
                activeRequestId = pollIndex;
            }
            switch (msg.what) {
                case MSG_AUDIO_SERVER:
                    loadAudioServer(msg.getData().getString(ROOM_NAME_KEY), api, result);
                    break;
                case MSG_TOURIST_LOGIN:
                    touristLogin();
                    break;
                case MSG_STANDBY_RELAY:
                    connectStandbyRelay();
                    break;
                case MSG_APP_TOKEN:
                    setAppToken(msg.getData().getString(APP_ID_KEY), api, result);
                    break;
                // Reads the same Bundle keys that createConference and createConferenceDetailed
                // write, so the three must stay in step.
                case MSG_CREATE_CONFERENCE: {
                    Bundle data = msg.getData();
                    String title = data.getString(TITLE_KEY);
                    String category = data.getString(CATEGORY_KEY);
                    String type = data.getString(TYPE_KEY);
                    String description = data.getString(DESCRIPTION_KEY);
                    String startTime = data.getString(START_TIME_KEY);
                    long duration = data.getLong(DURATION_KEY);
                    String password = data.getString(PASSWORD_KEY);
                    ArrayList<String> registerIds = data.getStringArrayList(PARTICIPANT_IDS_KEY);
                    ArrayList<ContactInfo> unregisteredUsers = (ArrayList<ContactInfo>) data.getSerializable(UNREGISTERED_USERS_KEY);
                    String speaker = data.getString(SPEAKER_KEY);
                    boolean isLookback = data.getBoolean(IS_LOOKBACK_KEY);
                    String imageName = data.getString(IMAGE_NAME_KEY);
                    createConferenceAndServer(title, category, type, description, startTime, duration,
                            password, result, registerIds, unregisteredUsers, speaker, isLookback, imageName,service.getSytarexApi());
                }
                break;
                case MSG_DEFAULT_APP_TOKEN:
                    loginWithAppId(OrbitManager.getAppId(), api, result);
                    break;

                case MSG_REGISTER:
                    registerWithServer(msg.getData().getString(PEER_KEY), msg.getData().getString(TOKEN_KEY));
                    break;
                case MSG_UNREGISTER:
                    unregisterWithServer(msg.getData().getString(PEER_KEY), msg.getData().getString(TOKEN_KEY));
                    break;
                case MSG_CONNECT_MEDIA:
                    connectMediaServerRelay();
                    break;
                // CATEGORY_KEY and ACCOUNT_KEY here carry the owner id and password stored by
                // createCustomConference.
                case MSG_CREATE_CUSTOM:
                    createCustomConferenceInternal(msg.getData().getString(CATEGORY_KEY), msg.getData().getString(ACCOUNT_KEY), result);
                    break;
                case MSG_CUSTOM_AUDIO:
                    loadAudioServerResult(msg.getData().getString(ROOM_NAME_KEY), result);
                    break;
                case MSG_REGISTER_CODE:
                    loadRegisterCode(msg.getData().getString(EXTRA_NUMBER_KEY), result);
                    break;
                case MSG_PUSH:
                    // The ppush argument travels under TYPE_KEY.
                    pushMessageToServer(msg.getData().getString(ACCESS_TOKEN_KEY), msg.getData().getStringArrayList(PEER_IDS_KEY), msg.getData().getString(PEER_TAG_KEY), msg.getData().getString(PAYLOAD_KEY), msg.getData().getString(TYPE_KEY));
                    break;
            }
            synchronized (this) {
                activeRequestId = -1;
            }
        } catch (Throwable tr) {
            // Cleared before any recovery; a retry sets it again through its own dispatch.
            synchronized (this) {
                activeRequestId = -1;
            }
            SytarexApplication.getInstance().getReporter().reportError(tr, SERVICE_TAG);
            if (tr instanceof SytarexException) {
                SytarexException apie = (SytarexException) tr;
                if (SdkFeatures.isAppMode()) {
                    // In app mode an expired authorization gets one automatic retry: with the
                    // count at 0 the service logs in again and dispatches the same message with
                    // the count raised to 1. That inner dispatch delivers the callback and removes
                    // the count, so this frame returns without calling it. A second expiry finds
                    // the count at 1 and falls through to an error result.
                    if (apie.isAutExpired()) {
                        try {
                            Integer retryCount = getRetryCount(msg);
                            if (retryCount != null && retryCount < 1) {
                                loginWithAppId(OrbitManager.getAppId(), api, null);
                                retryMessage(msg);
                                return result;
                            }
                        } catch (Exception e) {
                            retryMessage(msg);
                            return result;
                        }
                    }
                } else if (SdkFeatures.isTouristMode()) {
                    // In tourist mode nothing is retried: a broadcast limited to this package asks
                    // for a login, and the exception text is copied into the result.
                    if (apie.isAutExpired()) {
                        Intent intent = new Intent();
                        intent.setAction(ACTION_NEED_LOGIN);
                        intent.setPackage(service.getPackageName());
                        service.sendBroadcast(intent);
                    }
                    result.setMessage(tr.getMessage());
                }
            }
            Log.e(TAG, "Meet exception when handle action.", tr);
            result.setError(tr);
        }
        // Runs on success and failure alike, on the API looper thread.
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
        removeRetryCount(msg);
        return result;
    }

    /**
     * Tries a login refresh first. It falls back to an app-id token only if the refresh throws and
     * appId is non-empty. With an empty appId, a failed refresh is set as the result's error.
     */
    private void loginWithAppId(String appId, SytarexApi api, Result result) throws Exception {
        try {
            refreshLogin(result);
        } catch (Throwable tr) {
            if (!TextUtils.isEmpty(appId)) {
                setAppToken(appId, api, result);
            } else if (result != null) {
                result.setError(tr);
            }
        }
    }

    /**
     * Raises the count before dispatching so the nested run sees 1 and cannot retry again.
     */
    private void retryMessage(Message msg) {
        increaseRetryCount(msg);
        dispatchMessage(msg, false);
    }

    public int requestTouristLogin() {
        Message msg = getHandler().obtainMessage(MSG_TOURIST_LOGIN);
        return enqueueMessage(msg);
    }

    private void touristLogin() throws Exception {
        // Calls the API's tourist login with the service's client id; its return value is not used
        // and nothing is written to the Result.
        service.getSytarexApi().v1TouristLogin(service.getClientId());
    }

    private void connectStandbyRelay() throws Exception {
        // Only applies the standby relay; the Result stays empty, so a callback sees neither data
        // nor error on success.
        applyAudioServer(service.getSytarexApi().getMediaServer().data.standby_relay);
    }

    private void loadAudioServer(String roomName, SytarexApi api, Result result) throws Exception {
        GetAudioServerResult response = api.getAudioServer(roomName);
        // The relay is applied before the data is stored, so a failure in applyAudioServer leaves
        // the result without data and becomes an error.
        applyAudioServer(response.data.standby_relay);
        result.setSerializable(response.data);
    }

    @Override
    public int fetchAudioServer(String room, ResultCallback callback) {
        Message msg = getHandler().obtainMessage(MSG_AUDIO_SERVER, callback);
        msg.getData().putString(ROOM_NAME_KEY, room);
        return enqueueMessage(msg);
    }

    private void setAppToken(String appId, SytarexApi api, Result result) throws Exception {
        Token token = api.setAppToken(appId).data;
        // An empty API token in the response counts as failure: the error is set and the stored
        // token removed; otherwise "success" is set and the token saved. result is null when
        // called from the automatic retry path, hence the checks.
        if (TextUtils.isEmpty(token.getApiToken())) {
            if (result != null) {
                result.setError(new Throwable("appToken is null"));
            }
            saveToken(null);
        } else {
            if (result != null) {
                result.setMessage("success");
            }
            saveToken(token);
        }
    }

    @Override
    public int fetchStandbyRelay(ResultCallback callback) {
        Message msg = getHandler().obtainMessage(MSG_STANDBY_RELAY, callback);
        return enqueueMessage(msg);
    }

    @Override
    public int requestDefaultAppToken(ResultCallback callback) {
        Message msg = getHandler().obtainMessage(MSG_DEFAULT_APP_TOKEN, callback);
        return enqueueMessage(msg);
    }

    @Override
    public void clearSession() {
        // Clears all three copies of the token: the field, the preferences and the one the API
        // sends.
        token = null;
        saveToken(null);
        service.getSytarexApi().setToken("");
    }

    private void refreshLogin(Result result) throws Exception {
        // Stores the whole LoginResult in the result, then persists its data as the new token.
        LoginResult loginResult = service.getSytarexApi().refreshApi(service.getClientId());
        if (result != null) {
            result.setSerializable(loginResult);
        }
        saveToken(loginResult.data);
    }

    @Override
    public int createConference(String category, String type, ResultCallback callback) {
        Message msg = getHandler().obtainMessage(MSG_CREATE_CONFERENCE, callback);
        Bundle data = msg.getData();
        // A random UUID serves as the title, the start is now, the duration 0 and look-back on;
        // everything else is empty or null. The Bundle shape matches createConferenceDetailed so
        // dispatchMessage reads both the same way.
        data.putString(TITLE_KEY, UUID.randomUUID().toString());
        data.putString(DESCRIPTION_KEY, "");
        data.putString(CATEGORY_KEY, category);
        data.putString(START_TIME_KEY, SdkInfo.formatTime(System.currentTimeMillis()));
        data.putLong(DURATION_KEY, 0);
        data.putString(PASSWORD_KEY, null);
        data.putString(TYPE_KEY, type);
        data.putStringArrayList(PARTICIPANT_IDS_KEY, null);
        data.putSerializable(UNREGISTERED_USERS_KEY, null);
        data.putString(SPEAKER_KEY, null);
        data.putString(IMAGE_NAME_KEY, null);
        data.putBoolean(IS_LOOKBACK_KEY, true);
        return enqueueMessage(msg);
    }

    @Override
    public int createConferenceDetailed(String title, String descriptionString, String category, String type, String from, long duration, String password, ArrayList<String> registerIds, ArrayList<ContactInfo> unregisteredUsers, String speaker, boolean isLookback, String imageName, ResultCallback callback) {
        Message msg = getHandler().obtainMessage(MSG_CREATE_CONFERENCE, callback);
        Bundle data = msg.getData();
        data.putString(TITLE_KEY, title);
        data.putString(DESCRIPTION_KEY, descriptionString);
        data.putString(CATEGORY_KEY, category);
        data.putString(START_TIME_KEY, from);
        data.putLong(DURATION_KEY, duration);
        data.putString(PASSWORD_KEY, password);
        data.putString(TYPE_KEY, type);
        data.putStringArrayList(PARTICIPANT_IDS_KEY, registerIds);
        data.putSerializable(UNREGISTERED_USERS_KEY, unregisteredUsers);
        data.putString(SPEAKER_KEY, speaker);
        data.putString(IMAGE_NAME_KEY, imageName);
        data.putBoolean(IS_LOOKBACK_KEY, isLookback);
        return enqueueMessage(msg);
    }

    private void createConferenceAndServer(String title, String category, String type,
                                           String description, String startTime, long duration, String password, Result result,
                                           ArrayList<String> registerIds, ArrayList<ContactInfo> unregisteredUsers,
                                           String speaker, boolean isLookback, String imageName, SytarexApi api) throws Exception {
        // Duration arrives in milliseconds and is sent in whole seconds: 90,500 ms becomes 90. The
        // room is created first, then its audio server is fetched by the returned room name, and
        // both responses go into one CreateRoomServerResult.
        CreateRoomResult sytarexResult = api.createConference(title, category, type, startTime,
                duration / 1000, password, description ,imageName, null, registerIds,unregisteredUsers,speaker,isLookback
        );
        GetAudioServerResult itemResult = api.getAudioServer(sytarexResult.data.room_name);
        CreateRoomServerResult createConferenceResult = new CreateRoomServerResult();
        createConferenceResult.createRoomResult = sytarexResult;
        createConferenceResult.serverResult = itemResult;
        applyAudioServer(itemResult.data.standby_relay);
        result.setSerializable(createConferenceResult);
    }

    private int requestAppToken(String appId, ResultCallback callback) {
        Message msg = getHandler().obtainMessage(MSG_APP_TOKEN, callback);
        msg.getData().putString(APP_ID_KEY, appId);
        return enqueueMessage(msg);
    }

    @Override
    public synchronized boolean cancelMessage(int messageId) {
        // A request still queued is removed and its Message recycled, and only this case returns
        // true. A running request gets the API looper thread interrupted, which stops only calls
        // that react to interrupts. A request polled but not yet started is marked in
        // cancelledRequestId so dispatchMessage fails it on entry. Any other id changes nothing.
        final Message msg = pendingMessages.get(messageId);
        final boolean result = msg != null;
        if (result) {
            pendingMessages.remove(messageId);
            msg.recycle();
        } else if (messageId == activeRequestId) {
            try {
                getHandler().getLooper().getThread().interrupt();
            } catch (Throwable tr) {
            }
        } else if (messageId == pollIndex) {
            cancelledRequestId = messageId;
        }
        return result;
    }

    public Looper getDownloadLooper() {
        HandlerThread thread = downloadThread;
        // A dead thread is replaced. Thread.MAX_PRIORITY is 10, so the priority is 5. getLooper on
        // a HandlerThread waits until the new thread has prepared its looper.
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("DownloadFile");
            thread.setPriority(Thread.MAX_PRIORITY / 2);
            thread.start();
            downloadThread = thread;
        }
        return thread.getLooper();
    }

    /**
     * Hands the relay to the UDP checker, which tests whether it can be reached over UDP.
     */
    private void applyAudioServer(AudioServerInfo audioServer) {
        ((TurnServerListener) service.getSubService("udp_checker")).updateTurnServer(audioServer);
    }

    /**
     * Runs every queued request on the API looper. A drain takes one message from pendingMessages
     * and sends it to this handler; a request message runs through dispatchMessage and then posts
     * the next drain, so requests run one after another and the queue keeps moving after a
     * failure.
     */
    private class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DRAIN: {
                    final Message m = pollMessage();
                    if (m != null) {
                        sendMessage(m);
                    }
                }
                break;
                case MSG_AUDIO_SERVER:
                case MSG_TOURIST_LOGIN:
                case MSG_CREATE_CONFERENCE:
                case MSG_STANDBY_RELAY:
                case MSG_APP_TOKEN:
                case MSG_DEFAULT_APP_TOKEN:
                case MSG_REGISTER:
                case MSG_UNREGISTER:
                case MSG_CONNECT_MEDIA:
                case MSG_CREATE_CUSTOM:
                case MSG_CUSTOM_AUDIO:
                case MSG_REGISTER_CODE:
                case MSG_PUSH:
                    try {
                        // Each run starts with a count of 0, which dispatchMessage needs before it
                        // will retry.
                        initRetryCount(msg);
                        OrbitService.this.dispatchMessage(msg, false);
                    } catch (Exception e) {
                        Log.e(SERVICE_TAG, "Meet excrption", e);
                    }
                    // Posted after the run, even when it threw, so the next queued request is
                    // picked up.
                    removeMessages(MSG_DRAIN);
                    sendEmptyMessage(MSG_DRAIN);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public int registerPeer(String peer, String token, ResultCallback callback) {
        Message msg = getHandler().obtainMessage(MSG_REGISTER, callback);
        // The interface's second argument is kept under TOKEN_KEY and passed as the token to
        // appRegister.
        msg.getData().putString(TOKEN_KEY, token);
        msg.getData().putString(PEER_KEY, peer);
        return enqueueMessage(msg);
    }

    private void registerWithServer(String peer, String token) throws Exception {
        service.getCustomApi().appRegister(peer,token);
    }

    @Override
    public int unregisterPeer(String peer, String token, ResultCallback callback) {
        Message msg = getHandler().obtainMessage(MSG_UNREGISTER, callback);
        msg.getData().putString(TOKEN_KEY, token);
        msg.getData().putString(PEER_KEY, peer);
        return enqueueMessage(msg);
    }

    private void unregisterWithServer(String peer, String token) throws Exception {
        service.getCustomApi().appUnRegister(peer,token);
    }

    @Override
    public int pushMessage(String accessToken, ArrayList<String> peerIds, String peerTag, String payload, String ppush) {
        // No callback is attached, so dispatchMessage reports nothing for a push; the caller has
        // only the returned id.
        Message msg = getHandler().obtainMessage(MSG_PUSH);
        msg.getData().putString(ACCESS_TOKEN_KEY, accessToken);
        msg.getData().putStringArrayList(PEER_IDS_KEY,peerIds);
        msg.getData().putString(PEER_TAG_KEY,peerTag);
        msg.getData().putString(PAYLOAD_KEY,payload);
        msg.getData().putString(TYPE_KEY,ppush);
        return enqueueMessage(msg);
    }

    private void pushMessageToServer(String accessToken, ArrayList<String> peerIds, String peerTag, String payload, String ppush) throws Exception {
        service.getCustomApi().pushMsg(accessToken,peerIds,peerTag,payload,ppush);
    }

    @Override
    public int requestRegisterCode(String target, ResultCallback callback) {
        Message msg = getHandler().obtainMessage(MSG_REGISTER_CODE,callback);
        msg.getData().putString(EXTRA_NUMBER_KEY, target);
        return enqueueMessage(msg);
    }

    private void loadRegisterCode(String target, Result result) throws Exception{
        // The string returned by the custom API becomes the string result.
        result.setStringResult(service.getCustomApi().getRegisteCode(target));
    }

    @Override
    public int connectMediaServer(ResultCallback callback) {
        Message msg = getHandler().obtainMessage(MSG_CONNECT_MEDIA, callback);
        return enqueueMessage(msg);
    }

    private void connectMediaServerRelay() throws Exception {
        // Same steps as connectStandbyRelay under its own message code.
        applyAudioServer(service.getSytarexApi().getMediaServer().data.standby_relay);
    }

    @Override
    public int fetchCustomAudioServer(String roomName, ResultCallback callback) {
        Message msg = getHandler().obtainMessage(MSG_CUSTOM_AUDIO, callback);
        msg.getData().putString(ROOM_NAME_KEY, roomName);
        return enqueueMessage(msg);
    }

    private void loadAudioServerResult(String roomName, Result result) throws Exception{
        GetAudioServerResult response = service.getSytarexApi().getAudioServer(roomName);
        applyAudioServer(response.data.standby_relay);
        result.setSerializable(response.data);
    }

    @Override
    public int createCustomConference(String ownerId, String password, ResultCallback callback) {
        Message msg = getHandler().obtainMessage(MSG_CREATE_CUSTOM, callback);
        // The owner id and password travel under CATEGORY_KEY and ACCOUNT_KEY; dispatchMessage
        // reads them back from the same keys.
        msg.getData().putString(CATEGORY_KEY, ownerId);
        msg.getData().putString(ACCOUNT_KEY, password);
        return enqueueMessage(msg);
    }

    private void createCustomConferenceInternal(String ownerId, String password, Result result)throws Exception {

        // The room comes from the custom API and its audio server from the main API by the
        // returned name; the relay is applied before both responses are stored together.
        CustomCreateRoomResult sytarexResult = service.getCustomApi().createConference(ownerId,password);
        GetAudioServerResult itemResult = service.getSytarexApi().getAudioServer(sytarexResult.data.name);
        applyAudioServer(itemResult.data.standby_relay);
        CustomCreateRoomServerResult createRoomServerResult = new CustomCreateRoomServerResult();
        createRoomServerResult.createRoomResult = sytarexResult;
        createRoomServerResult.serverResult = itemResult;
        result.setSerializable(createRoomServerResult);
    }
}
