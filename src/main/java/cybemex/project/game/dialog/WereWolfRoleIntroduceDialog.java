/*
 * Shows a dialog hosting a WebView that loads a bundled HTML role-introduction page, passing the
 * current app language as the "lg" query parameter. A return button dismisses the dialog.
 * showDialog ignores its argument and only shows the dialog if it is hidden. release destroys the
 * WebView and clears the field.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.R;

import cybemex.project.common.LanguageUtils;
import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.game.model.WereWolfDialogController;
import cybemex.project.game.util.WereWolfStringUtils;
import cybemex.project.game.util.WereWolfWindowUtils;

public class WereWolfRoleIntroduceDialog extends SafeDialog implements WereWolfDialogController {

    //=================================================================
    //                       FIELDS
    //=================================================================

    private WebView mWebView;
    private Button mButton;

    //=================================================================
    //                      CONSTRUCTOR
    //=================================================================

    public WereWolfRoleIntroduceDialog(@NonNull Context context) {
        super(context, R.style.DarkDialog);
        super.setContentView(R.layout.layout_werewolf_role_introduce);
        TextView textView = (TextView) super.findViewById(R.id.id_werewolf_base_dialog_title);
        textView.setText(WereWolfStringUtils.getString(R.string.role_introduction_title));

        mWebView = (WebView) super.findViewById(R.id.role_webview);
        mWebView.setDrawingCacheEnabled(true);
        mButton = (Button) super.findViewById(R.id.id_return_game);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.getUserAgentString();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Mixed-content mode only exists from Lollipop on, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // JavaScript, plugins, DOM storage and the app cache are all enabled for the loaded page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);


        mButton.setOnClickListener((_view) -> this.dismiss());
        // A colour of 0 plus background alpha 0 makes the WebView transparent, so the dialog's
        // dark style shows behind the page.
        mWebView.setBackgroundColor(0);
        mWebView.getBackground().setAlpha(0);
        mWebView.loadUrl("file:///android_asset/role_introduce.html?lg=" + LanguageUtils.getLanguage());
        WereWolfWindowUtils.setDialogWidth(this.getWindow());

    }


    @Override
    protected void release() {
        // The field is nulled after destroy, so a second release call does nothing.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * innerType is unused; calling this on a showing dialog has no effect.
     */
    @Override
    public void showDialog(int innerType) {
        if (!isShowing()) {
            show();
        }
    }
}
