/*
 * Shows the manual by loading the manual_url string resource into a WebView, after AdActivity's
 * own setup.
 */
package com.valvirel.watasiha.programabletimer;

import android.os.Bundle;
import android.webkit.WebView;

public class ManualActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);

        ((WebView)findViewById(R.id.webView)).loadUrl(getString(R.string.manual_url));
    }
}
