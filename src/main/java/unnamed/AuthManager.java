/*
 * Keeps the user's token and name in a singleton and stores them as a small JSON object in the
 * service's files directory. It updates them through HTTP calls on a queue built by SslNetwork.
 * initialize must run before getInstance, and the constructor reads the stored file before firing
 * its callback on the same thread. registerAccount sends a device token to be rotated and hands
 * the new token to SessionTokenHandler, which stores it and calls fetchUserName. openSession only
 * refreshes the name, through UserNameUpdateCallback. Whenever the name is set, the state is
 * saved, then the listeners and finally the service's command router are notified.
 */
package unnamed;

import android.os.Build;
import android.os.Looper;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import fr.dralerix.welcomrcore.internal.service.Service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the user authentication and talks to the authentication server.
 */
final public class AuthManager implements DeviceSession {

    /**
     * File named auth in the service's files directory, replaced whole on every saveAuth.
     */
    private File authFile;
    /**
     * Built with the constructing thread's looper, so Volley delivers responses on that thread. If
     * that thread has no looper, myLooper is null and SslNetwork falls back to the main looper.
     */
    private RequestQueue requestQueue;
    /**
     * Registered listeners, kept free of duplicates by identity in addAuthChangeListener.
     */
    private ArrayList<AuthChangeListener> listeners;
    private Service service;

    /**
     * Shared mutable state. loadAuth, SessionTokenHandler, UserInfoCallback and
     * UserNameUpdateCallback write it; isOpen, getUserName and fetchUserName read it.
     */
    public AuthState authState;

    private AuthManager(Service service, Callback callback) {
        this.service = service;
        this.authFile = new File(service.getFilesDir(), "auth");
        this.requestQueue = SslNetwork.requestQueue(service, Looper.myLooper());
        this.listeners = new ArrayList<>();
        this.authState = new AuthState();
        // Loading comes before the callback, so isOpen and getUserName already reflect the stored
        // file when onComplete runs.
        this.loadAuth();
        callback.onComplete();
    }

    /**
     * @param service      a context to load resource
     * @param onInitialized runs when authentication manager is initialized
     */
    public static void initialize(Service service, Callback onInitialized) {
        // A second call is ignored together with its callback, which then never runs. Only after
        // reset does initialize build a new instance.
        if (instance == null)
            instance = new AuthManager(service, onInitialized);
    }

    public static void reset() {
        // Drops the singleton without touching the file or pending requests. getInstance throws
        // until initialize runs again.
        instance = null;
    }

    /**
     * Get instance just after {@link AuthManager#initialize}
     * has been called.
     *
     * @return AuthManager instance
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("Authentication not initialized");
        }
        return instance;
    }

    /**
     * Load the stored user token and user name, clearing both when the
     * file can't be read.
     */
    private void loadAuth() {
        JsonReader reader = null;
        try {
            // A missing file throws FileNotFoundException, an IOException, so on a first run the
            // catch leaves both fields null.
            reader = new JsonReader(new InputStreamReader(new FileInputStream(this.authFile)));
            reader.beginObject();
            while (reader.hasNext()) {
                String field = reader.nextName();
                // A field saved while null stays null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    continue;
                }
                // Keys other than userToken and userName are skipped, so extra fields in the file
                // do not stop loading.
                switch (field) {
                    case "userToken":
                        this.authState.userToken = reader.nextString();
                        break;
                    case "userName":
                        this.authState.userName = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            new StringBuilder()
                    .append("Read user auth ")
                    .append(this.authState.userToken)
                    .append(" ")
                    .append(this.authState.userName);

        } catch (IOException e) {
            // Any IOException, including malformed JSON, clears both fields even if one was
            // already read. A partly read file therefore never leaves a token without a cleared
            // name or the reverse.
            this.authState.userToken = null;
            this.authState.userName = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Notify open state listeners.
     */
    /* package */ final void notifyListeners() {
        // Iterating over a clone lets a listener add or remove listeners from onChanged without a
        // ConcurrentModificationException.
        for (AuthChangeListener authChangeListener : (ArrayList<AuthChangeListener>) this.listeners.clone()) {
            authChangeListener.onChanged();
        }
        // The command router is told only after every listener has run.
        service.commandRouter.onAuthChanged();
    }

    /**
     * Save authentication credentials {@link AuthManager#authState} fields
     */
    /* package */ final void saveAuth() {
        JsonWriter writer = null;
        try {
            // FileOutputStream truncates the file, so the object written here replaces its whole
            // content. A null token or name is written as a JSON null, which loadAuth skips and
            // leaves null.
            writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(this.authFile)));
            new StringBuilder()
                    .append("write user auth ")
                    .append(this.authState.userToken)
                    .append(" ")
                    .append(this.authState.userName);
            writer.beginObject();
            writer.name("userToken").value(this.authState.userToken);
            writer.name("userName").value(this.authState.userName);
            writer.endObject();
        } catch (IOException e) {

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Notify callback that an error occurred while
     * getting user authentication.
     *
     * @param callback To notify.
     */
    /* package */
    final static void notifyFailure(ValueListener callback) {
        // Failure is signalled by a null value; every ValueListener in this code treats null as
        // the error case.
        callback.onValue(null);
    }

    /**
     * Ask for user name for the given token.
     *
     * @param token Token request
     * @param callback        To notify.
     */
    /* package */ final void fetchUserName(AccessToken token,
                                           final ValueListener<String> callback) {
        JSONObject object = new JSONObject();
        try {
            // The body always carries the stored user token. ksid is added only when an access
            // token is passed, which openSession does and SessionTokenHandler does not.
            object.put("token", this.authState.userToken);
            if (token != null)
                object.put("ksid", token.value);
        } catch (JSONException e) {
            callback.onValue(null);
            return;
        }
        Request<JSONObject> request = new JsonObjectRequest(
                Request.Method.POST,
                "https://auth.backend.example/session", object,
                response -> {
                    try {
                        JSONObject login = response.getJSONObject("login");
                        String lastName = login.getString("name");
                        // name is required, and its absence goes to the catch; firstName is
                        // optional. Example: firstName Ada and name Lovelace give "Ada Lovelace",
                        // while no firstName gives "Lovelace" with no leading space.
                        String firstName = login.optString("firstName");
                        firstName = firstName.isEmpty() ? "" : firstName + ' ';
                        callback.onValue(firstName + lastName);
                    } catch (JSONException e) {
                        callback.onValue(null);
                    }
                },
                error -> {
                    // Without a network response the code is -1. Every branch ends in a null
                    // value, so the status never changes what the caller receives.
                    int errCode = error == null || error.networkResponse == null ? -1 : error.networkResponse.statusCode;
                    switch (errCode) {
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                            break;
                        default:
                            if (error == null || !(error instanceof AuthFailureError)) {
                                String.format("errCode: %d", errCode);
                            }
                            break;
                    }
                    callback.onValue(null);
                }
        ) {
            // A response with null data becomes an error instead of being parsed, so it reaches
            // the error listener.
            @Override
            protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                return response.data == null ?
                        Response.error(new VolleyError(response))
                        : super.parseNetworkResponse(response);
            }
        };
        request.setShouldCache(false);
        // 3000 ms timeout and zero retries, so a timeout reaches the error listener after a single
        // attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.requestQueue.add(request);
    }

    @Override
    public final void openSession(AccessToken token,
                                          AuthSuccessCallback callback) {
        // Only a token whose source is 2 can open a session. Any other source returns 1 at once,
        // with no request.
        if (token.source != 2) {
            callback.onResult(1);
            return;
        }
        this.fetchUserName(token, new UserNameUpdateCallback(this, callback));
    }

    @Override
    public final void registerAccount(AccessToken token, AuthErrorCallback cb) {
        // Only a token whose source is 1 is registered. Any other source returns 1 at once, with
        // no request.
        if (token.source != 1) {
            cb.onResult(1);
            return;
        }
        /* Receives the rotated token */
        ValueListener tokenCallback = new SessionTokenHandler(this, cb);
        JSONObject object = new JSONObject();
        try {
            object.put("token", token.value);
            // Device description sent with the token, built from manufacturer, brand and model.
            object.put("info", Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL);
        } catch (JSONException e) {
            // A JSON failure goes through the same handler as a network failure, so the caller
            // gets 2.
            tokenCallback.onValue(null);
            return;
        }
        Request<JSONObject> request = new RotateTokenRequest(
                this,
                "https://auth.backend.example/rotateToken", object,
                response -> {
                    try {
                        // A response without a string token field also yields null, and so the
                        // result 2.
                        tokenCallback.onValue(response.getString("token"));
                    } catch (JSONException e) {
                        tokenCallback.onValue(null);
                    }
                },
                new RequestErrorCallback(tokenCallback)
        );
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.requestQueue.add(request);
    }

    /**
     * So, is the auth done ?
     *
     * @return true if a user token is stored
     */
    @Override
    public final boolean isOpen() {
        return this.authState.userToken != null;
    }

    /**
     * Get the stored user name.
     *
     * @return user name (could be null)
     */
    @Override
    public final String getUserName() {
        return this.authState.userName;
    }

    @Override
    public final void addAuthChangeListener(AuthChangeListener listener) {
        // Compares by identity rather than equals, so the same object is never added twice.
        for (AuthChangeListener l : this.listeners) {
            if (l == listener) return;
        }
        this.listeners.add(listener);
    }

    @Override
    public final void removeAuthChangeListener(AuthChangeListener listener) {
        for (AuthChangeListener l : this.listeners) {
            if (l == listener) {
                // Removing inside the for-each loop works only because the loop breaks right
                // after.
                this.listeners.remove(l);
                break;
            }
        }
    }

    private static AuthManager instance = null;

}
