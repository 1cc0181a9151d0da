/*
 * Shows a news web page inside a WebView; createIntent builds the intent that launches it.
 */
package com.example.hotaru.tashtrans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class NewsItemActivity extends androidx.appcompat.app.AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NewsItemActivity.class);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_news);

        WebView myWebView = (WebView) this.findViewById(R.id.webview);
        // Clears the cache, including disk files, so the page is fetched fresh on every open.
        myWebView.clearCache(true);
        myWebView.loadUrl("http://transit.example/news.html");
    }

}
