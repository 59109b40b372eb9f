/*
 * Decides whether the authenticator's connection may retry, and marks each granted retry on the
 * authenticator so the following disconnect does not end the transaction.
 */
package unnamed;

final class RetryPolicyImpl implements RetryPolicy {
    private final ChallengeAuthenticator authenticator;

    RetryPolicyImpl(ChallengeAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public final RetryResult onRetry(RetryPolicy.RetryContext retryContext) {
        ChallengeAuthenticator ctx = this.authenticator;
        RetryResult result;
        // Gives up while the transaction is pending or after attempt 1.
        if (ctx.transaction.pending) {
            result = RetryResult.giveUp();
        } else if (retryContext.attempt > 1) {
            result = RetryResult.giveUp();
        } else {
            ctx.retrying = true;
            result = RetryResult.retry();
        }
        return result;
    }
}
