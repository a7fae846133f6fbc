/*
 * Groups one basic Police record with a list of Police task records, each read and written through
 * its own accessor pair. Both start null until set.
 */
package com.welnonor.smartalarm.entity.police;

import java.io.Serializable;
import java.util.List;

public class PoliceDetail implements Serializable {
    private Police basic;
    private List<Object> messages;
    private List<Police> tasks;

    public Police getBasic() {
        return basic;
    }

    public List<Police> getTasks() {
        return tasks;
    }

    public void setBasic(Police basic) {
        this.basic = basic;
    }

    public void setTasks(List<Police> tasks) {
        this.tasks = tasks;
    }

}
