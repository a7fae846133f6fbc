/*
 * Carries the answer to a software update check: a result code and an Info block describing the
 * offered package. Callers compare getResult() with OK, which is 0, before reading getData(). data
 * stays null until it is set. Info is a non-static inner class, so each Info is tied to an
 * enclosing AppUpdate instance.
 */
package com.welnonor.smartalarm.entity;

import java.io.Serializable;

/**
 * 软件更新
 */

public class AppUpdate implements Serializable {

    public static final int OK = 0;

    private Info data;          //具体数据
    /**
     * Only 0 is named, through OK. This class gives no meaning to any other code.
     */
    private int result;         //0：成功

    public Info getData() {
        return data;
    }

    public int getResult() {
        return result;
    }

    public void setData(Info data) {
        this.data = data;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "AppUpdate{" + "result=" + result + ", data=" + data + '}';
    }

    public class Info implements Serializable {
        private String model;
        private String name;
        private String durl;
        private String create_time;
        /**
         * Stays 0 until it is set, while the String fields stay null.
         */
        private int version_code;
        private String description;

        public String getCreate_time() {
            return create_time;
        }

        public String getDescription() {
            return description;
        }

        public String getDurl() {
            return durl;
        }

        public String getModel() {
            return model;
        }

        public String getName() {
            return name;
        }

        public int getVersionCode() {
            return version_code;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDurl(String durl) {
            this.durl = durl;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setVersion_code(int version_code) {
            this.version_code = version_code;
        }

        /**
         * Each String field is printed inside single quotes, and a null one shows as the word
         * null, for example name='null'.
         */
        @Override
        public String toString() {
            return "Info{" + "model='" + model + '\'' +
                    ", name='" + name + '\'' +
                    ", durl='" + durl + '\'' +
                    ", create_time='" + create_time + '\'' +
                    ", version_code=" + version_code +
                    ", description='" + description + '\'' +
                    '}';
        }
    }
}
