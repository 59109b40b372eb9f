/*
 * Adapts a Volley error listener to a ValueListener by passing it null through
 * AuthManager.notifyFailure, without looking at the error.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class RequestErrorCallback implements Response.ErrorListener {

    private final ValueListener callback;

    RequestErrorCallback(ValueListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AuthManager.notifyFailure(this.callback);
    }
}
