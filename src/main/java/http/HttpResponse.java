package http;

import java.io.Closeable;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An HTTP response: status code and body.
 */
public class HttpResponse implements Closeable {
    private final Response response;

    HttpResponse(Response response) {
        this.response = response;
    }

    public int code() {
        return response.code();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    /**
     * The body; read it once with string().
     */
    public ResponseBody body() {
        return response.body();
    }

    public String header(String name) {
        return response.header(name);
    }

    @Override
    public void close() {
        response.close();
    }
}
