// Stand-in for the EZVIZ open SDK entry class EZOpenSDK (vendor SDK, not available): a plain
// cloud. It keeps the access token and each camera's video level, knows the cameras' verify codes
// (seed ez-cloud.json beside this file), makes players, answers PTZ with true (the camera logs the
// move) and lists a few recordings per day (cloud and card) that overlap the asked range. Calls
// without a token throw BaseException as the SDK does.
package com.videogo.openapi;

import android.app.Application;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EZOpenSDK {
    /**
     * Start hour and length in minutes of the recordings each day: cloud, then card. Each day's
     * first starts at midnight, so today has one at any hour.
     */
    private static final int[][] CLOUD_RECORDS = {{0, 10}, {15, 10}};
    private static final int[][] CARD_RECORDS = {{0, 30}, {13, 30}, {20, 30}};

    private static EZOpenSDK instance;
    private static boolean p2p;
    private String accessToken;
    /** "serial/cameraNo" -> video level; the PTZ moves taken, as "serial/cameraNo command action". */
    private static final java.util.Map<String, Integer> LEVELS = new java.util.concurrent.ConcurrentHashMap<>();
    private static final List<String> PTZ = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** serial -> the camera's verify code */
    private static final Map<String, String> VERIFY_CODES = new HashMap<>();

    static {
        try (InputStream in = EZOpenSDK.class.getResourceAsStream("ez-cloud.json")) {
            for (JsonElement d : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("devices")) {
                VERIFY_CODES.put(d.getAsJsonObject().get("deviceSerial").getAsString(),
                        d.getAsJsonObject().get("verifyCode").getAsString());
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed ez-cloud.json unreadable", e);
        }
    }

    public static void enableP2P(boolean enable) {
        p2p = enable;
    }

    public static synchronized boolean initLib(Application application, String appKey, String apiUrl) {
        if (instance == null) {
            instance = new EZOpenSDK();
        }
        return appKey != null && !appKey.isEmpty();
    }

    public static synchronized EZOpenSDK getInstance() {
        if (instance == null) {
            instance = new EZOpenSDK();
        }
        return instance;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    private void checkToken() throws BaseException {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new BaseException("no access token", 400002);
        }
    }

    public boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) throws BaseException {
        checkToken();
        LEVELS.put(deviceSerial + "/" + cameraNo, videoLevel);
        return true;
    }

    /** The video level the camera was last set to, or -1. */
    public static int videoLevel(String deviceSerial, int cameraNo) {
        Integer level = LEVELS.get(deviceSerial + "/" + cameraNo);
        return level == null ? -1 : level;
    }

    /** The PTZ moves the cameras took, oldest first. */
    public static List<String> ptzLog() {
        return new ArrayList<>(PTZ);
    }

    /** Whether the code opens the camera: one with a verify code plays only with that code. */
    static boolean verifies(String deviceSerial, String code) {
        String wanted = VERIFY_CODES.get(deviceSerial);
        return wanted == null || wanted.equals(code);
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial, cameraNo);
    }

    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) throws BaseException {
        checkToken();
        PTZ.add(deviceSerial + "/" + cameraNo + " " + command + " " + action);
        return true;
    }

    public List<EZCloudRecordFile> searchRecordFileFromCloud(String deviceSerial, int cameraNo,
                                                             Calendar startTime, Calendar endTime) throws BaseException {
        checkToken();
        List<EZCloudRecordFile> out = new ArrayList<>();
        for (Calendar[] r : records(CLOUD_RECORDS, startTime, endTime)) {
            EZCloudRecordFile f = new EZCloudRecordFile();
            f.setStartTime(r[0]);
            f.setStopTime(r[1]);
            out.add(f);
        }
        return out;
    }

    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo,
                                                               Calendar startTime, Calendar endTime) throws BaseException {
        checkToken();
        List<EZDeviceRecordFile> out = new ArrayList<>();
        for (Calendar[] r : records(CARD_RECORDS, startTime, endTime)) {
            EZDeviceRecordFile f = new EZDeviceRecordFile();
            f.setStartTime(r[0]);
            f.setStopTime(r[1]);
            out.add(f);
        }
        return out;
    }

    private static List<Calendar[]> records(int[][] perDay, Calendar from, Calendar to) {
        List<Calendar[]> out = new ArrayList<>();
        if (from == null || to == null) {
            return out;
        }
        Calendar day = (Calendar) from.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        while (!day.after(to)) {
            for (int[] r : perDay) {
                Calendar s = (Calendar) day.clone();
                s.set(Calendar.HOUR_OF_DAY, r[0]);
                Calendar e = (Calendar) s.clone();
                e.add(Calendar.MINUTE, r[1]);
                if (e.after(from) && !s.after(to)) {
                    out.add(new Calendar[]{s, e});
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }
}
