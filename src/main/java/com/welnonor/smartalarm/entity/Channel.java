/*
 * Describes one video channel: its channel index, the server address, port and login details used
 * to reach it, and the handles and free port assigned while it is previewed. The handles and free
 * port start at 0 and are changed only through their setters, and nothing here opens or closes
 * them. Channels compare by channelIndex alone, so sorting a list of them puts them in ascending
 * index order.
 */
package com.welnonor.smartalarm.entity;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so default Java serialization covers the whole object.
 */
public class Channel implements Serializable, Comparable<Channel> {

    /**
     * 视频通道ID
     */
    private int channelIndex;

    /**
     * 该通道的服务器ID
     */
    private String p2pServer;

    /**
     * 该通道的服务器用户名
     */
    private String user;

    /**
     * 该通道的服务器密码
     */
    private String password;

    /**
     * 该通道的服务器端口
     */
    private int port;

    /**
     * 该通道的服务器IP
     */
    private String ip;

    /**
     * 预览登录句柄
     */
    private long mLoginID;

    /**
     * 预览的句柄
     */
    private long mRealHandle;

    /**
     * 分配的空闲端口
     */
    private int mFreePort;

    @Override
    public String toString() {
        return "Channel{" +
                "channelIndex=" + channelIndex +
                ", p2pServer='" + p2pServer + '\'' +
                ", port=" + port +
                ", user='" + user + '\'' +
                ", password='" + password + '\'' +
                ", ip='" + ip + '\'' +
                ", mLoginID=" + mLoginID +
                ", mRealHandle=" + mRealHandle +
                ", mFreePort=" + mFreePort +
                '}';
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public int getFreePort() {
        return mFreePort;
    }

    public String getIp() {
        return ip;
    }

    public long getLoginID() {
        return mLoginID;
    }

    public String getP2pServer() {
        return p2pServer;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public long getRealHandle() {
        return mRealHandle;
    }

    public String getUser() {
        return user;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public void setFreePort(int mFreePort) {
        this.mFreePort = mFreePort;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLoginID(long mLoginID) {
        this.mLoginID = mLoginID;
    }

    public void setP2pServer(String p2pServer) {
        this.p2pServer = p2pServer;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRealHandle(long mRealHandle) {
        this.mRealHandle = mRealHandle;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Returns the difference of the two indices, which is negative when this channel has the
     * smaller index. For example, index 2 against index 5 gives -3. Equal indices give 0 even when
     * the servers differ.
     */
    @Override
    public int compareTo(@NonNull Channel channel) {
        return getChannelIndex() - channel.getChannelIndex();
    }
}
