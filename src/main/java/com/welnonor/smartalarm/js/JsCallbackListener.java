package com.welnonor.smartalarm.js;

/**
 * What the IoT web page asks of the app through JsBridge; called on the main thread.
 */
public interface JsCallbackListener {
    /**
     * The page sends the IoT login to save, as JSON {"user":..,"password":..}.
     */
    void onSettingsReceived(String result);

    /**
     * The page asks for the saved IoT login (answered with JsBridge.sendAccount).
     */
    void onSettingsRequested();

    /**
     * The page asks for a QR code scan; the text goes back with JsBridge.sendScanResult to the
     * page's function named callbackId.
     */
    void onScanRequested(String callbackId);

    /**
     * The page asks to be closed.
     */
    void closeActivity();
}
