package com.gartetro.iab.internal.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.gartetro.iab.GartetroCMP;
import com.gartetro.iab.GartetroCMPConfig;
import com.gartetro.iab.internal.client.CSWebViewDelegate;
import com.gartetro.iab.internal.data.ConsentUrlBuilder;
import com.gartetro.iab.internal.storage.InternalCMPStorage;
import com.gartetro.iab.sdk.R;

/**
 * The consent popup: the consent page in a WebView, driven by CSWebViewDelegate. The page talks
 * back through the delegate, added as the JavaScript interface JS_INTERFACE. Its answer is stored
 * and closes the popup; a load error shows the overlay with the reload button.
 */
public class ConsentActivity extends Activity {

    public static final String EXTRA_ACTION = "action";
    public static final String ACTION_NOTICE = "notice";
    public static final String ACTION_PREFERENCES = "preferences";
    public static final String JS_INTERFACE = "GartetroAndroid";

    private WebView webView;
    private View progress;
    private View overlay;
    private View topBlankView;
    private View bottomBlankView;
    private CSWebViewDelegate delegate;
    private InternalCMPStorage storage;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GartetroCMPConfig config = GartetroCMP.getConfig();
        if (config == null) {
            finish();
            return;
        }
        setContentView(R.layout.gartetro_cmp_activity_consent);
        webView = findViewById(R.id.gartetro_webview);
        progress = findViewById(R.id.gartetro_progress);
        overlay = findViewById(R.id.gartetro_overlay);
        topBlankView = findViewById(R.id.top_blank_view);
        bottomBlankView = findViewById(R.id.bottom_blank_view);

        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        topBlankView.setOnClickListener(dismissListener);
        bottomBlankView.setOnClickListener(dismissListener);
        findViewById(R.id.gartetro_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });

        storage = new InternalCMPStorage(this);
        delegate = new CSWebViewDelegate(this, webView, config) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
            }

            @Override
            protected void receivedConsent(String encodedConsent) {
                storage.saveConsent(encodedConsent);
                finish();
            }

            @Override
            protected void onError(String failingUrl) {
                progress.setVisibility(View.GONE);
                overlay.setVisibility(View.VISIBLE);
            }

            @Override
            protected void openLink(String link) {
                if (link != null) {
                    openExternalLink(Uri.parse(link));
                }
            }

            @Override
            protected void openExternalLink(Uri uri) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    Log.w("GartetroIAB", "No app opens " + uri);
                }
            }

            @Override
            protected void onLargePopup() {
                topBlankView.setVisibility(View.GONE);
                bottomBlankView.setVisibility(View.GONE);
            }

            @Override
            protected void onSmallPopup() {
                topBlankView.setVisibility(View.VISIBLE);
                bottomBlankView.setVisibility(View.VISIBLE);
            }
        };
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(delegate);
        webView.addJavascriptInterface(delegate, JS_INTERFACE);

        String action = getIntent().getStringExtra(EXTRA_ACTION);
        url = new ConsentUrlBuilder().buildUrl(config, storage, action != null ? action : ACTION_NOTICE);
        load();
    }

    private void load() {
        overlay.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Back or a tap outside the popup: ignored while the page prevents it, a page that accepts
     * on dismiss is asked to close its notice (its answer then closes the popup), else the popup
     * closes without an answer.
     */
    private void dismiss() {
        if (delegate.checkPreventDismissWhenLoaded()) {
            return;
        }
        if (delegate.canClose()) {
            finish();
        } else {
            delegate.closeNotice();
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
