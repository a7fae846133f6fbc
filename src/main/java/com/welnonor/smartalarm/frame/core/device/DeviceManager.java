package com.welnonor.smartalarm.frame.core.device;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.entity.Channel;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.service.entity.stream.Meta;
import com.welnonor.smartalarm.frame.service.entity.stream.Stream;
import com.welnonor.smartalarm.frame.service.entity.stream.VideoChannel;
import com.welnonor.smartalarm.frame.service.entity.things.Runtime;
import com.welnonor.smartalarm.frame.service.entity.things.Session;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.service.entity.zone.ZoneState;
import com.welnonor.smartalarm.util.SettingsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lookups on a Things entry that the screens share. Data comes from the thing itself (its
 * session "1" and that session's runtime) and from the server's sync vars
 * (ThingsSDK.getSyncVar(tid, "sessions.1....")), which carry what the runtime entity does not
 * map: panel state (pnl), video access (devs.videos) and flags.
 */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();
    private static final String SESSION = "1";
    private static final String VIDEOS = "sessions.1.runtime.devs.videos";
    private static final String ACCESS = VIDEOS + ".default.access";
    private static final Pattern CHANNEL = Pattern.compile("ch(\\d+)");

    private final Gson gson = new Gson();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /**
     * The name the user sees: the custom name set in the device settings, else the thing's name,
     * else its tid.
     */
    public String getDisplayName(Things things) {
        String custom = SettingsStore.getString("deviceCustomName" + things.getTid());
        if (!TextUtils.isEmpty(custom)) {
            return custom;
        }
        return TextUtils.isEmpty(things.getOriginName()) ? things.getTid() : things.getOriginName();
    }

    /** The thing's session "1" (its runtime holds profile, areas, zones, streams...), or null. */
    public Session getDetail(Things things) {
        if (things == null || things.getSessions() == null) {
            return null;
        }
        return things.getSessions().get(SESSION);
    }

    private Runtime getRuntime(Things things) {
        Session session = getDetail(things);
        return session == null ? null : session.getRuntime();
    }

    /** Video access of the device (sync var ...devs.videos.default.access), or null. */
    public Runtime.Access getLoginInfo(Things things) {
        if (things == null) {
            return null;
        }
        String json = syncVar(things.getTid(), ACCESS);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, Runtime.Access.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Overall state: Things.DEVICE_STATUS_AWAY (1) when any area is away or stay (delays
     * included), DEVICE_STATUS_NR (3) when open with an area or zone not ready or a zone bypassed,
     * DEVICE_STATUS_OPEN (2) when open; a thing without areas is DEVICE_STATUS_NK_ON (4) or
     * DEVICE_STATUS_NK_OFF (5) by its online flag, as is an offline panel.
     */
    public int getStatus(Things things) {
        Runtime runtime = getRuntime(things);
        HashMap<String, Runtime.Areas> areas = runtime == null ? null : runtime.getAreas();
        if (!things.isOnline() || areas == null || areas.isEmpty()) {
            return things.isOnline() ? Things.DEVICE_STATUS_NK_ON : Things.DEVICE_STATUS_NK_OFF;
        }
        boolean known = false;
        boolean notReady = false;
        for (Runtime.Areas area : areas.values()) {
            String stat = area == null ? null : area.getStat();
            if (stat == null) {
                continue;
            }
            if (stat.startsWith("away") || stat.startsWith("stay")) {
                return Things.DEVICE_STATUS_AWAY;
            }
            known |= stat.equals("open") || stat.equals("nr");
            notReady |= stat.equals("nr");
        }
        if (!known) {
            return Things.DEVICE_STATUS_NK_ON;
        }
        ZoneState state = getZoneState(things);
        return notReady || state.isUnready() || state.isBypass() ? Things.DEVICE_STATUS_NR : Things.DEVICE_STATUS_OPEN;
    }

    /** Zone summary of the thing (runtime zones, else runtime z). */
    public ZoneState getZoneState(Things things) {
        ZoneState state = new ZoneState();
        for (Runtime.Zones zone : getZones(things)) {
            state.add(zone.getStat());
        }
        return state;
    }

    /**
     * The zones of runtime.zones, each with its id set from its key when missing; a panel that
     * reports runtime.z instead gives zones built from it (s is the zone's stat, as ZoneFragment
     * reads it).
     */
    public List<Runtime.Zones> getZones(Things things) {
        List<Runtime.Zones> list = new ArrayList<>();
        Runtime runtime = getRuntime(things);
        if (runtime == null) {
            return list;
        }
        if (runtime.getZones() != null && !runtime.getZones().isEmpty()) {
            for (Map.Entry<String, Runtime.Zones> e : runtime.getZones().entrySet()) {
                Runtime.Zones zone = e.getValue();
                if (zone == null) {
                    continue;
                }
                if (TextUtils.isEmpty(zone.getId())) {
                    zone.setId(e.getKey());
                }
                list.add(zone);
            }
        } else if (runtime.getZ() != null) {
            for (Map.Entry<String, Runtime.Z> e : runtime.getZ().entrySet()) {
                Runtime.Zones zone = runtime.new Zones();
                zone.setId(e.getKey());
                zone.setName(e.getValue() == null ? null : e.getValue().getName());
                String s = e.getValue() == null ? null : e.getValue().getStatus();
                zone.setStat(s);
                list.add(zone);
            }
        }
        return list;
    }

    /** {date, time} of the thing's last on/off-line change; {"", ""} when unknown. */
    public String[] getTime(Things things) {
        String t = things == null ? null : things.getTimeOnOffLine();
        if (TextUtils.isEmpty(t)) {
            return new String[]{"", ""};
        }
        String[] parts = t.trim().split("[ T]", 2);
        return new String[]{parts[0], parts.length > 1 ? parts[1] : ""};
    }

    /** Signal strength reported by the device (sync var ...runtime.flags.gprs-rssi). */
    public String getSignal(Things things) {
        return syncVar(things.getTid(), "sessions.1.runtime.flags.gprs-rssi");
    }

    /** Supply voltage reported by the device (sync var ...runtime.flags.voltage). */
    public String getVoltage(Things things) {
        return syncVar(things.getTid(), "sessions.1.runtime.flags.voltage");
    }

    /** Serial number of the video device (runtime.devs.deviceSN). */
    public String getSerial(Things things) {
        Runtime runtime = getRuntime(things);
        return runtime == null || runtime.getDevs() == null ? null : runtime.getDevs().getDeviceSN();
    }

    /** Cloud id of the video device (runtime.devs.deviceId). */
    public String getDeviceId(Things things) {
        Runtime runtime = getRuntime(things);
        return runtime == null || runtime.getDevs() == null ? null : runtime.getDevs().getDeviceId();
    }

    /** Access token of the video cloud account. */
    public String getToken(Things things) {
        Runtime.Access access = getLoginInfo(things);
        return access == null ? null : access.getAccessToken();
    }

    public String getAppKey(Things things) {
        Runtime.Access access = getLoginInfo(things);
        return access == null ? null : access.getAppKey();
    }

    public String getAbility(Things things) {
        Runtime.Access access = getLoginInfo(things);
        return access == null ? null : access.getAbility();
    }

    /** Whether the video is encrypted (sync var ...default.access.encrypt "true"). */
    public boolean getEncrypt(Things things) {
        return "true".equals(syncVar(things.getTid(), ACCESS + ".encrypt"));
    }

    /** The first video channel number, 1 when none is known. */
    public int getChannel(Things things) {
        List<Integer> list = getChannelList(things);
        return list.isEmpty() ? 1 : list.get(0);
    }

    /**
     * Video channel numbers, ascending: the chN entries of devs.videos, else those of the
     * streams.
     */
    public ArrayList<Integer> getChannelList(Things things) {
        ArrayList<Integer> list = new ArrayList<>();
        if (things == null) {
            return list;
        }
        JsonObject videos = syncObject(things.getTid(), VIDEOS);
        if (videos != null) {
            for (String key : videos.keySet()) {
                addChannel(list, key);
            }
        }
        if (list.isEmpty()) {
            for (VideoChannel channel : getVideoChannels(things)) {
                addChannel(list, channel.getChannel());
            }
        }
        Collections.sort(list);
        return list;
    }

    private void addChannel(List<Integer> list, String key) {
        Matcher m = key == null ? null : CHANNEL.matcher(key);
        if (m != null && m.matches()) {
            int n = Integer.parseInt(m.group(1));
            if (!list.contains(n)) {
                list.add(n);
            }
        }
    }

    /** The device's video channels with the access each is logged in with. */
    public List<Channel> getChannels(Things things) {
        List<Channel> list = new ArrayList<>();
        Runtime.Access access = getLoginInfo(things);
        String p2pServer = syncVar(things.getTid(), ACCESS + ".p2p.server");
        for (int n : getChannelList(things)) {
            Channel channel = new Channel();
            channel.setChannelIndex(n);
            if (access != null) {
                channel.setIp(access.getIp());
                channel.setPort(access.getPort());
                channel.setUser(access.getUser());
                channel.setPassword(access.getPass());
            }
            channel.setP2pServer(p2pServer);
            list.add(channel);
        }
        Collections.sort(list);
        return list;
    }

    /**
     * The streams of runtime.streams grouped by the channel each belongs to (dev.videos, "ch1"
     * when unset), ordered by channel; a channel is online when its devs.videos.chN.online is
     * "true", or, when that is unknown, when the thing is. A device without streams (played
     * through its own SDK) gives the chN channels of its devs.videos, each without streams.
     */
    public List<VideoChannel> getVideoChannels(Things things) {
        List<VideoChannel> list = new ArrayList<>();
        Runtime runtime = getRuntime(things);
        if (runtime == null) {
            return list;
        }
        if (runtime.getStreams() == null || runtime.getStreams().isEmpty()) {
            JsonObject videos = syncObject(things.getTid(), VIDEOS);
            List<Integer> numbers = new ArrayList<>();
            for (String key : videos == null ? new ArrayList<String>() : videos.keySet()) {
                addChannel(numbers, key);
            }
            Collections.sort(numbers);
            for (int n : numbers) {
                VideoChannel channel = new VideoChannel("ch" + n, new ArrayList<Stream>());
                channel.setName("ch" + n);
                String online = syncVar(things.getTid(), VIDEOS + ".ch" + n + ".online");
                channel.setOnline(TextUtils.isEmpty(online) ? things.isOnline() : "true".equals(online));
                list.add(channel);
            }
            return list;
        }
        Map<String, VideoChannel> byChannel = new LinkedHashMap<>();
        List<String> keys = new ArrayList<>(runtime.getStreams().keySet());
        Collections.sort(keys);
        for (String key : keys) {
            Stream stream = runtime.getStreams().get(key);
            if (stream == null) {
                continue;
            }
            String ch = stream.getDev() != null && !TextUtils.isEmpty(stream.getDev().getVideos())
                    ? stream.getDev().getVideos() : "ch1";
            VideoChannel channel = byChannel.get(ch);
            if (channel == null) {
                channel = new VideoChannel(ch, new ArrayList<Stream>());
                channel.setName(ch);
                String online = syncVar(things.getTid(), VIDEOS + "." + ch + ".online");
                channel.setOnline(TextUtils.isEmpty(online) ? things.isOnline() : "true".equals(online));
                byChannel.put(ch, channel);
            }
            channel.addStreamChannel(stream);
        }
        list.addAll(byChannel.values());
        Collections.sort(list);
        return list;
    }

    /** The stream to talk on: the first whose meta allows talk, else the first one; null if none. */
    public Stream getStream(Things things) {
        Stream first = null;
        for (VideoChannel channel : getVideoChannels(things)) {
            for (Stream stream : channel.getStreamList()) {
                if (stream.getMeta() != null && stream.getMeta().getTalk()) {
                    return stream;
                }
                if (first == null) {
                    first = stream;
                }
            }
        }
        return first;
    }

    /** Stream id of the live stream of channel ch, or null. */
    public String getStreamUrl(Things things, int ch) {
        for (VideoChannel channel : getVideoChannels(things)) {
            if (channel.getChannelNumber() == ch && channel.getStreamList() != null
                    && !channel.getStreamList().isEmpty()) {
                return channel.getStreamList().get(0).getStreamId();
            }
        }
        return null;
    }

    /** True for a cached thing whose runtime carries streams (played through the stream server). */
    public boolean isStreamDevice(String tid) {
        Things things = ThingsManager.getInstance().getThingsCache().get(tid);
        Runtime runtime = getRuntime(things);
        return runtime != null && runtime.getStreams() != null && !runtime.getStreams().isEmpty();
    }

    public boolean isLcDevice(String tid) {
        return tid != null && tid.startsWith("LC");
    }

    public boolean isHmDevice(String tid) {
        return tid != null && tid.startsWith("HM");
    }

    public boolean isEzDevice(String tid) {
        return tid != null && tid.startsWith("EZ");
    }

    /** False when the device's session runs over GPRS (cellular), else true. */
    public boolean isBroadbandConnected(String tid) {
        Session session = getDetail(ThingsManager.getInstance().getThingsCache().get(tid));
        return session == null || !"gprs".equalsIgnoreCase(session.getBy());
    }

    /** True when one of the device's streams carries an audio track. */
    public boolean isListenSupported(Things things) {
        for (VideoChannel channel : getVideoChannels(things)) {
            for (Stream stream : channel.getStreamList()) {
                Meta meta = stream.getMeta();
                if (meta != null && meta.getAudioTrackId() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when the channel reports PTZ (sync var ...devs.videos.chN.ptz "true"). */
    public boolean isPtzSupported(Things things, String channel) {
        return "true".equals(syncVar(things.getTid(), VIDEOS + "." + channel + ".ptz"));
    }

    private String syncVar(String tid, String path) {
        String value = ThingsSDK.getSyncVar(tid, path);
        return value == null ? "" : value;
    }

    private JsonObject syncObject(String tid, String path) {
        String json = syncVar(tid, path);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
