/*
 * Holds descriptive data about the app and device: os, host, name, package, version code and name,
 * and a phone IMEI string. It is Serializable and uses a Gson annotation for naming. It has plain
 * getters and setters and a toString that prints every field.
 */
package com.welnonor.smartalarm.entity.suggest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Meta implements Serializable {

    private String os;
    private String host;
    private String name;
    @SerializedName(value = "package")
    private String packageX;
    private String verCode;
    private String verName;
    private String phoneIMEI;

    public String getHost() {
        return host;
    }

    public String getName() {
        return name;
    }

    public String getOs() {
        return os;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getPhoneIMEI() {
        return phoneIMEI;
    }

    public String getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPackageX(String packageX) {
        this.packageX = packageX;
    }

    public void setPhoneIMEI(String phoneIMEI) {
        this.phoneIMEI = phoneIMEI;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    @Override
    public String toString() {
        // Prints every field in quotes, so a null field shows as 'null'. The package field appears
        // under its Java name packageX, not its JSON key.
        return "Meta{" +
                "os='" + os + '\'' +
                ", host='" + host + '\'' +
                ", name='" + name + '\'' +
                ", packageX='" + packageX + '\'' +
                ", verCode='" + verCode + '\'' +
                ", verName='" + verName + '\'' +
                ", phoneIMEI='" + phoneIMEI + '\'' +
                '}';
    }
}
