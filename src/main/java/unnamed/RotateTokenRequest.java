/*
 * PUT variant of JsonObjectRequest that AuthManager.registerAccount uses to send the token for
 * rotation.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Token rotation request; a response without body is turned into an error.
 */
final class RotateTokenRequest extends JsonObjectRequest {

    final AuthManager authManager;

    RotateTokenRequest(AuthManager authManager,
                       String url,
                       JSONObject jsonObject,
                       Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(Method.PUT, url, jsonObject, listener, errorListener);
        this.authManager = authManager;
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Null data becomes a VolleyError, so the error listener handles it; otherwise
        // JsonObjectRequest parses the body.
        return response.data == null ?
                Response.error(new VolleyError(response))
                : super.parseNetworkResponse(response);
    }
}
