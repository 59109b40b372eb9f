// Stand-in for the BLE library's connection retry policy.
package unnamed;

public interface RetryPolicy {
    RetryResult onRetry(RetryContext retryContext);

    final class RetryContext {
        /**
         * 1 for the first failed attempt.
         */
        public final int attempt;
        public final int gattStatus;

        public RetryContext(int attempt, int gattStatus) {
            this.attempt = attempt;
            this.gattStatus = gattStatus;
        }
    }
}
