/*
 * Opens WebViewActivity on a URL and calls its JS interface, registered as "WereWolf", by
 * reflection, just as the page script would. buy starts the pay screen, and sendJSCommend routes a
 * JSON command through UnifiedBridge to the handler registered for its action. A native command
 * sent with SendCommendIntoJS reaches the page as a javascript: URL, which ShadowWebView records
 * as the last loaded URL. A second test shows SocketStatePopup, switches its state text and hides
 * it, and repeated show and hide calls must not fail.
 */
package cybemex.project.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import cybemex.project.AppTestRunner;
import cybemex.project.Screens;
import cybemex.project.common.pay.PayActivity;
import cybemex.project.common.popup.SocketStatePopup;
import cybemex.project.common.union.UnifiedBridge;

/** In-app web pages and their JS bridge; the socket-state popup. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WebViewActivityTest {

    @Test
    public void pageLoadsTheUrlAndItsJsBridgeBuysAndExchangesCommands() throws Exception {
        Activity host = Screens.host();
        WebViewActivity.startWithUrl(host, "https://127.0.0.1/rank");
        WebViewActivity page = Screens.started(host, WebViewActivity.class);
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview));
        assertEquals("https://127.0.0.1/rank", web.getLastLoadedUrl());
        Screens.assertUsable(page.getWindow().getDecorView());

        // the page's window.WereWolf.buy(commodity) opens the pay screen for it
        Object js = web.getJavascriptInterface("WereWolf");
        // The interface object is only typed as Object here, so its methods are looked up by name
        // and parameter type.
        js.getClass().getMethod("buy", String.class).invoke(js, "diamonds_60");
        shadowOf(Looper.getMainLooper()).idle();
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());

        // a command from the page reaches the handlers registered for its action
        String[] got = new String[1];
        // The test instance is the owner of the handler. The handler copies params.id, so the
        // command below, with id "7", leaves "7" in got[0].
        UnifiedBridge.RegisterHandler(this, "page_ready", event -> got[0] = event.getModel().params.optString("id"));
        js.getClass().getMethod("sendJSCommend", String.class).invoke(js, "{\"action\":\"page_ready\",\"params\":{\"id\":\"7\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", got[0]);

        // a native command goes into the page as sendNativeCommend(...)
        UnifiedBridge.Api().SendCommendIntoJS("refresh", new JSONObject().put("n", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // The native command is loaded into the page as a javascript: URL calling
        // sendNativeCommend, with the action name inside it.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:sendNativeCommend('"));
        assertTrue(web.getLastLoadedUrl().contains("refresh"));
    }

    @Test
    public void socketPopupShowsTheStateOverTheScreenAndHidesOnce() {
        Activity host = Screens.host();
        SocketStatePopup popup = new SocketStatePopup(host);
        TextView text = popup.getContentView().findViewById(R.id.pop_socket_state_text);
        popup.showDisconnected();
        popup.showAt(host.getWindow().getDecorView());
        // A second showAt on a popup that is already showing must not fail or hide it.
        popup.showAt(host.getWindow().getDecorView());
        assertTrue(popup.isShowing());
        assertEquals(host.getString(R.string.socket_disconnect), text.getText().toString());
        popup.showReconnecting();
        assertEquals(host.getString(R.string.socket_reconnect), text.getText().toString());
        popup.hide();
        assertFalse(popup.isShowing());
        // Hiding an already hidden popup must not throw.
        popup.hide();
    }
}
