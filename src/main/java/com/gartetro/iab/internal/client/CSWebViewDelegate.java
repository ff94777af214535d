/*
 * Drives a consent notice page inside a WebView and acts as the page's JavaScript bridge. The page
 * calls emit, largePopup or smallPopup on the bridge thread; each call is posted to the Handler so
 * that handleEmit and the subclass hooks run on the thread that built the delegate. A "jsready"
 * event sends the configuration and stored preferences back into the page, "csready" sets the flag
 * that canClose, canAccept and checkPreventDismissWhenLoaded read, and "onPreferenceExpressed"
 * hands the encoded consent to receivedConsent. Navigation to consent: URLs is handled here, and
 * other hosts go to openExternalLink.
 */
package com.gartetro.iab.internal.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartetro.iab.GartetroCMP;
import com.gartetro.iab.GartetroCMPConfig;
import com.gartetro.iab.internal.GartetroCMPInternal;
import com.gartetro.iab.internal.storage.InternalCMPStorage;
import com.gartetro.iab.internal.utils.AssetReader;
import com.gartetro.iab.sdk.R;

import org.json.JSONObject;

public abstract class CSWebViewDelegate extends WebViewClient {

    private final WebView webView;
    private final String script;
    private final String customStyle;
    private final String customConfig;
    private final GartetroCMPConfig config;
    private final String preferencesJson;
    /**
     * Bound to the Looper of the constructing thread, so every bridge callback posted here runs on
     * that thread instead of the WebView's JavaScript thread.
     */
    private final Handler handler = new Handler();

    /**
     * Stays false until the page emits "csready"; it is written only from runnables posted to the
     * handler.
     */
    private boolean csIsReady;


    public CSWebViewDelegate(Context context, WebView webView, GartetroCMPConfig config) {
        this.webView = webView;
        this.config = config;
        this.script = new AssetReader(context).loadRawResource(R.raw.gartetro_javascript);
        this.customStyle = GartetroCMPInternal.getCustomStyle(config);
        this.customConfig = GartetroCMPInternal.getJsonConfig(config);
        // Line breaks become spaces so the stored JSON stays on one line when handleJsReady
        // splices it into script text.
        this.preferencesJson = new InternalCMPStorage(context).getPreferencesJson().replaceAll("([\r\n])", " ");
    }

    /**
     * Exact complement of canAccept: with acceptIfDismissed on and the notice ready this returns
     * false and canAccept returns true; in every other case the reverse holds.
     */
    public boolean canClose() {
        return !config.getAcceptIfDismissed() || !csIsReady;
    }
    /**
     * Returns false before "csready" regardless of the config flag.
     */
    public boolean checkPreventDismissWhenLoaded() {
        if(!csIsReady){
            return false;
        }
        return config.getPreventDismissWhenLoaded();
    }

    public boolean canAccept() {
        return config.getAcceptIfDismissed() && csIsReady;
    }

    /**
     * Goes through executeScript, so the bundled script is evaluated again ahead of the call.
     */
    public void closeNotice() {
        executeScript("window.closeNotice();");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        Log.d("GartetroIAB", "Page started: " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d("GartetroIAB", "Page finished: " + url);
        injectStyle();
    }
    /**
     * A true result tells the WebView the URL was handled here and must not load.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleOverrideUrlLoading(view, url);
    }

    protected boolean handleOverrideUrlLoading(WebView view, String url) {
        if (url == null) { return false; }

        Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            return false;
        }

        if("consent".equals(uri.getScheme())) {
            handleCustomUrl(uri);
            return true;
        }

        // Anything outside gartetro (including host-less links such as mailto:) is opened externally
        String host = uri.getHost();
        // Substring match on the host, so any host containing gartetro.com stays inside the
        // WebView.
        if (host == null || !host.contains("gartetro.com")) {
            openExternalLink(uri);
            return true;
        }

        // False lets the WebView load the gartetro page itself.
        return false;
    }

    /**
     * Other hosts under the consent scheme are still consumed by the caller but do nothing;
     * openLink gets null when the url parameter is absent.
     */
    private void handleCustomUrl(Uri uri) {
        if("link".equalsIgnoreCase(uri.getHost())){
            openLink(uri.getQueryParameter("url"));
        }
    }

    protected void openLink(String url){}

    protected void openExternalLink(Uri uri) {}

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d("GartetroIAB", "SSL Error for url " + error.getUrl() + ": " + error.toString());
        handleError(error.getUrl());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d("GartetroIAB", "Received Error for url " + failingUrl + ": " + description);
        handleError(failingUrl);
    }

    /**
     * Both SSL and load errors end here.
     */
    protected void handleError(String url){
            // Missing favicons are not worth reporting
            if (!url.contains("favicon.ico")) {
                onError(url);
            }
    }

    /**
     * Default hooks do nothing; receivedConsent must be implemented and gets the param of
     * "onPreferenceExpressed", possibly null.
     */
    protected void onError(String failingUrl) {}
    protected abstract void receivedConsent(String encodedConsent);
    protected void onLargePopup() {}
    protected void onSmallPopup() {}

    /**
     * Events not matched below are only logged.
     */
    private void handleEmit(String event, String param){
        Log.d("GartetroIAB", "received event from JS: " + event);
        switch (event){
            case "jsready":
                handleJsReady();
                break;

            case "csready":
                handleCsReady();
                break;

            case "onPreferenceExpressed":
                handlePreferenceExpressed(param);
                break;
        }
    }

    private void handlePreferenceExpressed(String b64ConsentString){
        Log.d("GartetroIAB", "Preference expressed:\n" + b64ConsentString);
        receivedConsent(b64ConsentString);
    }

    /**
     * Configuration and preferences go in one script, so setCSConfiguration runs before
     * setPreference. When shouldGetConsentForInvalidateConsentBefore is true, setPreference gets
     * no argument and the stored preferences are not passed to the page.
     */
    private void handleJsReady(){
        Log.d("GartetroIAB", "JS ready");
        Log.d("GartetroIAB", "setting CS Configuration: " + customConfig);
            if(GartetroCMP.shouldGetConsentForInvalidateConsentBefore()) {
                executeScript("window.setCSConfiguration(" + customConfig + ");" +
                        "window.setPreference();");
            }else{
                executeScript("window.setCSConfiguration(" + customConfig + ");" +
                        "window.setPreference(" + preferencesJson + ");");
            }

    }

    private void handleCsReady(){
        csIsReady = true;
    }

    /**
     * Forwards with a null param.
     */
    @JavascriptInterface
    public void emit(String event){
        emit(event, null);
    }

    /**
     * Called from the page on the bridge thread; the post defers handling to the handler thread.
     */
    @JavascriptInterface
    public void emit(final String event, final String param){
        Log.d("GartetroIAB", "emit: event="+event+", param="+param);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleEmit(event, param);
            }
        });
    }

    /**
     * Same thread hop as emit, for the popup size callbacks.
     */
    @JavascriptInterface
    public void largePopup(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                onLargePopup();
            }
        });
    }

    @JavascriptInterface
    public void smallPopup(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSmallPopup();
            }
        });
    }

    /**
     * Runs after every page finish; nothing is sent when no custom style is set.
     */
    private void injectStyle() {
        if (customStyle != null) {
            // The style goes inside a JS string literal, quoted as JSON so that its quotes,
            // backslashes and line breaks are escaped.
            executeScript("sdk_injectStyle(" + JSONObject.quote(customStyle) + ");");

        }
    }

    /**
     * The whole bundled script is prepended on each call and evaluated with jsCode as one program.
     * From KitKat on, evaluateJavascript runs it with no result callback; older versions load it
     * as a javascript: URL.
     */
    private void executeScript(String jsCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script + " " + jsCode, null);
        } else {
            webView.loadUrl("javascript:" + script +" " + jsCode);
        }
    }
}
