package com.welnonor.smartalarm.lan.entity;

import java.io.Serializable;

/**
 * Network settings of a LAN device interface. mode is "dhcp" or "static"; nameserver may hold
 * two servers separated by a comma.
 */
public class LANEth implements Serializable {
    private String mode;
    private String address;
    private String netmask;
    private String gateway;
    private String nameserver;

    public String getAddress() {
        return address;
    }

    public String getGateway() {
        return gateway;
    }

    public String getMode() {
        return mode;
    }

    public String getNameserver() {
        return nameserver;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setNameserver(String nameserver) {
        this.nameserver = nameserver;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }
}
