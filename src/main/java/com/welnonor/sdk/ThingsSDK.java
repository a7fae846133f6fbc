/*
 * Bridges a native library and Java: static native methods send login, connection, request and
 * variable-sync commands down, while private static callbacks pass events up to one registered
 * ThingsImp listener. Call init first, since native methods throw UnsatisfiedLinkError until the
 * library is loaded.
 */
package com.welnonor.sdk;

public class ThingsSDK {
    /**
     * Single shared listener; setThingsImp replaces it for all later callbacks, and null silences
     * them.
     */
    private static ThingsImp thingsImp;

    // The private static callbacks below are invoked from the native library.
    private static void onThingsPost(byte[] thingId, byte[] payload) {
        // Copying the field to a local keeps the null check and the call on the same listener,
        // even if setThingsImp runs in between.
        ThingsImp imp = thingsImp;
        if (imp != null) {
            imp.onThingsPost(thingId, payload);
        }
    }

    private static void onConnect(int code, byte[] message) {
        ThingsImp imp = thingsImp;
        if (imp != null) {
            imp.onConnect(code, message);
        }
    }

    private static void onConnectImmediately(int code) {
        ThingsImp imp = thingsImp;
        if (imp != null) {
            imp.onConnectImmediately(code);
        }
    }

    private static void onResponse(int tag, int code, byte[] thingId, byte[] data) {
        ThingsImp imp = thingsImp;
        if (imp != null) {
            imp.onResponse(tag, code, thingId, data);
        }
    }

    private static void followedUpdate(int type, String thingId) {
        ThingsImp imp = thingsImp;
        if (imp != null) {
            // The thing id arrives here as a String, not bytes, and goes to the listener's
            // onFlowedUpdate.
            imp.onFlowedUpdate(type, thingId);
        }
    }

    private static void onVarsPost(int type, byte[] payload) {
        ThingsImp imp = thingsImp;
        if (imp != null) {
            imp.onVarsPost(type, payload);
        }
    }


    public static void setThingsImp(ThingsImp imp) {
        thingsImp = imp;
    }


    public static native int getConnectState();
    public static native void setLoginInfo(String username, String password, String host);
    public static native void connectServer();
    public static native void cancelConnectServer();
    public static native void pushMessage(String payload, String channel);
    public static native int request(String things, String func, String data);
    public static native String getUserTid();

    public static native String getSyncVar(String thingId, String path);

    public static native void syncVar(String varName);

    public static native int setLocalVars(String things, String data);

    public static native int newThing();

    public static native void releaseThing();

    public static native void setDebug(boolean isDebug);

    public static void init() {
        try {
            System.loadLibrary("jySdk");
        } catch (UnsatisfiedLinkError e) {
            // A load failure is only printed, so init returns normally and the error appears at
            // the first native call.
            e.printStackTrace();
        }
    }
}
