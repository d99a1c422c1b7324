package cybemex.project.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garteria.view.ScreenUtils;

/**
 * The app's WebView: a thin progress bar along its top edge shows how far the page has loaded
 * (screens with their own chrome client drive progressbar themselves).
 */
public class WereWolfWebView extends WebView {

    public ProgressBar progressbar;

    public WereWolfWebView(Context context) {
        this(context, null);
    }

    public WereWolfWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setMax(100);
        addView(progressbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(3)));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(newProgress);
                }
            }
        });
    }

    /** Pages load through the client, which sees every navigation. */
    public void addWebViewClient(WebViewClient client) {
        setWebViewClient(client);
    }
}
