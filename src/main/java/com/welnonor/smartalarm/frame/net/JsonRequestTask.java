package com.welnonor.smartalarm.frame.net;

import com.welnonor.smartalarm.frame.net.request.ApiRequest;

/**
 * A JSON GET of an absolute URL, with the hooks of the older request style: start, finish and
 * failure carry the request's "what" (always 0 here) and the failure gets the url and code.
 */
public class JsonRequestTask<T> extends ApiRequest<T> {
    private final String url;

    public JsonRequestTask(String url) {
        super(url);
        this.url = url;
    }

    @Override
    protected void onStart() {
        onStart(0);
    }

    @Override
    protected void onFinish() {
        onFinish(0);
    }

    @Override
    protected void onFailure(int code, String message) {
        onFailure(0);
        onFailure(0, url, null, new Exception(message), code, 0);
    }

    protected void onStart(int what) {
    }

    protected void onFinish(int what) {
    }

    protected void onFailure(int what) {
    }

    protected void onFailure(int what, String url, Object tag, Exception exception, int responseCode,
                             long networkMillis) {
    }
}
