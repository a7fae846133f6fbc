/*
 * Response wrapper pairing an err string with a map from String keys to lists of LinkageRule. The
 * getter returns the stored map itself, not a copy.
 */
package com.welnonor.smartalarm.frame.service.entity.linkage;

import java.util.List;
import java.util.Map;

public class LinkageRuleResult {

    private String err;
    private Map<String, List<LinkageRule>> result;

    public String getErr() {
        return err;
    }

    public Map<String, List<LinkageRule>> getResult() {
        return result;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setResult(Map<String, List<LinkageRule>> result) {
        this.result = result;
    }
}
