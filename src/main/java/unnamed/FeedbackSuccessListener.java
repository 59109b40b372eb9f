/*
 * Volley success listener for one feedback upload. It never reads the response body; any success
 * hands the operation device id and the uploaded file to OperationManager.onFeedbackSent.
 */
package unnamed;

import com.android.volley.Response;

import java.io.File;

import org.json.JSONObject;

/**
 * Feedback accepted by the server: its file is deleted.
 */
final class FeedbackSuccessListener implements Response.Listener<JSONObject> {

    private final String operationDeviceId;
    private final File file;

    FeedbackSuccessListener(String operationDeviceId, File file) {
        this.operationDeviceId = operationDeviceId;
        this.file = file;
    }

    @Override
    public final void onResponse(JSONObject response) {
        OperationManager.onFeedbackSent(this.operationDeviceId, this.file);
    }
}
