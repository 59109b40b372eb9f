// Stand-in for the BLE library's retry decision.
package unnamed;

public final class RetryResult {
    final boolean retrying;

    private RetryResult(boolean retrying) {
        this.retrying = retrying;
    }

    public static RetryResult retry() {
        return new RetryResult(true);
    }

    public static RetryResult giveUp() {
        return new RetryResult(false);
    }
}
