/*
 * JSON shape for an event whose msg.dat is a structured object rather than a string. It holds a
 * flag, a Msg with a format and a Dat, a Usr with identifiers, and an Ext holding a Linkage under
 * the key stream-push-info. Dat carries a list of Content entries, each with data, format, url and
 * its own per-item User, plus an event-level User with event id, time, zone, mode, image count and
 * trigger. CimDat repeats the Dat shape with its own nested Content and User classes. Unlike
 * Event, none of these types implements Serializable, and every nested type is a non-static inner
 * class.
 */
package com.welnonor.smartalarm.frame.service.entity.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventCim {

    private String flag;
    private Msg msg;
    private Usr usr;
    private Ext ext;

    public Ext getExt() {
        return ext;
    }

    public String getFlag() {
        return flag;
    }

    public Msg getMsg() {
        return msg;
    }

    public Usr getUsr() {
        return usr;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    public void setUsr(Usr usr) {
        this.usr = usr;
    }

    /**
     * This Usr has only cid, eid and fr. Event.Usr also has uid, tid and the alarm time fields,
     * and Gson skips those keys when parsing into this type.
     */
    public class Usr {
        private String cid;
        private String eid;
        private String fr;

        public String getCid() {
            return cid;
        }

        public String getEid() {
            return eid;
        }

        public String getFr() {
            return fr;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setEid(String eid) {
            this.eid = eid;
        }

        public void setFr(String fr) {
            this.fr = fr;
        }
    }

    public class Msg {
        private String fmt;
        /**
         * Typed as Dat, so the dat value must be a JSON object with content and user. With Gson, a
         * string in that position fails to parse, while Event.Msg accepts the string form.
         */
        private Dat dat;

        public Dat getDat() {
            return dat;
        }

        public String getFmt() {
            return fmt;
        }

        public void setDat(Dat dat) {
            this.dat = dat;
        }

        public void setFmt(String fmt) {
            this.fmt = fmt;
        }
    }

    public class Dat {
        /**
         * Stays null when the JSON has no content key; an empty JSON array gives an empty list.
         */
        private List<Content> content;
        /**
         * Resolves to the outer EventCim.User, the event-level record, because Dat declares no
         * User class of its own.
         */
        private User user;

        public List<Content> getContent() {
            return content;
        }

        public User getUser() {
            return user;
        }

        public void setContent(List<Content> content) {
            this.content = content;
        }

        public void setUser(User user) {
            this.user = user;
        }
    }

    public class Content {
        private String data;
        private String format;
        private String url;
        /**
         * Inside Content, the name User resolves to the nested Content.User, which shadows
         * EventCim.User. Each content item therefore carries ch, tid, time, order and shift rather
         * than the event-level fields.
         */
        private User user;

        public String getData() {
            return data;
        }

        public String getFormat() {
            return format;
        }

        public String getUrl() {
            return url;
        }

        public User getUser() {
            return user;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUser(User user) {
            this.user = user;
        }

        /**
         * Per-item metadata. ch is a String here while Linkage.ch is an int, so values passed
         * between the two need conversion.
         */
        public class User {
            private String ch;
            private String tid;
            private String time;
            /**
             * order and shift default to 0 when the JSON omits them, which looks the same as an
             * explicit 0.
             */
            private int order;
            private int shift;

            public String getCh() {
                return ch;
            }

            public int getOrder() {
                return order;
            }

            public int getShift() {
                return shift;
            }

            public String getTid() {
                return tid;
            }

            public String getTime() {
                return time;
            }

            public void setCh(String ch) {
                this.ch = ch;
            }

            public void setOrder(int order) {
                this.order = order;
            }

            public void setShift(int shift) {
                this.shift = shift;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public void setTime(String time) {
                this.time = time;
            }
        }
    }

    public class User {
        private String cid;
        private String event_time;
        private String event_id;
        private String zone;
        private String mode;
        /**
         * img_cnt defaults to 0 if absent, and event_time stays a String with no parsing. The
         * underscore field names match the JSON keys directly, since no SerializedName is given.
         */
        private int img_cnt;
        private String trigger_by;

        public String getCid() {
            return cid;
        }

        public String getEvent_id() {
            return event_id;
        }

        public String getEvent_time() {
            return event_time;
        }

        public int getImg_cnt() {
            return img_cnt;
        }

        public String getMode() {
            return mode;
        }

        public String getTrigger_by() {
            return trigger_by;
        }

        public String getZone() {
            return zone;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setEvent_id(String event_id) {
            this.event_id = event_id;
        }

        public void setEvent_time(String event_time) {
            this.event_time = event_time;
        }

        public void setImg_cnt(int img_cnt) {
            this.img_cnt = img_cnt;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setTrigger_by(String trigger_by) {
            this.trigger_by = trigger_by;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }
    }

    public class Ext {
        /**
         * Same mapping as Event.Ext: the JSON key stream-push-info fills this field, which is read
         * through getLinkage.
         */
        @SerializedName("stream-push-info")
        private Linkage streamPushInfo;

        public Linkage getLinkage() {
            return streamPushInfo;
        }

        public void setLinkage(Linkage streamPushInfo) {
            this.streamPushInfo = streamPushInfo;
        }
    }

    /**
     * Has the same fields as Dat, but its user and its Content.user are typed with CimDat's own
     * nested classes. Dat and CimDat, and their Content and User types, are therefore not
     * interchangeable even when they hold identical data.
     */
    public class CimDat {
        private List<Content> content;
        /**
         * Resolves to CimDat.User, not EventCim.User.
         */
        private User user;

        public List<Content> getContent() {
            return content;
        }

        public User getUser() {
            return user;
        }

        public void setContent(List<Content> content) {
            this.content = content;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public class Content {
            private String data;
            private String format;
            private String url;
            /**
             * Resolves to CimDat.Content.User, the innermost declaration.
             */
            private User user;

            public String getData() {
                return data;
            }

            public String getFormat() {
                return format;
            }

            public String getUrl() {
                return url;
            }

            public User getUser() {
                return user;
            }

            public void setData(String data) {
                this.data = data;
            }

            public void setFormat(String format) {
                this.format = format;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUser(User user) {
                this.user = user;
            }

            /**
             * Creating one in code needs a CimDat.Content instance, which in turn needs a CimDat
             * and an EventCim, because every level is a non-static inner class.
             */
            public class User {
                private String ch;
                private String tid;
                private String time;
                private int order;
                private int shift;

                public String getCh() {
                    return ch;
                }

                public int getOrder() {
                    return order;
                }

                public int getShift() {
                    return shift;
                }

                public String getTid() {
                    return tid;
                }

                public String getTime() {
                    return time;
                }

                public void setCh(String ch) {
                    this.ch = ch;
                }

                public void setOrder(int order) {
                    this.order = order;
                }

                public void setShift(int shift) {
                    this.shift = shift;
                }

                public void setTid(String tid) {
                    this.tid = tid;
                }

                public void setTime(String time) {
                    this.time = time;
                }
            }
        }

        /**
         * Has the same fields as EventCim.User, but the two types are unrelated, so code that
         * handles both must read each one through its own accessors.
         */
        public class User {
            private String cid;
            private String event_time;
            private String event_id;
            private String zone;
            private String mode;
            private int img_cnt;
            private String trigger_by;

            public String getCid() {
                return cid;
            }

            public String getEvent_id() {
                return event_id;
            }

            public String getEvent_time() {
                return event_time;
            }

            public int getImg_cnt() {
                return img_cnt;
            }

            public String getMode() {
                return mode;
            }

            public String getTrigger_by() {
                return trigger_by;
            }

            public String getZone() {
                return zone;
            }

            public void setCid(String cid) {
                this.cid = cid;
            }

            public void setEvent_id(String event_id) {
                this.event_id = event_id;
            }

            public void setEvent_time(String event_time) {
                this.event_time = event_time;
            }

            public void setImg_cnt(int img_cnt) {
                this.img_cnt = img_cnt;
            }

            public void setMode(String mode) {
                this.mode = mode;
            }

            public void setTrigger_by(String trigger_by) {
                this.trigger_by = trigger_by;
            }

            public void setZone(String zone) {
                this.zone = zone;
            }
        }
    }
}
