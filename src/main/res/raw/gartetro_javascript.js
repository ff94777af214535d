// Consent SDK bridge, put before every script the app runs in the consent page
// (CSWebViewDelegate.executeScript), so it must be safe to run again and again.
// App -> page: window.setCSConfiguration(config), window.setPreference([preference]),
// window.closeNotice() and sdk_injectStyle(css); each keeps its value in window.gartetroSdk
// and tells the page with a "gartetro:<name>" event on window.
// Page -> app: window.GartetroAndroid.emit("jsready" | "csready"), emit("onPreferenceExpressed",
// btoa(<preferences JSON with consentString and googleAdsPersonalized>)), largePopup(), smallPopup().
(function () {
    if (window.gartetroSdk) {
        return;
    }
    var sdk = window.gartetroSdk = {configuration: null, preference: null};

    function notify(name, detail) {
        var event = document.createEvent('CustomEvent');
        event.initCustomEvent('gartetro:' + name, false, false, detail);
        window.dispatchEvent(event);
    }

    window.setCSConfiguration = function (configuration) {
        sdk.configuration = configuration || {};
        notify('configuration', sdk.configuration);
    };

    // Called without an argument when stored choices must be asked again.
    window.setPreference = function (preference) {
        sdk.preference = preference || null;
        notify('preference', sdk.preference);
    };

    window.closeNotice = function () {
        notify('closenotice', null);
    };

    window.sdk_injectStyle = function (css) {
        var style = document.getElementById('gartetro-sdk-style');
        if (!style) {
            style = document.createElement('style');
            style.id = 'gartetro-sdk-style';
            (document.head || document.documentElement).appendChild(style);
        }
        style.textContent = css;
    };
})();
