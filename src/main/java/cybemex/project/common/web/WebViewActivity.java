/*
 * Shows a web page inside the app and links it to native screens in both directions. Static start
 * helpers put the URL, plus an optional title colour or page type, into the Intent. onCreate reads
 * them, sets up the WebView and installs one of two clients: a chrome client with a file and
 * camera chooser for URLs containing "change_face", or a page client that tracks loading and
 * errors. It also exposes a JavaScript object named "WereWolf" and loads the URL with headers from
 * the global decorator. Native results go back to the page as javascript: URLs built with
 * escapeJs, and finish and onDestroy both end in releaseResources, which the destroyed flag limits
 * to one run.
 */
package cybemex.project.common.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.sytarex.support.JsonUtils;

import com.alibaba.fastjson.JSONObject;
import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.R;
import com.datasource.GlobalUserState;
import com.norvenex.transport.GlobalDecorateManager;
import com.norvenex.transport.AppParams;
import com.norvenex.transport.ApiPaths;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cybemex.project.common.activity.LaunchActivity;
import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.activity.SafeActivity;
import cybemex.project.common.dialog.BoxAwardDialog;
import cybemex.project.common.dialog.UserDetailDialog;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.event.ShareWeChatEvent;
import cybemex.project.common.event.WebViewEvent;
import cybemex.project.common.model.AwardInfo;
import cybemex.project.common.model.EnterRoomPayload;
import cybemex.project.common.model.FortuneResult;
import cybemex.project.common.pay.PayActivity;
import cybemex.project.common.union.UnifiedBridge;
import cybemex.project.common.union.UnifiedBridgeJSEvent;
import cybemex.project.common.utils.ImageFilePath;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.TitleView;
import cybemex.project.common.view.WereWolfWebView;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;

public class WebViewActivity extends SafeActivity implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "WebViewActivity";

    /**
     * Intent extra keys shared by the start helpers and onCreate; isTrustedUrl reads the URL extra
     * again to compare hosts.
     */
    public static final String EXTRA_LOAD_URL = "LOAD_URL";
    public static final String EXTRA_TITLE_COLOR = "TITLE_COLOR";
    public static final String EXTRA_LOAD_PAGE_TYPE = "LOAD_PAGE_TYPE";

    private WereWolfWebView webView;
    private View loadingView;
    private TitleView titleView;
    private View titleContainer;
    private LinearLayout bannerContainer;

    /**
     * Set true by reloadPage and onPageStarted and false in onPageFinished; the title reload
     * button and the error view click do nothing while it is true, so repeated taps start only one
     * reload.
     */
    private boolean pageLoading = false;

    /**
     * Mirrors the swipe spinner state; always changed through setRefreshing so the field and the
     * layout stay in step.
     */
    private boolean refreshing = false;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by onReceivedError through showError and cleared by hideError and reloadPage;
     * onPageFinished reads it to pick between the page title and the error title.
     */
    private boolean hasError; //是否有网络请求错误

    /**
     * finish and onDestroy both call releaseResources, so this flag makes the second call return
     * at once instead of touching a WebView that is already destroyed.
     */
    private boolean destroyed = false;

    private View errorView;
    private boolean finishOnBack = true;//true 回退是finish否则WebView goback
    /**
     * Holds the most recent dialog built by showSuccessDialog or fortuneResult; each call replaces
     * the reference with a new dialog.
     */
    private BoxAwardDialog awardDialog;

    /**
     * Called with true by onRefresh and with false by onPageFinished, keeping the field and the
     * visible spinner in agreement.
     */
    private void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * titleColor must be a string Color.parseColor accepts, such as "#FF3366"; otherwise onCreate
     * catches the exception and keeps the default title and status bar colours.
     */
    public static void startWithUrlAndColor(Context mContext, String url, String titleColor) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra(EXTRA_LOAD_URL, url);
        intent.putExtra(EXTRA_TITLE_COLOR, titleColor);
        mContext.startActivity(intent);
    }

    public static void startWithUrl(Context mContext, String url) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra(EXTRA_LOAD_URL, url);
        mContext.startActivity(intent);
    }

    /**
     * Stores the page type extra next to the URL; onCreate reads only the URL and title colour to
     * decide what to show.
     */
    public static void startWithPageType(Context mContext, String url, String pageType) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra(EXTRA_LOAD_URL, url);
        intent.putExtra(EXTRA_LOAD_PAGE_TYPE, pageType);
        mContext.startActivity(intent);
    }

    /**
     * Builds the URL by plain concatenation of the base URL, "/recharge?access_token=", the
     * current token and the shared parameter suffix, so the token is sent in the query string of
     * the page load.
     */
    public static void startRecharge(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_LOAD_URL, ApiPaths.getBaseUrl() + "/recharge?access_token=" + GlobalUserState.getGlobalState().getToken() + AppParams.buildParamSuffix());
        context.startActivity(intent);
    }

    /**
     * Unlike startRecharge, no token or parameter suffix is appended; only the base URL plus
     * "/family_grade" is loaded.
     */
    public static void startFamilyGrade(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_LOAD_URL, ApiPaths.getBaseUrl() + "/family_grade");
        context.startActivity(intent);
    }

    /**
     * Wires the error view on first use before showing it, so callers need no setup step.
     */
    protected void showError() {
        hasError = true;
        initErrorView();
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideError() {
        hasError = false;
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the view up only once; the click handler it installs reloads only when no load is
     * already in progress.
     */
    protected void initErrorView() {
        if (errorView == null) {
            errorView = findViewById(R.id.webview_error);
            errorView.setOnClickListener((v) -> {
                if (!pageLoading) {
                    reloadPage();
                }
            });
        }
    }

    /**
     * Clears the error flag so the next onPageFinished treats the load as clean unless
     * onReceivedError fires again, and marks loading before reload so a second tap is ignored.
     */
    public void reloadPage() {
        if (hasError) {
            hasError = false;
        }
        this.pageLoading = true;
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Needed for onShareWeChat to receive events; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        // Created here because chromeClient's onShowFileChooser uses it, which can only happen
        // after the page has loaded.
        permissions = new RxPermissions(this);
        Utils.setWindowStatusBarColor(this, R.color.personal_info_back_color);
        webView = (WereWolfWebView) findViewById(R.id.webview);
        titleView = (TitleView) findViewById(R.id.titleView);
        titleContainer = titleView.findViewById(R.id.title_view_container);
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.webview_refresh);
        refreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled, so onRefresh runs only if something enables the layout
        // later.
        refreshLayout.setEnabled(false);
        int rightResId = R.drawable.ic_action_name;
        titleView.initRight(rightResId, view -> {
            if (!pageLoading) {
                reloadPage();
            }
        });
        String titleColor = getIntent().getStringExtra(EXTRA_TITLE_COLOR);
        // parseColor throws on a malformed string before any view changes, so a bad colour leaves
        // the title and status bar as they were; the status bar colour needs API 21 and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect.
        try {
            if (!TextUtils.isEmpty(titleColor)) {
                titleContainer.setBackgroundColor(Color.parseColor(titleColor));
                if (Build.VERSION.SDK_INT >= 21) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.parseColor(titleColor));
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception i) {
                i.printStackTrace();
            }
        }
        loadingView = findViewById(R.id.webview_loading);
        // Returning true consumes every touch, so taps on the loading overlay never reach the
        // views beneath it.
        loadingView.setOnTouchListener((v, event) -> true);
        titleView.setActionBack(view -> {
            handleBack();
        });
        webView.setDrawingCacheEnabled(true);
        // JavaScript and DOM storage are turned on for pages that call the WereWolf bridge; the
        // app cache is placed in the app's own cache directory.
        WebSettings webSettings = webView.getSettings();
        webSettings.getUserAgentString();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above this lets an HTTPS page load HTTP subresources without blocking
            // them.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        String loadUrl = getIntent().getStringExtra(EXTRA_LOAD_URL);
        // Only one client is installed here: "change_face" pages get the file chooser, progress
        // bar and title updates, while every other page gets load tracking, the error view and URL
        // routing through WebPageClient.
        if (!TextUtils.isEmpty(loadUrl) && loadUrl.contains("change_face")) {
            webView.setWebChromeClient(chromeClient);
        } else {
            webView.addWebViewClient(new WebPageClient());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Allows the page to be inspected with remote debugging tools on KitKat and above.
            WereWolfWebView.setWebContentsDebuggingEnabled(true);
        }
        // The WebView calls these methods on a background thread, so each one posts its body
        // through runOnUiThreadSafely before it touches views or starts activities.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void updateTitleColor(String color) {
                runOnUiThreadSafely(() -> {
                    try {
                        titleContainer.setBackgroundColor(Color.parseColor(color));
                        if (Build.VERSION.SDK_INT >= 21) {
                            Window window = getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(Color.parseColor(color));
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception i) {
                            i.printStackTrace();
                        }
                    }
                });
            }

            @JavascriptInterface
            public void setAd(boolean opened) {
            }

            @JavascriptInterface
            public void finishWhenGoBack() {  //finish when go back
                runOnUiThreadSafely(() -> {
                    finishOnBack = true;
                });
            }

            @JavascriptInterface
            public void buy(String commodity) {
                runOnUiThreadSafely(() -> {
                    Logger.debug(TAG, "buy: " + commodity);
                    PayActivity.start(WebViewActivity.this, commodity);
                });
            }

            @JavascriptInterface
            public void enterRoomWithFrom(String roomId, String gameType, String password, String from) {
                runOnUiThreadSafely(() -> {
                    Logger.debug(TAG, "enterRoom roomId=" + roomId + " roomType =" + gameType + " roomPassword=" + password + ",from=" + from);
                    EnterRoomPayload payLoad = new EnterRoomPayload();
                    payLoad.from = TextUtils.isEmpty(from) ? "" : from;
                    payLoad.password = password;
                    payLoad.gameType = gameType;
                    payLoad.roomId = roomId;
                    payLoad.userName = GlobalUserState.getGlobalState().getUserName();
                    payLoad.userId = GlobalUserState.getGlobalState().getUserId();
                    payLoad.userSex = GlobalUserState.getGlobalState().getUserSex();
                    payLoad.avatar = GlobalUserState.getGlobalState().getUserIcon();
                    payLoad.exp = GlobalUserState.getGlobalState().getUserExp();
                    payLoad.token = GlobalUserState.getGlobalState().getToken();
                    LaunchActivity.launch(WebViewActivity.this, "TYPE_EVENT_ROOM_FROM_CHAT", payLoad);
                });
            }

            @JavascriptInterface
            public void enterRoom(String roomId, String gameType, String password) {
                runOnUiThreadSafely(() -> {
                    Logger.debug(TAG, "enterRoom roomId=" + roomId + " roomType =" + gameType + " roomPassword=" + password);
                    EnterRoomPayload payLoad = new EnterRoomPayload();
                    payLoad.from = "export";
                    payLoad.password = password;
                    payLoad.gameType = gameType;
                    payLoad.roomId = roomId;
                    payLoad.userName = GlobalUserState.getGlobalState().getUserName();
                    payLoad.userId = GlobalUserState.getGlobalState().getUserId();
                    payLoad.userSex = GlobalUserState.getGlobalState().getUserSex();
                    payLoad.avatar = GlobalUserState.getGlobalState().getUserIcon();
                    payLoad.exp = GlobalUserState.getGlobalState().getUserExp();
                    payLoad.token = GlobalUserState.getGlobalState().getToken();
                    LaunchActivity.launch(WebViewActivity.this, "TYPE_EVENT_ROOM_FROM_CHAT", payLoad);
                });
            }

            @JavascriptInterface
            public void showSuccessDialog(String data) {
                runOnUiThreadSafely(() -> {
                    Logger.debug(TAG, "data:" + data);
                    List<AwardInfo> list = JSONObject.parseArray(data, AwardInfo.class);
                    awardDialog = new BoxAwardDialog(WebViewActivity.this, false, (ArrayList<AwardInfo>) list);
                    awardDialog.showBoxAwardDialog();
                });
            }

            @JavascriptInterface
            public void fortuneResult(String data) {
                runOnUiThreadSafely(() -> {
                    Logger.debug(TAG, "fortuneResult:" + data);
                    FortuneResult fortuneResult = JsonUtils.getGson().fromJson(data, FortuneResult.class);
                    awardDialog = new BoxAwardDialog(WebViewActivity.this, false, fortuneResult);
                    awardDialog.showBoxAwardDialog();
                });
            }

            @JavascriptInterface
            public void showUserInfo(String userId) {
                runOnUiThreadSafely(() -> {
                    Logger.debug(TAG, "userId" + userId);
                    if (!TextUtils.isEmpty(userId)) {
                        PersonalInfoActivity.Launch(WebViewActivity.this, userId, true);
                    }
                });
            }

            @JavascriptInterface
            public void sendJSCommend(String data) {
                runOnUiThreadSafely(() -> {
                    Logger.debug(TAG, "sendJSCommend json =" + data);
                    UnifiedBridge.EmitReceive(data);
                });
            }
        }, "WereWolf");
        getIntent().getStringExtra(EXTRA_LOAD_PAGE_TYPE);
        // Starts with an empty map that the global decorator fills if one is set; these headers go
        // only with this first load, because loadUrl(url) in shouldOverrideUrlLoading passes none.
        Map<String, String> headers = new HashMap<>();
        if (GlobalDecorateManager.INSTANCE.getHeaderDecorate() != null) {
            GlobalDecorateManager.INSTANCE.getHeaderDecorate().decorate(headers);
        }
        Logger.debug(TAG, "loadUrl = " + loadUrl + "\n" + headers);
        webView.loadUrl(loadUrl, headers);
        // Both registrations are undone in releaseResources through RxHelper and
        // UnifiedBridge.UnRegisterHandler.
        registerEventListeners();
        registerBridgeHandler();
    }

    /**
     * Handles the "game_record_user_info" command by reading user_id from its params (optString
     * gives "" when the key is missing) and opening a UserDetailDialog for that user.
     */
    private void registerBridgeHandler() {
        UnifiedBridge.RegisterHandler(this, "game_record_user_info", (model) -> {
                    Log.i(TAG, "initHandler: " + model);
                    final String userId = model.getModel().params.optString("user_id");
                    new UserDetailDialog(WebViewActivity.this, false, userId, -1, false).show();
                },
                false);
    }

    @Override
    protected void onActivityWindowInitFinish() {

    }

    /**
     * Subscribes to two event types tied to this activity: pay results are forwarded to the page's
     * payCallBack, and bridge replies to its sendNativeCommend.
     */
    private void registerEventListeners() {
        RxHelper.create(WebViewActivity.this, WebViewEvent.WebViewPayResultEvent.class).setCallback(event -> {
            runOnUiThreadSafely(() -> {
                callPayResult(event.getCode(), event.getMessage());
            });
        }).execute();
        RxHelper.create(WebViewActivity.this, UnifiedBridgeJSEvent.class).setCallback(event -> {
            runOnUiThreadSafely(() -> {
                sendNativeCommand(event.getCommend());
            });
        }).execute();
    }

    /**
     * The code is numeric and inserted as is, while the message is escaped; for code 0 and message
     * it's ok the page runs payCallBack('0','it\'s ok').
     */
    private void callPayResult(int code, String message) {
        if (webView != null) {
            webView.loadUrl("javascript: payCallBack('" + code + "','" + escapeJs(message) + "')");
        }
    }

    /**
     * A null command makes escapeJs return null, and string concatenation then turns it into the
     * text 'null' in the call.
     */
    private void sendNativeCommand(String commend) {
        if (webView != null) {
            webView.loadUrl("javascript:sendNativeCommend('" + escapeJs(commend) + "')");
        }
    }

    /**
     * Returns true only when the URL's host matches, ignoring case, the host of the base URL or of
     * the launch URL; a URL with no host, such as "tel:123", returns false and is handed to
     * another app.
     */
    private boolean isTrustedUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        String loadUrl = getIntent().getStringExtra(EXTRA_LOAD_URL);
        return host.equalsIgnoreCase(Uri.parse(ApiPaths.getBaseUrl()).getHost())
                || (loadUrl != null && host.equalsIgnoreCase(Uri.parse(loadUrl).getHost()));
    }

    // Escapes a value so it stays inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are replaced first; if quotes were escaped first, the backslashes added for
        // them would be doubled afterwards and the quote would end the literal again.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


    /**
     * Swipe callback; the spinner is cleared only in onPageFinished, which runs only when
     * WebPageClient is installed.
     */
    @Override
    public void onRefresh() {
        setRefreshing(true);
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Releases the WebView as soon as the activity finishes instead of waiting for onDestroy, so
     * the page stops and the room leave is reported right away.
     */
    @Override
    public void finish() {
        super.finish();
        releaseResources();
    }

    @Override
    protected void onDestroy() {
        // releaseResources has usually run already from finish; the destroyed flag turns this
        // second call into a no-op.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        releaseResources();
    }

    /**
     * Clears views and history, pauses and destroys the WebView, then sets the field to null so
     * later callbacks that check webView for null skip their work.
     */
    private void releaseResources() {
        if (destroyed) {
            return;
        }
        // Any exception is only logged, and destroyed is still set after the catch, so cleanup is
        // never tried a second time.
        try {
            refreshLayout.removeAllViews();
            if (webView != null) {
                webView.removeAllViews();
                webView.clearHistory();
                webView.onPause();
                webView.destroyDrawingCache();
                webView.destroy();
                webView = null;
            }
            RxHelper.register(this);
            UnifiedBridge.UnRegisterHandler(this);
            // Reports that the user has left the room context whenever this page is released.
            RoomSocketEngineHelper.userLeaveFromWeb();
            Logger.debug(TAG, "onDestroy: GameHelper.userLeaveFromWeb();");
        } catch (Exception e) {
            e.printStackTrace();
        }
        destroyed = true;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * When finishOnBack is false it steps back through page history and hides the banner, and
     * finishes once there is no history left; with a null WebView in that mode nothing happens.
     */
    private void handleBack() {
        if (finishOnBack) {
            finish();
        } else if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                if (bannerContainer.getVisibility() == View.VISIBLE) {
                    bannerContainer.setVisibility(View.GONE);
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Created in onCreate and used by onShowFileChooser to ask for storage and then camera access.
     */
    private RxPermissions permissions;

    /**
     * uploadCallbackArray comes from onShowFileChooser and is answered under REQUEST_CAMERA;
     * uploadCallback comes from the openFileChooser overloads and is answered under REQUEST_FILE.
     * Each is set to null once answered, so each request gets exactly one reply.
     */
    private ValueCallback<Uri[]> uploadCallbackArray;
    private ValueCallback<Uri> uploadCallback;
    /**
     * Set to an absolute path by createImageFile and then given a "file:" prefix in
     * onShowFileChooser, so Uri.parse yields a file URI when the camera returns no intent.
     */
    private String cameraPhotoPath;

    /**
     * REQUEST_CAMERA is used for the combined camera and gallery chooser, so a gallery pick also
     * comes back under this code.
     */
    public static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_FILE = 2;

    @SuppressLint("SdCardPath")
    private File createImageFile() {
        File tempDir = new File(android.os.Environment.getExternalStorageDirectory() + "/");
        File imageFile = new File(tempDir, "tmp.png");
        cameraPhotoPath = imageFile.getAbsolutePath();
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageFile;
    }

    private WebChromeClient chromeClient = new WebChromeClient() {
        // None of the three openFileChooser overloads carries @Override; each stores the
        // single-Uri callback and opens an image picker whose result is handled under
        // REQUEST_FILE.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.d(TAG, "openFileChooser1");
            uploadCallback = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_FILE);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            Log.d(TAG, "openFileChooser2");
            uploadCallback = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_FILE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d(TAG, "openFileChooser3");
            uploadCallback = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_FILE);
        }

        // Asks for storage and then camera access one after the other; returning true at once
        // means this activity must call filePathCallback later, which it does with null when
        // either permission is refused.
        @Override
        public boolean onShowFileChooser(WebView view,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            Log.d(TAG, "onShowFileChooser");
            permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(granted -> {
                        if (granted) {
                            permissions.request(Manifest.permission.CAMERA)
                                    .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(cameraGranted -> {
                                        if (cameraGranted) {
                                            try {
                                                // A still-pending earlier callback is answered with
                                                // null before being replaced, so the earlier request
                                                // does not wait forever.
                                                if (uploadCallbackArray != null) {
                                                    uploadCallbackArray.onReceiveValue(null);
                                                }
                                                uploadCallbackArray = filePathCallback;

                                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                // The camera option is offered only when some app
                                                // can handle image capture, and it is dropped when
                                                // no output file could be created.
                                                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                                                    File photoFile = null;
                                                    try {
                                                        photoFile = createImageFile();
                                                        takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                                                    } catch (Exception ex) {
                                                        Log.e("WebViewSetting", "Unable to create Image File", ex);
                                                    }

                                                    if (photoFile != null) {
                                                        cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                                                        System.out.println(cameraPhotoPath);
                                                    } else {
                                                        takePictureIntent = null;
                                                    }
                                                }

                                                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                                contentSelectionIntent.setType("image/*");

                                                // The camera intent is added as an extra choice
                                                // beside the gallery picker; with an empty array the
                                                // chooser shows only gallery apps.
                                                Intent intentArray[];
                                                if (takePictureIntent != null) {
                                                    intentArray = new Intent[]{takePictureIntent};
                                                    System.out.println(takePictureIntent);
                                                } else {
                                                    intentArray = new Intent[0];
                                                }

                                                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                                                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                                                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                                                startActivityForResult(chooserIntent, REQUEST_CAMERA);
                                            } catch (Exception e) {
                                                Logger.error(TAG, "onShowFileChooser error: " + e.getMessage());
                                            }
                                        } else {
                                            filePathCallback.onReceiveValue(null);
                                            runOnUiThreadSafely(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_permission_camera_error)));
                                        }
                                    });
                        } else {
                            filePathCallback.onReceiveValue(null);
                            ToastUtils.showLong(R.string.permission_read_store_error);
                        }
                    });
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress >= 100) {
                webView.progressbar.setVisibility(View.GONE);
            } else {
                if (webView.progressbar.getVisibility() == View.GONE)
                    webView.progressbar.setVisibility(View.VISIBLE);
                webView.progressbar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setTitle(webView.getTitle());
        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult");
        try {
            if (requestCode == REQUEST_FILE) {
                if (null == uploadCallback) return;
                Uri result = null;
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                if (result != null) {
                    String path = ImageFilePath.getPath(this, result);
                    if (!TextUtils.isEmpty(path)) {
                        result = Uri.parse("file:///" + path);
                    }
                }
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            } else if (requestCode == REQUEST_CAMERA && uploadCallbackArray != null) {
                Uri[] results = null;
                if (resultCode == RESULT_OK) {
                    if (intent == null) {
                        if (cameraPhotoPath != null) {
                            Logger.error("camera_photo_path", cameraPhotoPath);
                            results = new Uri[]{Uri.parse(cameraPhotoPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        Logger.error("camera_dataString", dataString);
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
                uploadCallbackArray.onReceiveValue(results);
                uploadCallbackArray = null;
            } else {
                // Other request codes go to the base class; any exception in this method is only
                // logged.
                super.onActivityResult(requestCode, resultCode, intent);
            }
        } catch (Exception e) {
            Logger.error(TAG, "onActivityResult error: " + e.getMessage());
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareWeChat(ShareWeChatEvent event) {
        webView.loadUrl("javascript:sendNativeCommend({ action: \"ACTION_SHARE_H5\" })");
    }

    /**
     * Tracks load and error state for the title and error view, and decides how each link the page
     * follows is opened.
     */
    private class WebPageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug(TAG, "onPageStarted: ");
            pageLoading = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug(TAG, "onPageFinished: ");
            runOnUiThreadSafely(() -> {
                pageLoading = false;
                if (hasError) {
                    titleView.setTitle(MessageUtils.getString(R.string.webview_error_title));
                } else {
                    if (!Utils.isURL(view.getTitle())) {
                        titleView.setTitle(view.getTitle());
                    }
                    hideError();
                }
                setRefreshing(false);
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug(TAG, "shouldOverrideUrlLoading: ");
            runOnUiThreadSafely(() -> {
                Logger.debug(TAG, "shouldOverrideUrlLoading: " + url);
                if (!isTrustedUrl(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Logger.error(TAG, "open url error: " + e.getMessage());
                    }
                    return;
                }
                if (webView != null) {
                    webView.loadUrl(url);
                }
            });
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.debug(TAG, "onReceivedError: " + errorCode);
            runOnUiThreadSafely(() -> {
                hasError = true;
                if (hasError) {
                    showError();
                } else {
                    hideError();
                }
            });
        }
    }
}
