/*
 * Serializable record of one device on the local network: identity fields, network interface
 * settings and values taken from the cwcdn section. It can be filled through setters, the full
 * constructor, or by flattening a LANInfo, whose nested LANParam and interface objects are copied
 * into flat strings here. Nothing is validated, and values such as the port stay text.
 */
package com.welnonor.smartalarm.lan.entity;

import java.io.Serializable;

public class LANDevice implements Serializable {
    /**
     * id, name, token and createTime are set only by setters or the full constructor. The LANInfo
     * constructor leaves them at 0 or null.
     */
    private int id;
    private String name;
    private String token;
    private String method;
    private String mac;
    /**
     * The port stays the String that LANParam supplies; nothing in this class parses or
     * range-checks it.
     */
    private String httpPort;
    private String address;
    private String netMask;
    private String gateway;
    private String nameServer;
    private String cos;
    private String tid;
    private String brand;
    private String model;
    private String version;
    private String mode;
    /**
     * A plain long; this class fixes no unit or epoch for it.
     */
    private long createTime;

    /**
     * Leaves every field at its default, for callers that fill the object through setters.
     */
    public LANDevice() {
    }

    public String getAddress() {
        return address;
    }

    public String getBrand() {
        return brand;
    }

    public String getCos() {
        return cos;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getGateway() {
        return gateway;
    }

    public String getHttpPort() {
        return httpPort;
    }

    public int getId() {
        return id;
    }

    public String getMac() {
        return mac;
    }

    public String getMethod() {
        return method;
    }

    public String getMode() {
        return mode;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getNameServer() {
        return nameServer;
    }

    public String getNetMask() {
        return netMask;
    }

    public String getTid() {
        return tid;
    }

    public String getToken() {
        return token;
    }

    public String getVersion() {
        return version;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCos(String cos) {
        this.cos = cos;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameServer(String nameServer) {
        this.nameServer = nameServer;
    }

    public void setNetMask(String netMask) {
        this.netMask = netMask;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The parameter order puts mode between httpPort and address, unlike the field declaration
     * order, so positional callers must follow this signature.
     */
    public LANDevice(int id, String name, String token, String method, String mac, String httpPort, String mode, String address, String netMask, String gateway, String nameServer, String cos, String tid, String brand, String model, String version, long createTime) {
        this.id = id;
        this.name = name;
        this.token = token;
        this.method = method;
        this.mac = mac;
        this.httpPort = httpPort;
        this.mode = mode;
        this.address = address;
        this.netMask = netMask;
        this.gateway = gateway;
        this.nameServer = nameServer;
        this.cos = cos;
        this.tid = tid;
        this.brand = brand;
        this.model = model;
        this.version = version;
        this.createTime = createTime;
    }

    /**
     * A null info gives an object with every field at its default, and a null param keeps only
     * method and mac. Each nested section is copied only when present, so a missing section leaves
     * its fields null rather than failing.
     */
    public LANDevice(LANInfo info) {
        if (info != null) {
            method = info.getMethod();
            mac = info.getMac();

            if (info.getParam() != null) {
                httpPort = info.getParam().getHttpPort();

                if (info.getParam().getEth0() != null) {
                    mode = info.getParam().getEth0().getMode();
                    address = info.getParam().getEth0().getAddress();
                    netMask = info.getParam().getEth0().getNetmask();
                    gateway = info.getParam().getEth0().getGateway();
                    nameServer = info.getParam().getEth0().getNameserver();
                }

                // This block runs after eth0, so when both sections are present netif wins for all
                // five fields. For example, eth0 address A and netif address B give address B. The
                // copy has no per-field null checks, so a null value in netif also overwrites a
                // non-null one from eth0.
                if (info.getParam().getNetif() != null) {
                    mode = info.getParam().getNetif().getMode();
                    address = info.getParam().getNetif().getAddress();
                    netMask = info.getParam().getNetif().getNetmask();
                    gateway = info.getParam().getNetif().getGateway();
                    nameServer = info.getParam().getNetif().getNameserver();
                }

                // The cwcdn getters use upper-case names; they map in order to cos, tid, brand,
                // model and version.
                if (info.getParam().getCwcdn() != null) {
                    cos = info.getParam().getCwcdn().getCOS();
                    tid = info.getParam().getCwcdn().getTID();
                    brand = info.getParam().getCwcdn().getBRAND();
                    model = info.getParam().getCwcdn().getMODEL();
                    version = info.getParam().getCwcdn().getVERSION();
                }
            }

        }
    }
}
