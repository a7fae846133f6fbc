/*
 * Holds one OkHttpClient built by the nested Builder, which sets only the connect, read and write
 * timeouts. newCall turns an HttpRequest into an HttpCall on that client, and dispatcher exposes
 * the client's running calls.
 */
package http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Small HTTP client (on OkHttp): build requests with HttpRequest, run them with newCall(..).enqueue.
 */
public class HttpClient {
    final OkHttpClient client;
    private final HttpDispatcher dispatcher;

    HttpClient(OkHttpClient client) {
        this.client = client;
        // Wrapped once, so every dispatcher() call returns the same HttpDispatcher over the
        // client's single OkHttp dispatcher.
        this.dispatcher = new HttpDispatcher(client.dispatcher());
    }

    public HttpCall newCall(HttpRequest request) {
        // The HttpRequest is kept with the call so HttpCall.request() returns this same object.
        return new HttpCall(client.newCall(request.request), request);
    }

    public HttpDispatcher dispatcher() {
        return dispatcher;
    }

    public static class Builder {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public HttpClient build() {
            return new HttpClient(builder.build());
        }
    }
}
