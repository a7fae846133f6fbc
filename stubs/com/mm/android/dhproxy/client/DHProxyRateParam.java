// Stand-in for the dhproxy SDK's DHProxyRateParam (the parameter of DHProxyClient's native
// QueryRate; part of the vendor P2P library, not available).
package com.mm.android.dhproxy.client;

public class DHProxyRateParam {
    public double curSendRate;
    public double curRecvRate;
}
