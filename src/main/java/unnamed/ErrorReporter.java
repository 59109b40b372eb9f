/*
 * Stateless singleton error listener that forwards each error info to
 * ChallengeAuthenticator.logUnexpected.
 */
package unnamed;

final class ErrorReporter implements ErrorListener {
    static final ErrorListener INSTANCE = new ErrorReporter();

    private ErrorReporter() {
    }

    @Override
    public final void onError(ErrorListener.ErrorInfo info) {
        ChallengeAuthenticator.logUnexpected(info);
    }
}
