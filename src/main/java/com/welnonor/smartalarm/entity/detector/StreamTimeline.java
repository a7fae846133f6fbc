/*
 * Describes a stream timeline: id, name, app, a Meta, and creation and modification times kept as
 * strings. Accessors store and return values as given, and toString prints all six fields.
 */
package com.welnonor.smartalarm.entity.detector;

import com.welnonor.smartalarm.frame.service.entity.stream.Meta;

import java.io.Serializable;

public class StreamTimeline implements Serializable {


    private String id;
    private String name;
    private String app;
    /**
     * Shares the Meta type with Chunk and Clip.
     */
    private Meta meta;
    /**
     * Both times are raw strings; nothing here parses them or checks that t_modified is not
     * earlier than t_create.
     */
    private String t_create;
    private String t_modified;

    public String getApp() {
        return app;
    }

    public String getId() {
        return id;
    }

    public Meta getMeta() {
        return meta;
    }

    public String getName() {
        return name;
    }

    public String getT_create() {
        return t_create;
    }

    public String getT_modified() {
        return t_modified;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setT_create(String t_create) {
        this.t_create = t_create;
    }

    public void setT_modified(String t_modified) {
        this.t_modified = t_modified;
    }

    @Override
    public String toString() {
        // Prints meta through Meta's own toString, or null when it is unset.
        return "StreamTimeline{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", app='" + app + '\'' +
                ", meta=" + meta +
                ", t_create='" + t_create + '\'' +
                ", t_modified='" + t_modified + '\'' +
                '}';
    }
}
