/*
 * Drives the consent popup under Robolectric and plays the part of the remote page. Each test
 * starts the popup through RDSTrackerManager or GartetroCMP and builds the ConsentActivity that
 * was started. It then calls emit and the WebViewClient callbacks on the CSWebViewDelegate that
 * the activity registered as its JavaScript interface. Idling the main looper lets posted work run
 * before the test checks the loaded URL, the evaluated script, the views and InternalCMPStorage.
 * The helpers at the end build TCF core strings bit by bit and wrap them as the base64 JSON the
 * page sends, so stored purpose and vendor consents can be checked against known bits.
 */
package com.gartetro.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.gartetro.iab.internal.client.CSWebViewDelegate;
import com.gartetro.iab.internal.storage.InternalCMPStorage;
import com.gartetro.iab.internal.ui.ConsentActivity;
import com.gartetro.iab.sdk.R;

import com.solterix.rds.library.radio.manager.RDSTrackerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The consent popup and its preferences. The consent page is remote and the WebView
 * loads nothing here, so the tests act as the page through the delegate's JavaScript interface.
 */
@RunWith(RobolectricTestRunner.class)
public class GartetroConsentTest {

    private Application app;

    @Before
    public void setUp() {
        // RDSNextApplication.onCreate has initialized the consent with the app's configuration.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void consentAskedAtStartIsStoredAndNotAskedAgain() throws Exception {
        // The popup intent may arrive after this call returns, which is why the test uses
        // awaitStartedActivity here instead of a single getNextStartedActivity.
        RDSTrackerManager.getInstance(app).askGartetroConsent(app);
        ConsentActivity popup = open(awaitStartedActivity());
        ShadowWebView web = web(popup);
        assertTrue(web.getLastLoadedUrl().contains("siteId=YOUR_SITE_ID&cookiePolicyId=YOUR_COOKIE_POLICY_ID"));
        // With nothing stored and no action requested, both query parameters are present but
        // empty.
        assertTrue(web.getLastLoadedUrl().endsWith("&consent=&action="));

        CSWebViewDelegate page = page(web);
        // On jsready the delegate sends the style helper, the banner configuration and the stored
        // preferences as one script, and idling runs that evaluation.
        page.emit("jsready");
        idle();
        String script = web.getLastEvaluatedJavascript();
        assertTrue(script.contains("window.sdk_injectStyle = function"));
        assertTrue(script.contains("window.setCSConfiguration({\"banner\":"));
        // An empty object marks a first ask with no stored consent; the invalidation test instead
        // expects setPreference() with no argument.
        assertTrue(script.endsWith("window.setPreference({});"));

        // Purposes 1 and 3 are consented, and with four vendor bits only vendor 3 is.
        String consent = tcfV2("101000000000000000000000", "0010");
        // csready comes before the answer, in the order the page would send them.
        page.emit("csready");
        page.emit("onPreferenceExpressed", answer(consent, true));
        idle();

        // A usable answer closes the popup and stores the string together with its decoded TCF
        // version and the per-id flags.
        assertTrue(popup.isFinishing());
        InternalCMPStorage storage = new InternalCMPStorage(app);
        assertTrue(GartetroCMP.isConsentGiven());
        assertEquals(consent, storage.getConsentString());
        assertEquals(2, storage.getVersion());
        assertTrue(storage.isGooglePersonalized());
        // Purpose bits count from 1: the first bit of 101… is purpose 1, so purpose 3 is given and
        // purpose 2 is not.
        assertTrue(storage.isPurposeConsentGivenForPurposeId(3));
        assertFalse(storage.isPurposeConsentGivenForPurposeId(2));
        // The vendor field 0010 covers vendors 1 to 4, so vendor 3 is in and vendor 4 is out.
        assertTrue(storage.isVendorConsentGivenForVendorId(3));
        assertFalse(storage.isVendorConsentGivenForVendorId(4));

        // Once consent is stored, repeated asks start no activity at all.
        GartetroCMP.askConsent(app);
        GartetroCMP.askConsent(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void preferencesReopenThePopupWithTheStoredConsent() throws Exception {
        String first = tcfV2("111000000000000000000000", "1");
        // Stores an answer directly, skipping the popup, so the preferences open with a known
        // consent string and googleAdsPersonalized set to false.
        new InternalCMPStorage(app).saveConsent(answer(first, false));

        RDSTrackerManager.getInstance(app).openGartetroPreferences(app);
        ConsentActivity popup = open(shadowOf(app).getNextStartedActivity());
        ShadowWebView web = web(popup);
        // The preferences entry puts the stored string into the URL and sets action to
        // preferences.
        assertTrue(web.getLastLoadedUrl().contains("&consent=" + first + "&action=preferences"));

        CSWebViewDelegate page = page(web);
        page.emit("jsready");
        idle();
        // On jsready the stored string and the Google flag go back to the page as JSON.
        assertTrue(web.getLastEvaluatedJavascript().endsWith(
                "window.setPreference({\"consentString\":\"" + first + "\",\"googleAdsPersonalized\":false});"));

        // Withdrawing every purpose and the only vendor still counts as an answer, and it replaces
        // both the stored string and the Google flag.
        String changed = tcfV2("000000000000000000000000", "0");
        page.emit("onPreferenceExpressed", answer(changed, true));
        idle();
        assertTrue(popup.isFinishing());
        assertEquals(changed, new InternalCMPStorage(app).getConsentString());
        assertTrue(new InternalCMPStorage(app).isGooglePersonalized());
    }

    @Test
    public void popupClosedWithoutAUsableAnswerIsAskedAgain() throws Exception {
        GartetroCMP.askConsent(app);
        ConsentActivity popup = open(shadowOf(app).getNextStartedActivity());
        // Back closes the popup without storing anything, so consent stays ungiven.
        popup.onBackPressed();
        assertTrue(popup.isFinishing());
        assertFalse(GartetroCMP.isConsentGiven());

        GartetroCMP.askConsent(app);
        popup = open(shadowOf(app).getNextStartedActivity());
        // A payload that is not base64 JSON also closes the popup without storing.
        page(web(popup)).emit("onPreferenceExpressed", "not base64 json");
        idle();
        assertTrue(popup.isFinishing());
        assertFalse(GartetroCMP.isConsentGiven());

        // After both failures, the next ask still starts the popup.
        GartetroCMP.askConsent(app);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void consentOlderThanTheInvalidationDateIsAskedWithoutStoredChoices() throws Exception {
        // The app's gartetro_config sets invalidateConsentBefore to 2020-01-01.
        new InternalCMPStorage(app).saveConsent(answer(tcfV2("100000000000000000000000", "1"), false));
        // Overwrites the saved consent's timestamp so that it falls before the configured
        // invalidation date.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("GartetroCMP_Consent_Timestamp", 1546300800000L).commit();

        GartetroCMP.askConsent(app);
        ConsentActivity popup = open(shadowOf(app).getNextStartedActivity());
        ShadowWebView web = web(popup);
        page(web).emit("jsready");
        idle();
        // The stored choices are withheld: setPreference is called with no argument at all.
        assertTrue(web.getLastEvaluatedJavascript().endsWith("window.setPreference();"));
    }

    @Test
    public void loadErrorShowsReloadButtonThatLoadsThePageAgain() throws Exception {
        GartetroCMP.askConsent(app);
        ConsentActivity popup = open(shadowOf(app).getNextStartedActivity());
        WebView webView = (WebView) popup.findViewById(R.id.gartetro_webview);
        String url = shadowOf(webView).getLastLoadedUrl();
        View overlay = popup.findViewById(R.id.gartetro_overlay);
        CSWebViewDelegate page = page(shadowOf(webView));

        // An error on a subresource URL leaves the overlay hidden; only a failure of the page's
        // own URL should show it.
        page.onReceivedError(webView, -2, "not found", "https://cs.gartetro.com/favicon.ico");
        assertEquals(View.GONE, overlay.getVisibility());

        // The same error on the loaded URL shows the reload overlay and hides the progress bar.
        page.onReceivedError(webView, -2, "host lookup", url);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.gartetro_progress).getVisibility());

        // Changes the last loaded URL, so the check after the click proves that reload loaded the
        // consent URL again.
        webView.loadUrl("about:blank");
        popup.findViewById(R.id.gartetro_reload).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.gartetro_progress).getVisibility());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void customStyleOnSeveralLinesReachesThePageUnchanged() throws Exception {
        GartetroCMP.askConsent(app);
        ConsentActivity popup = open(shadowOf(app).getNextStartedActivity());
        WebView webView = (WebView) popup.findViewById(R.id.gartetro_webview);
        CSWebViewDelegate page = page(shadowOf(webView));
        // The configured customStyle, as ordinary CSS may be written.
        Field style = CSWebViewDelegate.class.getDeclaredField("customStyle");
        style.setAccessible(true);
        style.set(page, "p::before {\n  content: '\\201C';\n}");

        // The style is injected when the page finishes loading.
        page.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // The argument arrives as a JavaScript string literal: each newline becomes \n and the
        // backslash is doubled, so the CSS reaches the page as written.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript()
                .endsWith(" sdk_injectStyle(\"p::before {\\n  content: '\\\\201C';\\n}\");"));
    }

    @Test
    public void rangeEncodedVendorsOfAVersion1ConsentInvertTheDefault() {
        // A TCF version 1 core string: a 6-bit version of 1, then zeros up to bit 132, where the
        // 24 purpose bits start.
        StringBuilder bits = new StringBuilder("000001");
        pad(bits, 132);
        // The purpose bits give purpose 2 only. Then come max vendor id 8, encoding type 1
        // (range), default consent 1, and a 12-bit count of 2 entries.
        bits.append("010000000000000000000000").append(bin(8, 16)).append("1").append("1").append(bin(2, 12));
        // The first entry is a single id (flag 0) for vendor 2.
        bits.append("0").append(bin(2, 16));
        // The second entry is a range (flag 1) from vendor 5 to vendor 7.
        bits.append("1").append(bin(5, 16)).append(bin(7, 16));
        InternalCMPStorage storage = new InternalCMPStorage(app);
        storage.saveConsent(answer(encode(bits), false));

        assertEquals(1, storage.getVersion());
        // Listed vendors take the opposite of the default. Starting from all 1s for vendors 1 to
        // 8, vendors 2 and 5–7 become 0, which gives 10110001.
        assertEquals("10110001", storage.getVendorsString());
        assertTrue(storage.isPurposeConsentGivenForPurposeId(2));
        assertFalse(storage.isPurposeConsentGivenForPurposeId(1));
    }

    private Intent awaitStartedActivity() throws InterruptedException {
        // askGartetroConsent starts the popup from its own thread.
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("consent popup not started");
    }

    private static ConsentActivity open(Intent intent) {
        assertNotNull(intent);
        assertEquals(ConsentActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so the WebView exists and has
        // loaded its URL before the checks.
        return Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(ConsentActivity popup) {
        return shadowOf((WebView) popup.findViewById(R.id.gartetro_webview));
    }

    private static CSWebViewDelegate page(ShadowWebView web) {
        // The delegate is the object registered under the activity's JavaScript interface name.
        return (CSWebViewDelegate) web.getJavascriptInterface(ConsentActivity.JS_INTERFACE);
    }

    private static void idle() {
        // Runs the work queued on the main looper, so posted evaluations and finishes happen
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page sends with onPreferenceExpressed: base64 of its preferences JSON. */
    private static String answer(String consentString, boolean googleAdsPersonalized) {
        // The consent string goes in unescaped, which works because base64url output contains no
        // quotes or backslashes.
        String json = "{\"consentString\":\"" + consentString + "\",\"googleAdsPersonalized\":" + googleAdsPersonalized + "}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** A TCF version 2 core string with the given purpose consents and a vendor bit field. */
    private static String tcfV2(String purposes, String vendors) {
        // Bits 0–5 hold version 2, and padding to bit 152 places the purpose consents where the
        // TCF v2 core layout puts them.
        StringBuilder bits = new StringBuilder("000010");
        pad(bits, 152);
        bits.append(purposes);
        pad(bits, 213);
        // The vendor section: max vendor id equals the field length, an encoding flag of 0 means
        // bit field, then one bit per vendor from 1 upward.
        bits.append(bin(vendors.length(), 16)).append("0").append(vendors);
        return encode(bits);
    }

    private static void pad(StringBuilder bits, int length) {
        while (bits.length() < length) {
            bits.append('0');
        }
    }

    private static String bin(int value, int width) {
        // Left-pads with zeros to the given width; for example, bin(8, 16) gives twelve zeros
        // followed by 1000. Values longer than width are not cut.
        StringBuilder bits = new StringBuilder(Integer.toBinaryString(value));
        while (bits.length() < width) {
            bits.insert(0, '0');
        }
        return bits.toString();
    }

    private static String encode(StringBuilder bits) {
        // Rounds up to whole bytes; for example, tcfV2 with four vendors gives 213 + 16 + 1 + 4 =
        // 234 bits, padded to 240 bits, which is 30 bytes.
        pad(bits, (bits.length() + 7) / 8 * 8);
        byte[] bytes = new byte[bits.length() / 8];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
        }
        // URL-safe base64 without padding, the form TCF strings are written in.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
