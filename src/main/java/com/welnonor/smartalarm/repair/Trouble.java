/*
 * Payload of a repair report: RepairFragment serializes it with Gson, so the field names trb and
 * note become the JSON keys carrying the content and remark texts.
 */
package com.welnonor.smartalarm.repair;

public class Trouble {
    private String trb;
    private String note;

    public Trouble(String trb, String note) {
        this.trb = trb;
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public String getTrb() {
        return trb;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTrb(String trb) {
        this.trb = trb;
    }

}
