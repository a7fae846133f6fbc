/*
 * Token request envelope shaped like LCRequestBody, but built from TokenSystem and TokenPhone, and
 * TokenPhone lacks the long id that LCParam carries. Both blocks stay null until set.
 */
package com.welnonor.smartalarm.entity.lc;

public class TokenParam {
    private TokenSystem system;
    private TokenPhone params;
    private String id;

    public TokenParam() {
    }

    public String getId() {
        return id;
    }

    public TokenPhone getParams() {
        return params;
    }

    public TokenSystem getSystem() {
        return system;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParams(TokenPhone params) {
        this.params = params;
    }

    public void setSystem(TokenSystem system) {
        this.system = system;
    }
}
