/*
 * Runs a posted reply by casting its serialized value to Integer and passing it to the
 * AuthSuccessCallback held as the pair's second element.
 */
package unnamed;

import android.util.Pair;

import java.io.Serializable;

final class AuthSuccessTask implements Runnable {
    private final Pair pair;
    private final Serializable value;

    AuthSuccessTask(Pair pair, Serializable value) {
        this.pair = pair;
        this.value = value;
    }

    @Override
    public final void run() {
        ((DeviceSession.AuthSuccessCallback)pair.second).onResult((Integer)value);
    }
}
