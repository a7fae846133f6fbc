/*
 * Serializable parameter block with an HTTP port string and three optional sections: the eth0 and
 * netif LANEth interfaces and one LANCdn. LANDevice copies from it and prefers netif over eth0
 * when both exist.
 */
package com.welnonor.smartalarm.lan.entity;

import java.io.Serializable;

public class LANParam implements Serializable {
    /**
     * Capitalised field name, unlike its accessors.
     */
    private String HttpPort;
    private LANEth eth0;
    private LANEth netif;
    private LANCdn cwcdn;

    public LANCdn getCwcdn() {
        return cwcdn;
    }

    public LANEth getEth0() {
        return eth0;
    }

    public String getHttpPort() {
        return HttpPort;
    }

    public LANEth getNetif() {
        return netif;
    }

    public void setCwcdn(LANCdn cwcdn) {
        this.cwcdn = cwcdn;
    }

    public void setEth0(LANEth eth0) {
        this.eth0 = eth0;
    }

    public void setHttpPort(String httpPort) {
        HttpPort = httpPort;
    }

    public void setNetif(LANEth netif) {
        this.netif = netif;
    }
}
