/*
 * Implementers receive ids and payloads as raw byte arrays, except onFlowedUpdate, whose thing id
 * comes as a String.
 */
package com.welnonor.sdk;

/**
 * Listener of ThingsSDK's native callbacks.
 */
public interface ThingsImp {
    void onThingsPost(byte[] thingId, byte[] payload);

    void onConnect(int code, byte[] message);

    void onConnectImmediately(int code);

    void onResponse(int tag, int code, byte[] thingId, byte[] data);

    void onFlowedUpdate(int type, String thingId);

    void onVarsPost(int type, byte[] payload);
}
