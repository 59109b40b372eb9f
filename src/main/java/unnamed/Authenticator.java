/*
 * A run begins with start() and reports its outcome as a Result to a ResultCallback.
 */
package unnamed;

interface Authenticator {
    void start();

    interface ResultCallback {
        void onResult(Result result);
    }
}
