package com.welnonor.smartalarm.frame.data.config;

/**
 * Which optional Home tiles the account has, as the login answer gives them (all off by default).
 */
public class FunctionSettings {
    public boolean queryEnabled;
    public boolean policeEnabled;
    public boolean inspectionEnabled;
    public boolean maintainEnabled;
    public boolean installedEnabled;
    public boolean shiftEnabled;
    public boolean stopEnabled;
    public boolean runEnabled;
}
