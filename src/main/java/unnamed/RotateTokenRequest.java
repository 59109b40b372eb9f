package unnamed;

import org.json.JSONObject;

/**
 * Token rotation request; a response without body is turned into an error.
 */
final class RotateTokenRequest extends JsonObjectRequest {

    final AuthManager authManager;

    RotateTokenRequest(AuthManager authManager,
                       String s,
                       JSONObject jsonObject,
                       Response.SuccessListener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        super(2, s, jsonObject, listener, errorListener);
        this.authManager = authManager;
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return response.data == null ?
                Response.error(new RequestError(response))
                : super.parseNetworkResponse(response);
    }
}
