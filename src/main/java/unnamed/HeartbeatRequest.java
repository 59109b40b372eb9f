/*
 * Plain Volley StringRequest fixed to GET. The caller supplies the URL and both listeners, and any
 * response body reaches the listener as a string.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * GET request to the heartbeat endpoint; only its success or failure counts.
 */
final class HeartbeatRequest extends StringRequest {

    HeartbeatRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
    }
}
