package com.welnonor.smartalarm.frame.service.entity.message;

import java.io.Serializable;
import java.util.List;

/**
 * Body of a "cim" chat message: a list of contents, each text or a base64 jpg.
 */
public class IMCim implements Serializable {
    private List<Content> content;

    public List<Content> getContent() {
        return content;
    }

    public static class Content implements Serializable {
        private String format;
        private String data;
        private String url;

        public String getFormat() {
            return format;
        }

        public String getData() {
            return data;
        }

        public String getUrl() {
            return url;
        }
    }
}
