/*
 * Shows a policy page in a WebView with JavaScript on and the page scaled to fit the screen width.
 * A progress indicator is shown before loading and hidden when a page finishes, or as soon as a
 * link is followed.
 */
package dhn.test.com.photosuit;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dhn.piercing.photo.editor.R;

public class PrivacyPolicy extends LocalBaseActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        WebView webView;
        setProgress(true, getResources().getColor(R.color.white));
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                setProgress(false, getResources().getColor(R.color.white));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link here keeps every followed link inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);

                setProgress(false, getResources().getColor(R.color.white));
                return true;
            }
        });


        webView.loadUrl("https://policy.example/privacy-policy.html");
    }
}
