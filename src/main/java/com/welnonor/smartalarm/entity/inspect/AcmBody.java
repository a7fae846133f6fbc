package com.welnonor.smartalarm.entity.inspect;

/**
 * The result sent with /acm/finish: result (pass or reject for a survey), type and note.
 */
public class AcmBody {
    private String result;
    private String type;
    private String note;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
