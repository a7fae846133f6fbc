package http;

import java.io.IOException;

/**
 * Result of an enqueued HttpCall, reported on a background thread.
 */
public interface HttpCallback {
    void onFailure(HttpCall call, IOException e);

    void onResponse(HttpCall call, HttpResponse response) throws IOException;
}
