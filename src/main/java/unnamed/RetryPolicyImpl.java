package unnamed;

final class RetryPolicyImpl implements RetryPolicy {
    private final ChallengeAuthenticator context;

    RetryPolicyImpl(ChallengeAuthenticator context) {
        this.context = context;
    }

    @Override
    public final RetryResult onRetry(RetryPolicy.RetryContext retryContext) {
        ChallengeAuthenticator ctx = this.context;
        RetryResult result;
        // Gives up once the timeout has completed or after attempt 1.
        if (ctx.timeout.completed) {
            result = RetryResult.giveUp();
        } else if (retryContext.attempt > 1) {
            result = RetryResult.giveUp();
        } else {
            // Flags the retry so the next disconnect only clears this flag instead of finishing.
            ctx.inProgress = true;
            result = RetryResult.retry();
        }
        return result;
    }
}
