/*
 * Wraps a single basic Police record, with no task list, behind one getter and setter.
 */
package com.welnonor.smartalarm.entity.police;

import java.io.Serializable;

public class PoliceDetail2 implements Serializable {
    private Police basic;

    public Police getBasic() {
        return basic;
    }

    public void setBasic(Police basic) {
        this.basic = basic;
    }
}
