// Stand-in for the BLE library's transaction slot of a connection.
package unnamed;

public final class OtaSession {
    public OtaTransaction callback;
    public final BleConnection connection;
    public final Object config = this;

    OtaSession(BleConnection connection) {
        this.connection = connection;
    }

    public void start(OtaTransaction transaction) {
        callback = transaction;
        transaction.start(connection);
    }

    public void stop() {
        callback = null;
        connection.stateChanges.states.remove(ConnectionState.PERFORMING_OTA);
    }
}
