package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens the "url" extra, a web address found in a post, comment or message, in a WebView. The
 * addresses come from Patterns.WEB_URL and may lack a scheme ("www.a.com"), so "http://" is put
 * in front of those.
 */
public class LinksActivity extends Activity {

    private WebView wv_link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        wv_link = new WebView(this);
        setContentView(wv_link);

        // Pages opened from the link stay inside this screen instead of going to a browser.
        wv_link.setWebViewClient(new WebViewClient());
        wv_link.getSettings().setJavaScriptEnabled(true);

        String url = getIntent().getStringExtra("url");
        if (url != null) {
            if (!url.contains("://"))
                url = "http://" + url;
            wv_link.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages opened inside the WebView before leaving the screen.
        if (wv_link.canGoBack()) {
            wv_link.goBack();
        } else {
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }
}
