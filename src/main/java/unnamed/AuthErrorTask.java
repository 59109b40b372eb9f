/*
 * Runs a posted reply by casting its serialized value to Integer and passing it to the
 * AuthErrorCallback held as the pair's second element.
 */
package unnamed;

import android.util.Pair;

import java.io.Serializable;

final class AuthErrorTask implements Runnable {
    private final Pair pair;
    private final Serializable value;

    AuthErrorTask(Pair pair, Serializable value) {
        this.pair = pair;
        this.value = value;
    }

    @Override
    public final void run() {
        ((DeviceSession.AuthErrorCallback)pair.second).onResult((Integer)value);
    }
}
