/*
 * A serializable holder for one contact, filled and read only through plain getters and setters.
 * Every field is a String and stays null until its setter runs, so a reader must expect null for
 * the name, the note or any phone slot that was never set.
 */
package com.welnonor.smartalarm.query.entity;

import java.io.Serializable;

/**
 * One contact person of a client: id, name, up to five phone numbers and a note.
 */
public class Contact implements Serializable {
    private String contactId;
    private String name;
    /**
     * tel is the first phone number; tel1 to tel4 are separate, independent slots, and any of them
     * may be null while a later one is set.
     */
    private String tel;
    private String tel1;
    private String tel2;
    private String tel3;
    private String tel4;
    private String note;

    public String getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getTel() {
        return tel;
    }

    public String getTel1() {
        return tel1;
    }

    public String getTel2() {
        return tel2;
    }

    public String getTel3() {
        return tel3;
    }

    public String getTel4() {
        return tel4;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setTel1(String tel1) {
        this.tel1 = tel1;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public void setTel3(String tel3) {
        this.tel3 = tel3;
    }

    public void setTel4(String tel4) {
        this.tel4 = tel4;
    }
}
