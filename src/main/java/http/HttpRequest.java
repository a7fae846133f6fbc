/*
 * Wraps an immutable OkHttp Request. The nested Builder offers only url, addHeader and get, and
 * HttpClient.newCall hands the package-visible request field to OkHttp.
 */
package http;

import okhttp3.Request;

/**
 * An HTTP request: url, method and headers.
 */
public class HttpRequest {
    final Request request;

    HttpRequest(Request request) {
        this.request = request;
    }

    public String url() {
        return request.url().toString();
    }

    public String header(String name) {
        return request.header(name);
    }

    public static class Builder {
        private final Request.Builder builder = new Request.Builder();

        public Builder url(String url) {
            // OkHttp's builder throws IllegalArgumentException here for a url it cannot parse, and
            // build() throws if no url was set.
            builder.url(url);
            return this;
        }

        public Builder addHeader(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        public Builder get() {
            builder.get();
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(builder.build());
        }
    }
}
