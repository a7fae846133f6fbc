/*
 * Holds one message as read from JSON by Gson, where from_name and to_name map to fromName and
 * toName and the other fields use their own names. Instances sort by numeric mid, largest first,
 * through compareTo. transform(Context) reads type and format, then parses body into content,
 * image, url, cmd, uid, eid, cid, the alarm times, linkage and local, using the ThingsManager
 * cache and session, DeviceManager display names and CommandHandler. Base64 jpg content is written
 * as a JPEG under the external storage thumb folder, and that path is kept in image. type, format,
 * body, code, from and to must be filled in before transform runs.
 */
package com.welnonor.smartalarm.frame.service.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.welnonor.smartalarm.evaluate.entity.EvaluateResult2;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.core.command.CommandHandler;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.welnonor.smartalarm.frame.service.entity.message.Event;
import com.welnonor.smartalarm.frame.service.entity.message.EventCim;
import com.welnonor.smartalarm.frame.service.entity.message.IMCim;
import com.welnonor.smartalarm.frame.service.entity.message.Linkage;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import lib.common.base.permission.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * 消息对象
 */
public class Message implements Serializable, Comparable {

    /**
     * 消息目标类型 - 设备
     */
    public static final int DEVICE = 1;

    /**
     * 消息目标类型 - 用户
     */
    public static final int USER = 2;

    /**
     * 消息目标类型 - 群
     */
    public static final int GROUP = 3;

    /**
     * 消息目标类型 - 任务
     */
    public static final int TASK = 4;
    /**
     * 消息目标类型 - 评价
     */
    public static final int EVALUATE = 5;
    /**
     * 消息唯一id
     */
    private String mid;
    /**
     * 消息发送时间
     */
    private String time;
    /**
     * 消息发送方id
     */
    private String from;
    /**
     * 消息接收方id
     */
    private String to;
    /**
     * 文字消息内容
     */
    private String content;
    /**
     * 媒体文件网络地址
     */
    private String url;
    /**
     * 消息发送方名称
     */
    @SerializedName("from_name")
    private String fromName;
    /**
     * 消息接收方名称
     */
    @SerializedName("to_name")
    private String toName;
    /**
     * 消息正文
     */
    private String body;
    /**
     * 消息类型（e - 事件消息，im - 即时消息）
     */
    private String type;
    /**
     * 消息目标类型（见 DEVICE、USER、GROUP、TASK、EVALUATE）
     */
    private int target;
    // 消息格式（text、cim、cmd、evaluate）
    private String format;

    /**
     * 是否为本地消息
     */
    private boolean local;
    /**
     * 命令消息
     */
    private String cmd;
    /**
     * 图片字段
     */
    private String image;

    // - 防区报警字段 -

    //部件号
    private String code;
    //所在那个hub
    private String cid;
    // account
    private String uid;
    //type
    private String eid;
    //推送事件时间
    private String alarmTime;
    //发送报警给面板的时间
    private String pnlAlarmTime;
    // 防区部件号对应的事件是否是联动
    private boolean hardLinkage;
    // - 联动字段 -
    private Linkage linkage;
    // - 任务字段 -
    private String taskType;

    /**
     * Orders messages by mid read as a long, larger ids first, so a sorted list runs newest to
     * oldest when mids grow over time. Equal ids yield 0.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        // The cast throws ClassCastException when the argument is not a Message, so a list passed
        // to a sort should hold only Message objects.
        String mid = getMid();
        String anotherMid = ((Message) another).getMid();
        // Both ids start at 0. Long.valueOf also throws NumberFormatException for a null mid, so a
        // missing mid sorts as 0 too.
        long id = 0;
        long anotherId = 0;
        try {
            // A mid that fails to parse counts as 0. For
            // example, mid "12" against "abc" compares 12 with 0, so "12" sorts first.
            id = Long.valueOf(mid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            anotherId = Long.valueOf(anotherMid);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The arguments are swapped to get descending order. For mids "5" and "9", comparing the
        // "5" message gives Long.compare(9, 5), which is positive, so "5" sorts after "9".
        return Long.compare(anotherId, id);
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getBody() {
        return body;
    }

    public String getCid() {
        return cid;
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * transform rejects event messages unless this value is exactly the string "8". A null code is
     * rejected as well.
     */
    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public String getEid() {
        return eid;
    }

    public String getFormat() {
        return format;
    }

    public String getFrom() {
        return from;
    }

    public String getFromName() {
        return fromName;
    }

    /**
     * Holds the local file path chosen by transform for a jpg content entry. It is set even when
     * no image bytes were written to that file.
     */
    public String getImage() {
        return image;
    }

    public Linkage getLinkage() {
        return linkage;
    }

    public String getMid() {
        return mid;
    }

    public String getPnlAlarmTime() {
        return pnlAlarmTime;
    }

    /**
     * Stays 0 when the JSON has no target, and 0 matches none of the DEVICE to EVALUATE constants.
     */
    public int getTarget() {
        return target;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getTime() {
        return time;
    }

    public String getTo() {
        return to;
    }

    public String getToName() {
        return toName;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    /**
     * transform sets this to true whenever it stores a linkage, from either the Event layout or
     * the EventCim layout. It never sets it back to false.
     */
    public boolean isHardLinkage() {
        return hardLinkage;
    }

    /**
     * transform sets this to true for cmd messages and for cim messages whose sender is not a
     * cached device. It also sets it for text and evaluate messages sent by the session user, and
     * sets it to false for cim messages from a device.
     */
    public boolean isLocal() {
        return local;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setHardLinkage(boolean hardLinkage) {
        this.hardLinkage = hardLinkage;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLinkage(Linkage linkage) {
        this.linkage = linkage;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * compareTo reads this value as a long, so a mid that is not a decimal number sorts as 0.
     */
    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setPnlAlarmTime(String pnlAlarmTime) {
        this.pnlAlarmTime = pnlAlarmTime;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints every field, including the full body and the local image path. The linkage field
        // is printed through Linkage's own toString.
        return "Message{" +
                "mid='" + mid + '\'' +
                ", time='" + time + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", fromName='" + fromName + '\'' +
                ", toName='" + toName + '\'' +
                ", body='" + body + '\'' +
                ", type='" + type + '\'' +
                ", target=" + target +
                ", format='" + format + '\'' +
                ", local=" + local +
                ", cmd='" + cmd + '\'' +
                ", image='" + image + '\'' +
                ", code='" + code + '\'' +
                ", cid='" + cid + '\'' +
                ", uid='" + uid + '\'' +
                ", eid='" + eid + '\'' +
                ", alarmTime='" + alarmTime + '\'' +
                ", pnlAlarmTime='" + pnlAlarmTime + '\'' +
                ", hardLinkage=" + hardLinkage +
                ", linkage=" + linkage +
                ", taskType='" + taskType + '\'' +
                '}';
    }

    /**
     * 根据消息类型与格式解析 body，填充内容、图片、联动等字段；事件消息 code 不为 8 时返回 false
     */
    public boolean transform(Context context) {
        // Only types "e" and "im" are parsed. Any other type reaches the final return true with no
        // fields changed.
        if ("e".equals(getType())) {
            // This is the only path that returns false, so the caller can tell that an event
            // message was skipped.
            if (!"8".equals(getCode()))
                return false;
            try {
                // 先按 Event 格式解析
                Gson gson = new Gson();
                // Tries the Event layout first. A JsonParseException, or its JsonSyntaxException
                // subclass, sends the same body to the EventCim layout instead. A failure in that
                // second parse is logged and the body is left unparsed.
                Event event = gson.fromJson(getBody(), Event.class);
                // Gson returns null for an empty body, and in that case this branch sets nothing.
                if (event != null) {
                    Event.Msg msg = event.getMsg();
                    if (msg != null) {
                        // The event text goes into content, replacing whatever was there before.
                        setContent(msg.getDat());
                    }
                    Event.Usr usr = event.getUsr();
                    if (usr != null) {
                        // These five values come from the usr block and overwrite the fields one
                        // by one, so a value missing from the JSON becomes null.
                        setUid(usr.getUid());
                        setEid(usr.getEid());
                        setCid(usr.getCid());
                        setAlarmTime(usr.getAlarmTime());
                        setPnlAlarmTime(usr.getPnlAlarmTime());
                    }

                    // A linkage read from ext gets the tid from usr and, when the device is
                    // cached, a display name from DeviceManager.
                    if (event.getExt() != null) {
                        Linkage linkage = event.getExt().getLinkage();
                        if (linkage != null) {
                            if (usr != null) {
                                linkage.setTid(usr.getTid());
                                // The cache is keyed by tid. When there is no cache entry,
                                // deviceName keeps whatever the JSON gave.
                                Things things = ThingsManager.getInstance().getThingsCache().get(usr.getTid());
                                if (things != null) {
                                    linkage.setDeviceName(DeviceManager.getInstance().getDisplayName(things));
                                }
                                // 附加联动也设置设备信息
                                if (linkage.getExtras() != null && linkage.getExtras().size() > 0) {
                                    // Extra linkages get the same tid and display name as the main
                                    // one, so each of them points at the reporting device.
                                    for (Linkage l :
                                            linkage.getExtras()) {
                                        l.setTid(usr.getTid());
                                        if (things != null)
                                            l.setDeviceName(DeviceManager.getInstance().getDisplayName(things));
                                    }
                                }
                            }
                            // The linkage is stored even when usr is null, and in that case it
                            // carries no tid or device name.
                            setLinkage(linkage);
                            setHardLinkage(true);
                        }
                    }
                }
            } catch (JsonParseException e) {
                // Only JsonParseException leads here. Any other exception thrown while filling
                // fields above leaves transform.
                e.printStackTrace();
                // 解析失败时按 EventCim 格式解析
                Gson gson = new Gson();
                EventCim eventCim = null;
                try {
                    // eventCim stays null when this parse fails or the body is empty, and then no
                    // field is set in this branch.
                    eventCim = gson.fromJson(getBody(), EventCim.class);
                } catch (JsonParseException e2) {
                    e2.printStackTrace();
                }
                if (eventCim != null) {
                    EventCim.Msg msg = eventCim.getMsg();
                    if (msg != null && msg.getDat() != null) {
                        List<EventCim.Content> contentList = msg.getDat().getContent();
                        if (contentList != null && contentList.size() > 0) {
                            // Only the first entry of the content list is read, and later entries
                            // are ignored.
                            EventCim.Content content = contentList.get(0);
                            if (content != null) {
                                String format = content.getFormat();
                                // Only the formats "text" and "jpg" are handled; any other format
                                // leaves content, image and url unchanged.
                                if ("text".equals(format)) {
                                    setContent(content.getData());
                                } else if ("jpg".equals(format)) {
                                    // Without READ_EXTERNAL_STORAGE, or with null data, image and
                                    // url stay unset.
                                    if (PermissionHelper.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE") && content.getData() != null) {
                                        // Data that is not valid base64 counts as bytes that do
                                        // not decode into a bitmap.
                                        byte[] bytesImage2 = new byte[0];
                                        try {
                                            bytesImage2 = Base64.decode(content.getData(), Base64.DEFAULT);
                                        } catch (IllegalArgumentException e1) {
                                            e1.printStackTrace();
                                        }
                                        Bitmap bm = BitmapFactory.decodeByteArray(bytesImage2, 0, bytesImage2.length);
                                        // dir already ends in "/", and the path built below adds
                                        // another "/". That joined string is both the file opened
                                        // and the value stored in image.
                                        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName() + "/thumb/";
                                        // The name is the current time in milliseconds, so two
                                        // images saved in the same millisecond get the same path,
                                        // and the later one replaces the earlier.
                                        String fileName = System.currentTimeMillis() + ".jpg";
                                        File file = new File(dir);
                                        // The result of mkdirs is not checked. If the folder
                                        // cannot be created, FileOutputStream throws
                                        // FileNotFoundException, which is caught and logged below.
                                        if (!file.exists()) file.mkdirs();
                                        FileOutputStream os = null;
                                        try {
                                            os = new FileOutputStream(dir + "/" + fileName);
                                            // When the bytes do not decode into a bitmap, nothing
                                            // is written, but the file opened just above
                                            // still exists.
                                            if (bm != null) {
                                                bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                                os.flush();
                                                os.close();
                                            }
                                        } catch (FileNotFoundException e1) {
                                            e1.printStackTrace();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        } finally {
                                            // The finally block closes the stream on every path,
                                            // including when bm was null. Closing a
                                            // FileOutputStream that was already closed above has
                                            // no effect.
                                            if (os != null) {
                                                try {
                                                    os.close();
                                                } catch (IOException e2) {
                                                    e2.printStackTrace();
                                                }
                                            }
                                        }
                                        // recycle frees the bitmap's pixel memory once the JPEG is
                                        // written, and bm is not used after this.
                                        if (bm != null) {
                                            bm.recycle();
                                        }
                                        // image and url are set even when the write failed or the
                                        // bytes were not a bitmap.
                                        setImage(dir + "/" + fileName);
                                        setUrl(content.getUrl());
                                    }
                                }
                            }
                        }
                    }
                    // The EventCim layout only supplies eid and cid. uid and the alarm times keep
                    // their previous values.
                    EventCim.Usr usr = eventCim.getUsr();
                    if (usr != null) {
                        setEid(usr.getEid());
                        setCid(usr.getCid());
                    }
                    EventCim.Ext ext = eventCim.getExt();
                    if (ext != null && ext.getLinkage() != null) {
                        // Unlike the Event branch, this linkage is stored as parsed, with no tid
                        // or device name added.
                        setLinkage(ext.getLinkage());
                        setHardLinkage(true);
                    }
                }
            }
        } else if ("im".equals(getType())) {
            if ("cmd".equals(getFormat())) {
                String cmd;
                // The body is split at the first comma into at most two parts, and the first part
                // is the command name. For example, "arm,1,2" gives cmd "arm". The body must not
                // be null here.
                String[] message = getBody().split(",", 2);
                cmd = message[0];
                CommandHandler commandHandler = new CommandHandler();
                // The handler gets the whole body. A non-null result becomes the content and the
                // command is recorded; a null result leaves content and cmd as they were.
                String intact = commandHandler.handle(context, cmd, getBody());
                if (intact != null) {
                    setContent(intact);
                    setCmd(cmd);
                }
                // Command messages are always marked local, whatever the handler returned.
                setLocal(true);
            } else if ("cim".equals(getFormat())) {
                Things things = ThingsManager.getInstance().getThingsCache().get(getFrom());
                // A sender found in the Things cache with a tid counts as a device, and any other
                // sender counts as the user.
                if (things != null && things.getTid() != null) {
                    // 来自设备的消息，交换收发方
                    String temp = getFrom();
                    setFrom(getTo());
                    setTo(temp);
                    // After the swap, from holds the original receiver and to holds the device id.
                    setLocal(false);
                } else {
                    // 我发出去的消息
                    setLocal(true);
                }
                try {
                    IMCim imCim = new Gson().fromJson(getBody(), IMCim.class);
                    if (imCim != null && imCim.getContent() != null) {
                        // Every entry is handled in order. A later text entry replaces content,
                        // and a later jpg entry replaces image and url.
                        for (int i = 0; i < imCim.getContent().size(); i++) {
                            IMCim.Content content = imCim.getContent().get(i);
                            String format = content.getFormat();
                            // Entries with a null format are skipped.
                            if (format != null && format.equals("jpg")) {
                                if (PermissionHelper.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE") && content.getData() != null) {
                                    // As in the EventCim branch, the data is checked for null
                                    // before decoding; data that is not valid base64 is skipped.
                                    byte[] bytesImage2;
                                    try {
                                        bytesImage2 = Base64.decode(content.getData(), Base64.DEFAULT);
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                        // Bad base64 skips only this entry, and the loop goes on
                                        // with the next one.
                                        continue;
                                    }
                                    Bitmap bm = BitmapFactory.decodeByteArray(bytesImage2, 0, bytesImage2.length);
                                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName() + "/thumb/";
                                    String fileName = System.currentTimeMillis() + ".jpg";
                                    File file = new File(dir);
                                    if (!file.exists()) file.mkdirs();
                                    FileOutputStream os = null;
                                    try {
                                        os = new FileOutputStream(dir + "/" + fileName);
                                        if (bm != null) {
                                            bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                            os.flush();
                                            os.close();
                                        }
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (os != null) {
                                            try {
                                                os.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    if (bm != null) {
                                        bm.recycle();
                                    }
                                    setImage(dir + "/" + fileName);
                                    setUrl(content.getUrl());
                                }
                            } else if (format != null && format.equals("text")) {
                                setContent(content.getData());
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else if ("text".equals(getFormat())) {
                // Plain text is copied from body to content without parsing.
                setContent(getBody());
                String uid = ThingsManager.getInstance().getSession().getUserTid();
                // from must not be null here. local is only ever set to true in this branch, so a
                // true value set earlier is kept.
                if (getFrom().equals(uid)) {
                    setLocal(true);
                }
            } else if ("evaluate".equals(getFormat())) {
                // A null or empty body leaves content unchanged.
                if (!TextUtils.isEmpty(getBody())) {
                    try {
                        EvaluateResult2 rsp = new Gson().fromJson(getBody(), new TypeToken<EvaluateResult2>() {
                        }.getType());
                        if (rsp != null) {
                            // This writes the field directly, joining the three lines with
                            // newlines. A null line shows up as the text "null", for example
                            // "a\nnull\nc".
                            content = rsp.getFirstLine() + "\n" + rsp.getSecondLine() + "\n" + rsp.getThirdLine();
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                // The same sender check as the text format sets local for evaluations the session
                // user sent.
                String uid = ThingsManager.getInstance().getSession().getUserTid();
                if (getFrom().equals(uid)) {
                    setLocal(true);
                }
            }
        }
        // Every path other than the rejected event code ends here, including unknown types and
        // formats and failed parses.
        return true;
    }

}
