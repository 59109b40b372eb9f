/*
 * Finishes a command started by DeviceScanner.executeCommand: it adds the result to the same
 * bundle, broadcasts it as 7020 for short range or 7040 for long range, then notifies the
 * listener.
 */
package unnamed;

import android.os.Bundle;

final class ExecResultCallback implements DeviceState.CommandCallback {
    private final DeviceScanner scanner;
    private final Bundle bundle;
    private final boolean shortRange;
    private final ValueListener callback;

    ExecResultCallback(DeviceScanner scanner, Bundle bundle, boolean shortRange, ValueListener callback) {
        this.scanner = scanner;
        this.bundle = bundle;
        this.shortRange = shortRange;
        this.callback = callback;
    }

    public final void onResult(Coded result) {

        bundle.putSerializable("result", result);
        scanner.service.broadcastBundle(shortRange ? 7020 : 7040, bundle);
        // Only result code 5 counts as success.
        callback.onValue(result.getCode() == 5);
    }
}
