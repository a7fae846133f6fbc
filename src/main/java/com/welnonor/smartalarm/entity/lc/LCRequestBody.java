/*
 * Request envelope pairing an LCSystem block (app id, signature, time, nonce, version) with an
 * LCParam block and an id string; both blocks stay null until set separately.
 */
package com.welnonor.smartalarm.entity.lc;

public class LCRequestBody {
    private LCSystem system;
    private LCParam params;
    private String id;

    public LCRequestBody() {

    }

    public String getId() {
        return id;
    }

    public LCParam getParams() {
        return params;
    }

    public LCSystem getSystem() {
        return system;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParams(LCParam params) {
        this.params = params;
    }

    public void setSystem(LCSystem system) {
        this.system = system;
    }
}
