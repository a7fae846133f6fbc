/*
 * Wraps one OkHttp Call with the HttpRequest it was made from. enqueue runs it asynchronously and
 * reports through HttpCallback, execute runs it on the caller's thread, and cancel and isCanceled
 * act on that same Call.
 */
package http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One request ready to run.
 */
public class HttpCall {
    private final Call call;
    private final HttpRequest request;

    HttpCall(Call call, HttpRequest request) {
        this.call = call;
        this.request = request;
    }

    public HttpRequest request() {
        return request;
    }

    /**
     * Runs the request on a background thread and reports to the callback there.
     */
    public void enqueue(HttpCallback callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.onFailure(HttpCall.this, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // The response is closed as soon as onResponse returns, so the callback has to
                // read the body inside that method.
                try (HttpResponse r = new HttpResponse(response)) {
                    callback.onResponse(HttpCall.this, r);
                }
            }
        });
    }

    public HttpResponse execute() throws IOException {
        // Here the caller owns the response and has to close it.
        return new HttpResponse(call.execute());
    }

    public void cancel() {
        call.cancel();
    }

    public boolean isCanceled() {
        return call.isCanceled();
    }
}
