/*
 * WebView with a 3 dp horizontal progress bar added as a child and kept at the top edge of the
 * visible area while the page scrolls. The constructor enables JavaScript and DOM storage, turns
 * off the cache, and installs a chrome client that drives the bar. The bar starts at 60 and moves
 * only when the page reports a higher value; at 100 it hides and resets to 60 for the next load.
 */
package com.ht.weidiaocha.view;

import app.common.ScreenUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ht.weidiaocha.R;

public class ProgressWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public ProgressWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Creates and assigns progressBar, which must happen before addView uses it.
        initProgressBar(context);
        addView(progressBar);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        ProgressChromeClient chromeClient = new ProgressChromeClient();
        setWebChromeClient(chromeClient);
    }

    /**
     * Instance initializers run after super returns and before the rest of the constructor body,
     * so this is already 60 when initProgressBar uses it.
     */
    public final int initialProgress = 60;
    public ProgressBar progressBar;

    public final void initProgressBar(final Context context) {
        progressBar = new ProgressBar(context,null, android.R.attr.progressBarStyleHorizontal);
        Drawable drawable = context.getResources().getDrawable(R.drawable.webview_progressbar);
        progressBar.setProgressDrawable(drawable);
        // Full width, 3 dp tall, placed at x 0 and y 0 in the WebView's absolute coordinates.
        final AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.FILL_PARENT,
                ScreenUtils.dpToPx(context, 3f),
                0, 0);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setProgress(initialProgress);
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Resetting to 60 while hidden means the next load starts from that value rather than
            // from 100.
            if (newProgress >= 100) {
                progressBar.setVisibility(GONE);
                progressBar.setProgress(initialProgress);
            } else {
                // Shows the bar again for a new load after an earlier one hid it.
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                // Example: a report of 30 leaves the bar at 60, and a later report of 80 moves it
                // to 80.
                if (newProgress > initialProgress) {
                    progressBar.setProgress(newProgress);
                }
            }

            super.onProgressChanged(webView, newProgress);
        }
    }

    public void ensureImagesLoaded() {
        // Writes only when images are off; enableImages below always writes, giving the same end
        // state.
        if (!getSettings().getLoadsImagesAutomatically()) {
            getSettings().setLoadsImagesAutomatically(true);
        }
    }

    public void enableImages() {
        getSettings().setLoadsImagesAutomatically(true);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        // Children of a WebView scroll with its content, so moving the bar to the new scroll
        // offsets keeps it pinned at the visible top-left.
        layoutParams.x = l;
        layoutParams.y = t;
        progressBar.setLayoutParams(layoutParams);

        super.onScrollChanged(l, t, oldl, oldt);
    }
}
