package it.rds.rdsnext.mobile.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solterix.rds.library.model.RDSWebRequestDTO;

import it.rds.rdsnext.mobile.R;
import it.rds.rdsnext.mobile.common.ui.RDSNextActivity;

/**
 * In-app web page (music test, contest): loads the URL of the RDSWebRequestDTO given in the extra
 * "webRequest" in a WebView, between the navigation and menu bars. Links stay inside the page and
 * back goes back in the page history first.
 */
public class RDSNextWebActivity extends RDSNextActivity {

    private WebView webView;
    private boolean requestLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void lookupUI() {
        super.lookupUI();
        if (webView == null) {
            webView = (WebView) findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    hideLoading();
                }
            });
        }
    }

    /**
     * The request is loaded on the first start only, so coming back to the screen keeps the page
     * where the user left it.
     */
    @Override
    protected void startUp() {
        super.startUp();
        updateNavigationBar(false, 0);
        updateMenuBarWithSelectedButton(-1);
        if (!requestLoaded) {
            requestLoaded = true;
            RDSWebRequestDTO webRequest = (RDSWebRequestDTO) getIntent().getSerializableExtra("webRequest");
            if (webRequest != null && webRequest.getUrl() != null) {
                showLoading();
                webView.loadUrl(webRequest.getUrl());
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
