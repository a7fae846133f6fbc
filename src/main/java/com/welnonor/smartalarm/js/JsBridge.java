package com.welnonor.smartalarm.js;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The object the IoT web page sees as window.jsHelper.
 * <p>
 * Page to app: jsHelper.requestScan(callbackId), jsHelper.requestSettings(),
 * jsHelper.saveSettings('{"user":..,"password":..}'), jsHelper.close().
 * <p>
 * App to page: the page's global function named callbackId gets the scanned text;
 * onAccount(user, password) answers requestSettings; onSaveResult(1|0) tells whether
 * saveSettings was stored. A function the page lacks is skipped.
 */
public class JsBridge {
    private final JsCallbackListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public JsBridge(JsCallbackListener listener) {
        this.listener = listener;
    }

    // ---------------------------------------------------------------- page to app
    // (WebView calls these on its own thread; the listener hears them on the main thread)

    @JavascriptInterface
    public void requestScan(final String callbackId) {
        main.post(() -> listener.onScanRequested(callbackId));
    }

    @JavascriptInterface
    public void requestSettings() {
        main.post(listener::onSettingsRequested);
    }

    @JavascriptInterface
    public void saveSettings(final String json) {
        main.post(() -> listener.onSettingsReceived(json));
    }

    @JavascriptInterface
    public void close() {
        main.post(listener::closeActivity);
    }

    // ---------------------------------------------------------------- app to page

    public void sendScanResult(WebView webView, String callbackId, String result) {
        call(webView, callbackId, JSONObject.quote(result));
    }

    public void sendAccount(WebView webView, String user, String password) {
        call(webView, "onAccount", JSONObject.quote(user) + "," + JSONObject.quote(password));
    }

    public void notifySaveResult(WebView webView, int result) {
        call(webView, "onSaveResult", String.valueOf(result));
    }

    private void call(WebView webView, String function, String args) {
        if (webView == null || function == null || function.isEmpty()) {
            return;
        }
        String script = "(function(){var f=window[" + JSONObject.quote(function) + "];"
                + "if(typeof f==='function'){f(" + args + ");}})();";
        webView.evaluateJavascript(script, null);
    }
}
