/*
 * An instance made with the public constructor binds to the creating thread's looper. post then
 * runs the task inline on that thread and hands it to the handler from any other thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the thread of its handler; the shared instance has no
 * handler and drops every task.
 */
final public class UiDispatcher {

    private Handler handler;

    public UiDispatcher() {
        // On a thread without a looper, myLooper is null and building the Handler fails.
        this(new Handler(Looper.myLooper()));
    }

    private UiDispatcher(Handler handler) {
        this.handler = handler;
    }

    public static final UiDispatcher INSTANCE = new UiDispatcher(null);

    public final void post(Runnable runnable) {
        if (this.handler != null) {
            // Running inline on the handler's own thread keeps the task synchronous there instead
            // of deferring it to a later message.
            if (Looper.myLooper() == this.handler.getLooper()) {
                runnable.run();
            } else {
                this.handler.post(runnable);
            }
        }
    }
}
