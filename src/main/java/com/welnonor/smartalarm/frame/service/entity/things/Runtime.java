/*
 * Bundles the runtime data carried by a session. Areas, members, streams, z entries and zones are
 * held in HashMaps keyed by string; devs, profile and user are single objects. Every nested type
 * is a non-static inner class, so an instance is created as runtime.new Areas(), and serializing
 * it also serializes its enclosing Runtime. Areas and Zones sort by their string keys, while the
 * other nested types only hold values. Each field stays null until its setter runs.
 */
package com.welnonor.smartalarm.frame.service.entity.things;

import androidx.annotation.NonNull;

import com.welnonor.smartalarm.frame.service.entity.stream.Stream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Runtime implements Serializable {
    /**
     * Nothing in this class ties a map key to the value's own areaNumber or id; the key is
     * whatever the filler of the map chose.
     */
    private HashMap<String, Areas> areas;
    private Devs devs;
    private HashMap<String, Members> members;
    private Profile profile;
    /**
     * Streams use the shared Stream type, so the width and picture helpers parsed from Meta work
     * on runtime data as well.
     */
    private HashMap<String, Stream> streams;
    private HashMap<String, Z> z;
    private HashMap<String, Zones> zones;
    private User user;

    public Runtime() {
    }

    public HashMap<String, Areas> getAreas() {
        return this.areas;
    }

    public Devs getDevs() {
        return this.devs;
    }

    public HashMap<String, Members> getMembers() {
        return this.members;
    }

    public Profile getProfile() {
        return this.profile;
    }

    public HashMap<String, Stream> getStreams() {
        return this.streams;
    }

    public User getUser() {
        return this.user;
    }

    public HashMap<String, Z> getZ() {
        return this.z;
    }

    public HashMap<String, Zones> getZones() {
        return this.zones;
    }

    /**
     * Each setter stores the caller's map itself without copying it, so later changes to that map
     * show through the getter.
     */
    public void setAreas(HashMap<String, Areas> map) {
        this.areas = map;
    }

    public void setDevs(Devs devs) {
        this.devs = devs;
    }

    public void setMembers(HashMap<String, Members> map) {
        this.members = map;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setStreams(HashMap<String, Stream> streams) {
        this.streams = streams;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setZ(HashMap<String, Z> z) {
        this.z = z;
    }

    public void setZones(HashMap<String, Zones> zones) {
        this.zones = zones;
    }

    /**
     * Access groups connection settings: ip, port, protocol, user, pass, accessToken, appKey and
     * an ability string. It applies no checks, and port is 0 until set. No field of Runtime has
     * type Access, so instances live wherever callers keep them.
     */
    public class Access implements Serializable {
        private String ability;
        private String accessToken;
        private String appKey;
        private String ip;
        private String pass;
        private int port;
        private String protocol;
        private String user;

        public Access()
        {
        }

        public String getAbility()
        {
            return this.ability;
        }

        public String getAccessToken()
        {
            return this.accessToken;
        }

        public String getAppKey()
        {
            return this.appKey;
        }

        public String getIp()
        {
            return this.ip;
        }

        public String getPass()
        {
            return this.pass;
        }

        public int getPort()
        {
            return this.port;
        }

        public String getProtocol()
        {
            return this.protocol;
        }

        public String getUser()
        {
            return this.user;
        }

        public void setAbility(String ability)
        {
            this.ability = ability;
        }

        public void setAccessToken(String accessToken)
        {
            this.accessToken = accessToken;
        }

        public void setAppKey(String appKey)
        {
            this.appKey = appKey;
        }

        public void setIp(String ip)
        {
            this.ip = ip;
        }

        public void setPass(String pass)
        {
            this.pass = pass;
        }

        public void setPort(int port)
        {
            this.port = port;
        }

        public void setProtocol(String protocol)
        {
            this.protocol = protocol;
        }

        public void setUser(String user)
        {
            this.user = user;
        }
    }

    /**
     * Areas is Comparable in raw form, so compareTo accepts any Object and casts it; passing
     * anything but an Areas throws ClassCastException. Sorting uses areaNumber as text, so "10"
     * comes before "9".
     */
    public class Areas implements Serializable, Comparable {
        private String acct;
        private String areaNumber;
        private String name;
        private String stat;
        private String t_stat;

        public Areas() {
        }

        /**
         * A null areaNumber on this side or the other side throws NullPointerException from
         * String.compareTo, so every element must have one before a list of areas is sorted.
         */
        public int compareTo(@NonNull Object O) {
            Areas areas = (Areas)O;
            String areaNumberA = getAreaNumber();
            String areaNumberB = areas.getAreaNumber();
            // The two comparisons reduce String.compareTo's distance to exactly 1, -1 or 0; for
            // example, "3" against "1" gives 2 from String, which is returned here as 1.
            if (areaNumberA.compareTo(areaNumberB) > 0) {
                return 1;
            }
            if (areaNumberA.compareTo(areaNumberB) < 0) {
                return -1;
            }
            return 0;
        }

        public String getAcct() {
            return this.acct;
        }

        public String getAreaNumber() {
            return this.areaNumber;
        }

        public String getName() {
            return this.name;
        }

        public String getStat() {
            return this.stat;
        }

        public String getT_stat() {
            return this.t_stat;
        }

        public void setAcct(String str) {
            this.acct = str;
        }

        public void setAreaNumber(String str) {
            this.areaNumber = str;
        }

        public void setName(String str) {
            this.name = str;
        }

        public void setStat(String str) {
            this.stat = str;
        }

        public void setT_stat(String str) {
            this.t_stat = str;
        }
    }

    /**
     * Devs is a single object rather than a map, holding one device id, serial and channel picture
     * URL per Runtime.
     */
    public class Devs implements Serializable {
        private String channelPicUrl;
        private String deviceId;
        private String deviceSN;

        public Devs() {
        }

        public String getChannelPicUrl() {
            return this.channelPicUrl;
        }

        public String getDeviceId() {
            return this.deviceId;
        }

        public String getDeviceSN() {
            return this.deviceSN;
        }

        public void setChannelPicUrl(String channelPicUrl) {
            this.channelPicUrl = channelPicUrl;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceSN(String deviceSN) {
            this.deviceSN = deviceSN;
        }
    }

    /**
     * Members holds a name, tid and type string for each entry of the members map, with no
     * validation.
     */
    public class Members implements Serializable {
        private String name;
        private String tid;
        private String type;

        public Members() {
        }

        public String getName() {
            return this.name;
        }

        public String getTid() {
            return this.tid;
        }

        public String getType() {
            return this.type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Profile collects identity strings, a cmds list and an int pid, which is 0 until set. setCmds
     * keeps the caller's list without copying it. brand_key is written through setBrand_key and
     * read through getBrandKey, and user_tid through setUserTid and getUserTid.
     */
    public class Profile implements Serializable {
        private String brand;
        private String brand_key;
        private ArrayList<String> cmds;
        private String model;
        private String name;
        private int pid;
        private String sdk;
        private String tid;
        private String user_tid;
        private String ver;

        public Profile() {
        }

        public String getBrand() {
            return this.brand;
        }

        public String getBrandKey() {
            return this.brand_key;
        }

        public ArrayList<String> getCmds() {
            return this.cmds;
        }

        public String getModel() {
            return this.model;
        }

        public String getName() {
            return this.name;
        }

        public int getPid() {
            return this.pid;
        }

        public String getSdk() {
            return this.sdk;
        }

        public String getTid() {
            return this.tid;
        }

        public String getUserTid() {
            return this.user_tid;
        }

        public String getVer() {
            return this.ver;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setBrand_key(String brand_key) {
            this.brand_key = brand_key;
        }

        public void setCmds(ArrayList<String> cmds) {
            this.cmds = cmds;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setSdk(String sdk) {
            this.sdk = sdk;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public void setUserTid(String user_tid) {
            this.user_tid = user_tid;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }
    }

    /**
     * User holds address, name, telephone and uid strings as given, with no format checks.
     */
    public class User implements Serializable {
        private String addr;
        private String name;
        private String tel;
        private String uid;

        public User() {
        }

        public String getAddr() {
            return this.addr;
        }

        public String getName() {
            return this.name;
        }

        public String getTel() {
            return this.tel;
        }

        public String getUid() {
            return this.uid;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    /**
     * Z pairs a name with the string s, which is written through setS and read back through
     * getStatus.
     */
    public class Z implements Serializable {
        private String name;
        private String s;

        public Z() {
        }

        public String getName() {
            return this.name;
        }

        public String getStatus() {
            return this.s;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setS(String s) {
            this.s = s;
        }
    }

    /**
     * Zones follows the same ordering scheme as Areas, keyed on id instead: comparison is textual,
     * so "12" sorts before "2". A null id throws NullPointerException, and a non-Zones argument
     * throws ClassCastException.
     */
    public class Zones implements Serializable, Comparable {
        private String id;
        private String name;
        private String stat;
        private String t_stat;

        public Zones() {
        }

        public int compareTo(@NonNull Object O) {
            Zones zones = (Zones)O;
            String idA = getId();
            String idB = zones.getId();
            if (idA.compareTo(idB) > 0) {
                return 1;
            }
            if (idA.compareTo(idB) < 0) {
                return -1;
            }
            return 0;
        }

        public String getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public String getStat() {
            return this.stat;
        }

        public String getT_stat() {
            return this.t_stat;
        }

        public void setId(String str) {
            this.id = str;
        }

        public void setName(String str) {
            this.name = str;
        }

        public void setStat(String str) {
            this.stat = str;
        }

        public void setT_stat(String str) {
            this.t_stat = str;
        }
    }
}
