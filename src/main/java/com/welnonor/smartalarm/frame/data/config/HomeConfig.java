package com.welnonor.smartalarm.frame.data.config;

/**
 * The account's Home page settings from the login answer ("homeConfig"): the function flags
 * the tile grid follows, the repair tile and the history tile.
 */
public class HomeConfig {
    /**
     * The police-record history tile.
     */
    public static class HistoryConfig {
        public boolean enabled;
    }

    private FunctionSettings functionSettings = new FunctionSettings();
    private boolean repairEnabled;
    private HistoryConfig historyConfig = new HistoryConfig();

    public FunctionSettings getFunctionSettings() {
        return functionSettings;
    }

    public boolean isRepairEnabled() {
        return repairEnabled;
    }

    public HistoryConfig getHistoryConfig() {
        return historyConfig;
    }
}
