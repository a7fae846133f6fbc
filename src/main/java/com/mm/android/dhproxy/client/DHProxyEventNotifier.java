/*
 * Empty interface, the parameter type of DHProxyClient's native RegP2PTraversalInfoHandler.
 */
package com.mm.android.dhproxy.client;

public interface DHProxyEventNotifier {
}
