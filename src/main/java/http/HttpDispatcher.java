package http;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Dispatcher;

/**
 * The client's queue of calls.
 */
public class HttpDispatcher {
    private final Dispatcher dispatcher;

    HttpDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Calls that have been started and have not finished yet.
     */
    public List<HttpCall> runningCalls() {
        List<HttpCall> calls = new ArrayList<>();
        for (Call call : dispatcher.runningCalls()) {
            calls.add(new HttpCall(call, new HttpRequest(call.request())));
        }
        return calls;
    }
}
