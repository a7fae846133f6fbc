package com.welnonor.smartalarm.frame.core.session;

import com.welnonor.smartalarm.entity.UserInfo;

/**
 * The logged-in account's session, as the alarm server describes it in its login answer: who the
 * user is, the API and stream servers, and what the account may do. Empty (getUser() null) while
 * nobody is logged in.
 */
public class UserSession {
    /**
     * What the account may do; every flag defaults to false.
     */
    public static class Permission {
        public boolean playVideo;
        public boolean canAway;
        public boolean canOpen;
        public boolean canControl;
        public boolean admin;
        // device page: open (disarm), away (arm), video
        public boolean open;
        public boolean away;
        public boolean video;
        // inspection records the account may submit, by kind
        public boolean canSubmitClient;
        public boolean canSubmitTrouble;
        public boolean canSubmitOwn;
        public boolean canSubmitPatrol;
        public boolean canSubmitCheck;
        public boolean canSubmitOther;
        // work-order lists and applications
        public boolean installList;
        public boolean installSurveyList;
        public boolean installTestList;
        public boolean runList;
        public boolean runTestList;
        public boolean shiftList;
        public boolean shiftSurveyList;
        public boolean shiftTestList;
        public boolean stopList;
        public boolean inspectList;
        public boolean troubleList;
        public boolean installApplyList;
        public boolean runApplyList;
        public boolean shiftApplyList;
        public boolean stopApplyList;
        public boolean inspectApplyList;
        public boolean troubleApplyList;
        public boolean installApply;
        public boolean runApply;
        public boolean shiftApply;
        public boolean stopApply;
        public boolean inspectApply;
        public boolean troubleApply;
        // task detail: customer query and video; police detail: video list
        public boolean queryEnabled;
        public boolean videoEnabled;
        public boolean listEnabled;
        // query pages: custom query, editing a customer, adding a user, submitting a location
        public boolean enabled;
        public boolean editable;
        public boolean canAddUser;
        public boolean canSubmitLocation;
    }

    private transient UserInfo user;
    private String userName;
    private String userTid;
    private String token;
    private String sid;
    private String serverHost;
    private int serverPort;
    private String streamHost;
    private int streamPort;
    private String streamLanHost;
    private int streamLanPort;
    private boolean police;
    private String nickName;
    private String ownerId;
    private String patrolerId;
    private String apiPort;
    private int apiSecurityPort;
    private int customHttpPort;
    private boolean owner;
    private boolean opeVersion6;
    private boolean troubleAsCase;
    private boolean caseQueryForTrouble;
    private Permission permission = new Permission();
    private com.welnonor.smartalarm.frame.data.config.HomeConfig homeConfig =
            new com.welnonor.smartalarm.frame.data.config.HomeConfig();
    private UserProfile profile = new UserProfile();

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserTid() {
        return userTid;
    }

    public String getToken() {
        return token;
    }

    public String getSid() {
        return sid;
    }

    public String getServerHost() {
        return serverHost;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getStreamHost() {
        return streamHost;
    }

    public int getStreamPort() {
        return streamPort;
    }

    /**
     * Who this app is to the stream player: the logged-in account's own thing id.
     */
    public String getDevice() {
        return userTid;
    }

    /**
     * The stream service the player talks through: "http://{streamHost}:{streamPort}".
     */
    public String getStreamService() {
        return "http://" + streamHost + ":" + streamPort;
    }

    /**
     * The stream server's LAN address (the "stream_protocol" setting); the WAN one when the login
     * answer names none.
     */
    public String getLanHost() {
        return streamLanHost == null || streamLanHost.isEmpty() ? streamHost : streamLanHost;
    }

    public int getLanPort() {
        return streamLanPort > 0 ? streamLanPort : streamPort;
    }

    public String getWanHost() {
        return streamHost;
    }

    public int getWanPort() {
        return streamPort;
    }

    /**
     * The logged-in account's password, null before a login.
     */
    public String getPassword() {
        return user == null ? null : user.getPasswordName();
    }

    public boolean isPoliceAccount() {
        return police;
    }

    /**
     * An ordinary user account (not police or staff).
     */
    public boolean isUserAccount() {
        return !police;
    }

    public Permission getPermission() {
        return permission;
    }

    /**
     * The Home tile settings of the account.
     */
    public com.welnonor.smartalarm.frame.data.config.HomeConfig getHomeConfig() {
        return homeConfig;
    }

    /**
     * The account's private profile (IoT settings).
     */
    public UserProfile getUserProfile() {
        return profile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getPatrolerId() {
        return patrolerId;
    }

    /**
     * The API server's plain HTTP port, as text.
     */
    public String getApiPort() {
        return apiPort;
    }

    /**
     * The API server's HTTPS port, 0 when it has none.
     */
    public int getApiSecurityPort() {
        return apiSecurityPort;
    }

    /**
     * A custom HTTP port for downloads, 0 when the server port is used.
     */
    public int getCustomHttpPort() {
        return customHttpPort;
    }

    public boolean isOwner() {
        return owner;
    }

    /**
     * The server runs version 6 of the work-order (operations) module.
     */
    public boolean isOpeVersion6() {
        return opeVersion6;
    }

    public boolean isTroubleAsCase() {
        return troubleAsCase;
    }

    public boolean isCaseQueryForTrouble() {
        return caseQueryForTrouble;
    }
}
