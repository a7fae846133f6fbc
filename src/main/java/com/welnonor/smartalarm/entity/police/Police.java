/*
 * Holds one incident record as plain values: mostly Strings, plus float coordinates, int scores
 * and a checklist, each with its own getter and setter. Several fields look alike but are stored
 * separately, such as acceptTime, accept_time and time_accept, or taskId and task_id. No method
 * here keeps them in step. The static combine method merges two records by reflection. It walks
 * the declared fields and writes each set value of the first record onto the second, so a partial
 * record can be laid over a fuller one without erasing what the partial one leaves unset.
 */
package com.welnonor.smartalarm.entity.police;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

public class Police implements Serializable {
    private String content;
    private String name;
    /**
     * Like every time field here, this is an unparsed String. The class does no date parsing or
     * checking, so whatever format the caller gives is stored as is.
     */
    private String arrive_time;
    private String arrive_note;
    /**
     * This field is separate from arrivedTid on the next line. Each has its own accessor pair, and
     * neither setter touches the other.
     */
    private String arrive_tid;
    private String arrivedTid;
    private String close_name;
    private String close_time;
    private String close_tid;
    private String close_note;
    private String note;
    private String task_id;
    // 报告人Tid
    private String report_tid;
    private String incharge_time;
    private String incharge_note;
    private String subtype;
    private String report_note;
    /**
     * These are camel-case twins of accept_name and accept_tid further down, but they are separate
     * fields. After setting only one form, the other still reads null.
     */
    private String acceptName;
    private String acceptTid;
    // 申报人电话
    private String contact_tel;
    /**
     * assign_time, assignTime and time_assign are three separate fields. Setting one leaves the
     * other two unchanged.
     */
    private String assign_time;
    private String report_time;
    private String arrive_name;
    /**
     * The float and int fields can never be null; combine copies them only when they are not 0.
     */
    private float arrive_lat;
    private String accept_name;
    /**
     * Coordinates are floats, which keep only about 7 significant digits. A value near 100 given
     * to 6 decimal places can lose its last digit when stored.
     */
    private float arrive_lon;
    private float location_lat;
    private float location_lon;
    /**
     * The getter is named getEvaluateNote but the setter is setEvaluate_note, so the two accessors
     * use different name forms.
     */
    private String evaluate_note;
    /**
     * finishTime and time_finish are separate fields with separate accessors.
     */
    private String finishTime;
    // 团队成员的Tid集合
    private String group_tid;
    private String task;
    private String assignTime;
    // 申报人位置描述
    private String location;
    private String tid;
    private String tid_source;
    /**
     * acceptTime, accept_time and time_accept are three separate fields. Reading one does not
     * reflect a value written to another.
     */
    private String acceptTime;
    private String incharge_tid;
    private String type;
    private String accept_tid;
    private String accept_time;
    // 警情编号
    private String case_id;
    // 警情标题
    private String title;
    // 警情内容
    private String case_content;
    private String case_time;
    private String case_contact_tel;
    private String case_contact_name;
    private String time_finish;
    private String time_assign;
    private float report_lat;
    private float report_lon;
    private String incharge_name;
    // 警情位置
    private String case_location;
    private float case_lon;
    private float case_lat;
    private String status;
    private String case_title;
    private String contact_name;
    private String incharge_task_id;
    private String reqId;
    // 例行检查
    private List<PoliceCheck> checkList;
    private String time_accept;
    /**
     * The accessors are getfKey and setfKey, with a lowercase f right after get or set.
     */
    private String fKey;
    /**
     * taskId, task_id and incharge_task_id are three separate fields.
     */
    private String taskId;
    /**
     * The int evaluation fields start at 0. Their getters use camel-case names such as
     * getEvaluateSpeed, while their setters keep the underscore form, such as setEvaluate_speed.
     */
    private int evaluate_speed;
    private String evaluate_time;
    private int distance;
    private int score;
    private int evaluate_attitude;
    private int evaluate_quality;
    /**
     * This field is read through getEvaluateSignatureFid but written through
     * setEvaluate_signature_fid.
     */
    private String evaluate_signature_fid;
    private String result;
    private String evaluate_tid;
    private String time;

    // Copies every non-null, non-zero field value of pd1 onto pd2, using the fields declared by pd1's class
    public static Police combine(Police pd1, Police pd2) {
        // Neither argument may be null, because getClass is called on each before any field is
        // read.
        Class<? extends Police> pd1Class = pd1.getClass();
        Class<? extends Police> pd2Class = pd2.getClass();

        Field[] pd1fFields = pd1Class.getDeclaredFields();
        // Both arrays come from pd1's class, so index i names the same field in each. pd2 must be
        // an instance of the class that declares those fields; otherwise set throws
        // IllegalArgumentException, which is caught below and only printed.
        Field[] pd2fFields = pd1Class.getDeclaredFields();
        for (int i = 0; i < pd1fFields.length; i++) {
            Field fPd1 = pd1fFields[i];
            Field fPd2 = pd2fFields[i];

            // Every field is private, so the accessible flag is set on both Field objects before
            // fPd1 reads and fPd2 writes. Without it, each access would throw
            // IllegalAccessException.
            fPd1.setAccessible(true);
            fPd2.setAccessible(true);

            try {
                // Primitive fields come back boxed and are never null, so their unset value 0 is
                // skipped like a null. An empty but non-null String still overwrites.
                Object value = fPd1.get(pd1);
                // Example: if pd1.title is "A", pd1.case_lat is 0, pd2.title is null and
                // pd2.case_lat is 30.5, then pd2 ends with title "A" and case_lat still 30.5.
                // Every primitive field here is an int or a float, so the Number cast holds. A
                // boolean or char field would throw a ClassCastException, which neither catch
                // block handles.
                if (value != null && !(fPd1.getType().isPrimitive() && ((Number) value).doubleValue() == 0))
                    fPd2.set(pd2, value);
            } catch (IllegalArgumentException e) {
                // A field that fails is printed and skipped, and the loop goes on. The merge can
                // therefore end partway with no sign to the caller.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // The method returns the same pd2 object it changed in place, not a new record. pd1 is
        // only read.
        return pd2;
    }

    public String getAcceptName() {
        return acceptName;
    }

    public String getAcceptTid() {
        return acceptTid;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public String getAccept_name() {
        return accept_name;
    }

    public String getAccept_tid() {
        return accept_tid;
    }

    public String getAccept_time() {
        return accept_time;
    }

    public float getArrive_lat() {
        return arrive_lat;
    }

    public float getArrive_lon() {
        return arrive_lon;
    }

    public String getArrive_name() {
        return arrive_name;
    }

    public String getArrive_note() {
        return arrive_note;
    }

    public String getArrive_tid() {
        return arrive_tid;
    }

    public String getArrive_time() {
        return arrive_time;
    }

    public String getArrivedTid() {
        return arrivedTid;
    }

    public String getAssignTime() {
        return assignTime;
    }

    public String getAssign_time() {
        return assign_time;
    }

    public String getCase_contact_name() {
        return case_contact_name;
    }

    public String getCase_contact_tel() {
        return case_contact_tel;
    }

    public String getCase_content() {
        return case_content;
    }

    public String getCase_id() {
        return case_id;
    }

    public float getCase_lat() {
        return case_lat;
    }

    public String getCase_location() {
        return case_location;
    }

    public float getCase_lon() {
        return case_lon;
    }

    public String getCase_time() {
        return case_time;
    }

    public String getCase_title() {
        return case_title;
    }

    /**
     * This returns the stored list itself, so a caller that edits it changes this record.
     */
    public List<PoliceCheck> getCheckList() {
        return checkList;
    }

    public String getClose_name() {
        return close_name;
    }

    public String getClose_note() {
        return close_note;
    }

    public String getClose_tid() {
        return close_tid;
    }

    public String getClose_time() {
        return close_time;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getContact_tel() {
        return contact_tel;
    }

    public String getContent() {
        return content;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * The getter has a camel-case name, but the matching setter is setEvaluate_attitude.
     */
    public int getEvaluateAttitude() {
        return evaluate_attitude;
    }

    public String getEvaluateNote() {
        return evaluate_note;
    }

    /**
     * This reads evaluate_quality; the matching setter is named setEvaluate_quality.
     */
    public int getEvaluateQuality() {
        return evaluate_quality;
    }

    public String getEvaluateSignatureFid() {
        return evaluate_signature_fid;
    }

    public int getEvaluateSpeed() {
        return evaluate_speed;
    }

    public String getEvaluate_tid() {
        return evaluate_tid;
    }

    public String getEvaluate_time() {
        return evaluate_time;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getGroup_tid() {
        return group_tid;
    }

    public String getIncharge_name() {
        return incharge_name;
    }

    public String getIncharge_note() {
        return incharge_note;
    }

    public String getIncharge_task_id() {
        return incharge_task_id;
    }

    public String getIncharge_tid() {
        return incharge_tid;
    }

    public String getIncharge_time() {
        return incharge_time;
    }

    public String getLocation() {
        return location;
    }

    public float getLocation_lat() {
        return location_lat;
    }

    public float getLocation_lon() {
        return location_lon;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public float getReport_lat() {
        return report_lat;
    }

    public float getReport_lon() {
        return report_lon;
    }

    public String getReport_note() {
        return report_note;
    }

    public String getReport_tid() {
        return report_tid;
    }

    public String getReport_time() {
        return report_time;
    }

    public String getReqId() {
        return reqId;
    }

    public String getResult() {
        return result;
    }

    public int getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getTask() {
        return task;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getTid() {
        return tid;
    }

    public String getTid_source() {
        return tid_source;
    }

    public String getTime() {
        return time;
    }

    public String getTime_accept() {
        return time_accept;
    }

    public String getTime_assign() {
        return time_assign;
    }

    public String getTime_finish() {
        return time_finish;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getfKey() {
        return fKey;
    }

    public void setAcceptName(String acceptName) {
        this.acceptName = acceptName;
    }

    public void setAcceptTid(String acceptTid) {
        this.acceptTid = acceptTid;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public void setAccept_name(String accept_name) {
        this.accept_name = accept_name;
    }

    public void setAccept_tid(String accept_tid) {
        this.accept_tid = accept_tid;
    }

    public void setAccept_time(String accept_time) {
        this.accept_time = accept_time;
    }

    public void setArrive_lat(float arrive_lat) {
        this.arrive_lat = arrive_lat;
    }

    public void setArrive_lon(float arrive_lon) {
        this.arrive_lon = arrive_lon;
    }

    public void setArrive_name(String arrive_name) {
        this.arrive_name = arrive_name;
    }

    public void setArrive_note(String arrive_note) {
        this.arrive_note = arrive_note;
    }

    public void setArrive_tid(String arrive_tid) {
        this.arrive_tid = arrive_tid;
    }

    public void setArrive_time(String arrive_time) {
        this.arrive_time = arrive_time;
    }

    public void setArrivedTid(String arrivedTid) {
        this.arrivedTid = arrivedTid;
    }

    public void setAssignTime(String assignTime) {
        this.assignTime = assignTime;
    }

    public void setAssign_time(String assign_time) {
        this.assign_time = assign_time;
    }

    public void setCase_contact_name(String case_contact_name) {
        this.case_contact_name = case_contact_name;
    }

    public void setCase_contact_tel(String case_contact_tel) {
        this.case_contact_tel = case_contact_tel;
    }

    public void setCase_content(String case_content) {
        this.case_content = case_content;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public void setCase_lat(float case_lat) {
        this.case_lat = case_lat;
    }

    public void setCase_location(String case_location) {
        this.case_location = case_location;
    }

    public void setCase_lon(float case_lon) {
        this.case_lon = case_lon;
    }

    public void setCase_time(String case_time) {
        this.case_time = case_time;
    }

    public void setCase_title(String case_title) {
        this.case_title = case_title;
    }

    /**
     * The given list is stored as is, without copying, and may be null. Later changes to it show
     * through getCheckList.
     */
    public void setCheckList(List<PoliceCheck> checkList) {
        this.checkList = checkList;
    }

    public void setClose_name(String close_name) {
        this.close_name = close_name;
    }

    public void setClose_note(String close_note) {
        this.close_note = close_note;
    }

    public void setClose_tid(String close_tid) {
        this.close_tid = close_tid;
    }

    public void setClose_time(String close_time) {
        this.close_time = close_time;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public void setContact_tel(String contact_tel) {
        this.contact_tel = contact_tel;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * The setter keeps the underscore form, while the getter is getEvaluateAttitude.
     */
    public void setEvaluate_attitude(int evaluate_attitude) {
        this.evaluate_attitude = evaluate_attitude;
    }

    public void setEvaluate_note(String evaluate_note) {
        this.evaluate_note = evaluate_note;
    }

    public void setEvaluate_quality(int evaluate_quality) {
        this.evaluate_quality = evaluate_quality;
    }

    public void setEvaluate_signature_fid(String evaluate_signature_fid) {
        this.evaluate_signature_fid = evaluate_signature_fid;
    }

    public void setEvaluate_speed(int evaluate_speed) {
        this.evaluate_speed = evaluate_speed;
    }

    public void setEvaluate_tid(String evaluate_tid) {
        this.evaluate_tid = evaluate_tid;
    }

    public void setEvaluate_time(String evaluate_time) {
        this.evaluate_time = evaluate_time;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public void setGroup_tid(String group_tid) {
        this.group_tid = group_tid;
    }

    public void setIncharge_name(String incharge_name) {
        this.incharge_name = incharge_name;
    }

    public void setIncharge_note(String incharge_note) {
        this.incharge_note = incharge_note;
    }

    public void setIncharge_task_id(String incharge_task_id) {
        this.incharge_task_id = incharge_task_id;
    }

    public void setIncharge_tid(String incharge_tid) {
        this.incharge_tid = incharge_tid;
    }

    public void setIncharge_time(String incharge_time) {
        this.incharge_time = incharge_time;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocation_lat(float location_lat) {
        this.location_lat = location_lat;
    }

    public void setLocation_lon(float location_lon) {
        this.location_lon = location_lon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setReport_lat(float report_lat) {
        this.report_lat = report_lat;
    }

    public void setReport_lon(float report_lon) {
        this.report_lon = report_lon;
    }

    public void setReport_note(String report_note) {
        this.report_note = report_note;
    }

    public void setReport_tid(String report_tid) {
        this.report_tid = report_tid;
    }

    public void setReport_time(String report_time) {
        this.report_time = report_time;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setTask(String task) {
        this.task = task;
    }

    /**
     * This writes only taskId. task_id and incharge_task_id keep their own values.
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTid_source(String tid_source) {
        this.tid_source = tid_source;
    }

    /**
     * This sets only the plain time field. case_time, report_time and the other time fields stay
     * as they were.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public void setTime_accept(String time_accept) {
        this.time_accept = time_accept;
    }

    public void setTime_assign(String time_assign) {
        this.time_assign = time_assign;
    }

    public void setTime_finish(String time_finish) {
        this.time_finish = time_finish;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setfKey(String fKey) {
        this.fKey = fKey;
    }
}
