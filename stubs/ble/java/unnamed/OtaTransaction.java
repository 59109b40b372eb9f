// Stand-in for the BLE library's transaction base class, run in a connection's OTA slot.
package unnamed;

public abstract class OtaTransaction {
    protected BleConnection connection;
    protected Object config;

    /**
     * Called before start; binds the transaction to the connection.
     */
    public void onEnd(BleConnection connection, Object config) {
        this.connection = connection;
        this.config = config;
    }

    protected abstract void start(BleConnection connection);

    /**
     * Frees the slot: PERFORMING_OTA is cleared.
     */
    protected final void end() {
        if (connection != null && connection.session.callback == this)
            connection.session.stop();
    }
}
