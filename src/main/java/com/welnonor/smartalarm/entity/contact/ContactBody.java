/*
 * Holds a list of ImageData as content, exposed through a plain getter and setter.
 */
package com.welnonor.smartalarm.entity.contact;

import java.util.List;

public class ContactBody {
    private List<ImageData> content;



    public List<ImageData> getContent() {
        return content;
    }

    public void setContent(List<ImageData> content) {
        this.content = content;
    }



}
