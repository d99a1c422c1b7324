/*
 * Hosts a web mini game in a WebView and relays messages in both directions between the page's
 * JavaScript and the native MiniGameContext. The constructor registers with the context,
 * configures the WebView, exposes the bridge object as "Game", handles link navigation and
 * subscribes to audio server events. Traffic toward the page (server messages, start commands,
 * audio connect and disconnect) goes through postJSDirectlyCommend, which posts through the
 * context and calls the page's postJSDirectlyCommend function. The page calls
 * Game.postNativeDirectlyCommend. Those events are handled on the context's thread: they reach
 * context hooks or the audio engine, or are forwarded with sendMessage. destroy tears down the
 * WebView and nulls the fields, so later posts and bridge calls do nothing.
 */
package cybemex.project.minigame.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sytarex.sdk.model.User;
import cn.sytarex.support.JsonUtils;

import com.garteria.Logger;
import com.garteria.RxHelper;
import com.R;
import com.common.lifecycle.Destroyable;
import com.datasource.GlobalUserState;
import com.norvenex.transport.GlobalDecorateManager;

import java.util.HashMap;
import java.util.Map;

import cybemex.project.common.engine.OrbitEngineManager;
import cybemex.project.common.event.ServerEvent;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.minigame.MiniGameContext;
import cybemex.project.minigame.MiniGameListener;
import cybemex.project.minigame.model.MiniGameGameOverServer;
import cybemex.project.minigame.model.MiniGameReadyServer;

import org.json.JSONObject;

public class MiniGameView extends MiniGameListener implements Destroyable {

    private static final String TAG = "MiniGameView";

    /**
     * Container that show and gone toggle, and that destroy empties.
     */
    private ViewGroup mRoot;
    private WebView mWebView;
    private MiniGameContext mMiniGameContext;
    /**
     * Set by load. While null, isGameSite returns false, so every navigation is sent to an
     * external app.
     */
    private String mGameUrl;

    public MiniGameView(MiniGameContext context) {
        mMiniGameContext = context;
        // Registers this listener with the context; destroy unregisters it.
        mMiniGameContext.registerProcess(this);
        mRoot = (ViewGroup) mMiniGameContext.getRootView().findViewById(R.id.id_amusement_game);
        mWebView = (WebView) mMiniGameContext.getRootView().findViewById(R.id.id_amusement_webview);
        mWebView.setDrawingCacheEnabled(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.getUserAgentString();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);               // 设置JAVA SCRIPT
        webSettings.setPluginState(WebSettings.PluginState.ON);        // 设置插件状态
        webSettings.setBlockNetworkImage(false);              // 其他网络图片显示可用
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The page reaches the bridge as window.Game and calls
        // Game.postNativeDirectlyCommend(event, data).
        mWebView.addJavascriptInterface(JSBridge, "Game");
        //开启file协议
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebView.setBackgroundColor(0);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Logger.d(TAG, "shouldInterceptRequest: " + request.getUrl());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            //在WebView中而不是默认浏览器中显示页面
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Always returns true, so the WebView never navigates by itself. Same-site URLs
                // are reloaded through a posted loadUrl without load's extra headers. Other URLs
                // go to an ACTION_VIEW intent, and a failure such as no handling app is only
                // logged.
                if (!isGameSite(url)) {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Logger.error(TAG, "open url error: " + e.getMessage());
                    }
                } else if (mMiniGameContext != null) {
                    mMiniGameContext.post(() -> {
                        // Checked again inside the post because destroy nulls mWebView before the
                        // posted task may run.
                        if (mWebView != null) {
                            mWebView.loadUrl(url);
                        }
                    });
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Runs for a failed request of any resource, not only the page itself, and reports
                // the loading error string to the context.
                mMiniGameContext.loadUrlError(MessageUtils.getString(R.string.mini_game_resource_loading_error));
            }
        });
        initListener();
    }

    /**
     * Audio event action 0 sends orbit_disconnect to the page, action 1 sends orbit_connect, and
     * any other action is ignored.
     */
    private void initListener() {
        RxHelper.create(this, ServerEvent.AudioServerEvent.class).setCallback((event -> {
            if (mMiniGameContext != null) {
                mMiniGameContext.post(() -> {
                    switch (event.getAction()) {
                        case 0: {
                            postJSDirectlyCommend("orbit_disconnect", "{}");
                        }
                        break;
                        case 1: {
                            postJSDirectlyCommend("orbit_connect", "{}");
                        }
                        break;
                        default:
                            break;
                    }
                });
            }
        })).execute();
    }

    @Override
    public boolean onMiniGameMatched() {
        return super.onMiniGameMatched();
    }

    @Override
    public boolean onServerMessage(String event, String data) {
        // ready_server is parsed only to log when it concerns the current user. Malformed data is
        // caught, and the event is still forwarded.
        if (TextUtils.equals(event, "ready_server")) {
            try {
                MiniGameReadyServer readyServer = JsonUtils.getGson().fromJson(data, MiniGameReadyServer.class);
                if (TextUtils.equals(GlobalUserState.getGlobalState().getUserId(), readyServer.user_id)) {
                    Logger.d(TAG, "myself is ready");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every server event reaches the page unchanged, whatever its type.
        postJSDirectlyCommend(event, data);
        return false;
    }

    @Override
    public boolean onMiniGameStart(String command, String params) {
        // The start command and its params are passed to the page as the event and data.
        postJSDirectlyCommend(command, params);
        return false;
    }

    // Only pages of the game page's own site (scheme and host) load here, next to the bridge;
    // any other page opens in the browser.
    private boolean isGameSite(String url) {
        if (mGameUrl == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri game = Uri.parse(mGameUrl);
        return TextUtils.equals(uri.getScheme(), game.getScheme())
                && TextUtils.equals(uri.getAuthority(), game.getAuthority());
    }

    /**
     * Records the undecorated URL before decoration, so isGameSite compares against the original
     * scheme and host. Decorated headers apply only to this first load.
     */
    public void load(String url) {
        mGameUrl = url;
        Map<String, String> header = new HashMap<>();
        if (GlobalDecorateManager.INSTANCE.getHeaderDecorate() != null) {
            GlobalDecorateManager.INSTANCE.getHeaderDecorate().addHeaders(header);
            Logger.d(TAG, "mini game view header : " + header);
            // With a header decorator the URL may be rewritten and the headers are sent; without
            // one the plain URL loads.
            url = GlobalDecorateManager.INSTANCE.getHeaderDecorate().decorateUrl(url);
            Logger.d(TAG, "mini game view url " + url);
            mWebView.loadUrl(url, header);
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Exceptions from reload are swallowed, and nothing happens after destroy has nulled the
     * WebView.
     */
    public void reload() {
        try {
            if (null != mWebView) {
                mWebView.reload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        mRoot.setVisibility(View.VISIBLE);
    }

    public void gone() {
        mRoot.setVisibility(View.GONE);
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, not the UI thread. Each call
     * is therefore posted through the context before it touches native state.
     */
    private Object JSBridge = new Object() {
        // 与js交互
        // 从Web页面与应用进行交互，和JS进行交互，可以调用java层的代码
        @JavascriptInterface
        public void postNativeDirectlyCommend(String event, String data) {
            Logger.d(TAG, "postNativeDirectlyCommend: [" + event + "]," + data);
            if (mMiniGameContext != null) {
                mMiniGameContext.post(() -> {
                    try {
                        // Events not matched by name in the chain below fall through to
                        // sendMessage, so the page can send custom events to the context.
                        if (TextUtils.equals(event, "native_destroy")) {
                            if (mMiniGameContext != null) {
                                try {
                                    JSONObject json = new JSONObject(data);
                                    // optString yields "" when "reason" is absent, and data that
                                    // isn't JSON also leads to forceDestroy("").
                                    mMiniGameContext.forceDestroy(json.optString("reason"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mMiniGameContext.forceDestroy("");
                                }
                            }
                        } else if (TextUtils.equals(event, "enter_init")) {
                            try {
                                // Only the again flag is read from the payload, and a parse
                                // failure leaves the flag unchanged.
                                MiniGameGameOverServer mess = JsonUtils.getGson().fromJson(data, MiniGameGameOverServer.class);
                                if (mMiniGameContext != null) {
                                    mMiniGameContext.setAgainAble(mess.again);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (TextUtils.equals(event, "start_game_server")) {
                            if (mMiniGameContext != null) {
                                mMiniGameContext.startGameReady();
                            }
                        } else if (TextUtils.equals(event, "dom_show")) {
                            if (mMiniGameContext != null) {
                                mMiniGameContext.forceIntoGame();
                            }
                        } else if (TextUtils.equals(event, "game_over_server")) {
                            if (mMiniGameContext != null) {
                                // The raw game-over data string is handed to the context unparsed.
                                mMiniGameContext.gameOverReady(data);
                            }
                        } else if (TextUtils.equals(event, "dom_init")) {
                            if (mMiniGameContext != null) {
                                mMiniGameContext.loadUrlFinish();
                            }
                        } else if (TextUtils.equals(event, "orbit_close_record")) {
                            OrbitEngineManager.INSTANCE.closeRecord();
                        } else if (TextUtils.equals(event, "orbit_close_speaker")) {
                            OrbitEngineManager.INSTANCE.closeSpeaker();
                        } else if (TextUtils.equals(event, "orbit_open_record")) {
                            OrbitEngineManager.INSTANCE.openRecord();
                        } else if (TextUtils.equals(event, "orbit_open_speaker")) {
                            OrbitEngineManager.INSTANCE.openSpeaker();
                        } else if (TextUtils.equals(event, "orbit_exit")) {
                            orbitExit();
                        } else if (TextUtils.equals(event, "orbit_enter")) {
                            orbitEnter();
                        } else {
                            if (mMiniGameContext != null) {
                                mMiniGameContext.sendMessage(event, data);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

        }
    };

    /**
     * Safe to call from any thread since it posts through the context; calls made after destroy
     * are dropped.
     */
    public void postJSDirectlyCommend(String type, String data) {
        if (mMiniGameContext != null) {
            mMiniGameContext.post(() -> {
                postJSDirectlyCommendInner(type, data);
            });
        }
    }

    private void postJSDirectlyCommendInner(String type, String data) {
        if (mWebView != null) {
            Logger.d(TAG, "postJSDirectlyCommend: [" + type + "]," + data);
            // both arguments are passed as escaped JS string literals
            mWebView.loadUrl("javascript:postJSDirectlyCommend(" + JSONObject.quote(type) + "," + JSONObject.quote(data) + ")");
        }
    }

    private void orbitEnter() {
        // Does nothing until the context has a room server message.
        if (mMiniGameContext != null && mMiniGameContext.getRoomServerMessage() != null) {
            EnterRoomResult.RoomServerMessage message = mMiniGameContext.getRoomServerMessage();
            String version = "1.3.0508";
            if (Build.CPU_ABI.contains("86")) {
                version = "1.3.0508" + "-x86";
            }
            User self = new User();
            // The engine user name is a fixed version label, with "-x86" appended when CPU_ABI
            // contains "86", then "_" and the user name.
            self.setName(version + "_" + GlobalUserState.getGlobalState().getUserName());
            self.setID(GlobalUserState.getGlobalState().getUserId());
            OrbitEngineManager.INSTANCE.start(mRoot.getContext(), mMiniGameContext.getRoomId(), message, self, true);
        }
    }

    private void orbitExit() {
        // After the engine shuts down, the page is told with orbit_exited; the message is dropped
        // if destroy ran first.
        OrbitEngineManager.INSTANCE.shutDown(() -> {
            postJSDirectlyCommend("orbit_exited", "{}");
        });
    }

    @Override
    public void destroy() {
        // Unregisters first, so the context stops dispatching events to this listener during
        // teardown.
        mMiniGameContext.unRegisterProcess(this);

        RxHelper.register(this);

        if (mWebView != null) {
            //清空webview
            if (mRoot != null) {
                // Detaches the WebView and any other child from the container before the WebView
                // is destroyed.
                mRoot.removeAllViews();
            }
            mWebView.clearHistory();
            // Loads a blank page and pauses the WebView before destroy, so the game's scripts and
            // media stop first.
            mWebView.loadUrl("about:blank");
            mWebView.onPause();
            mWebView.removeAllViews();
            mWebView.destroyDrawingCache();
            mWebView.destroy();
            // Nulling the WebView and context makes queued posts, bridge calls and navigation
            // callbacks do nothing.
            mWebView = null;
        }
        //清空其他
        if (mMiniGameContext != null) {
            mMiniGameContext = null;
        }
        if (mRoot != null) {
            mRoot = null;
        }
    }
}
