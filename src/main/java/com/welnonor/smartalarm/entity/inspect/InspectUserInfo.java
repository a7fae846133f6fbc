package com.welnonor.smartalarm.entity.inspect;

import java.util.Map;

/**
 * The answer of /acw/query?type=client: result.client maps the client's field names to their values.
 */
public class InspectUserInfo {
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result {
        private Map<String, String> client;

        public Map<String, String> getClient() {
            return client;
        }

        public void setClient(Map<String, String> client) {
            this.client = client;
        }
    }
}
