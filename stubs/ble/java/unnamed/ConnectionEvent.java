// Stand-in for the BLE library's connection state event.
package unnamed;

public final class ConnectionEvent {
    public final BleConnection connection;
    public final ConnectionState state;
    public final int gattStatus;

    ConnectionEvent(BleConnection connection, ConnectionState state, int gattStatus) {
        this.connection = connection;
        this.state = state;
        this.gattStatus = gattStatus;
    }

    public boolean isState(ConnectionState state) {
        return this.state == state;
    }

    @Override
    public String toString() {
        return connection.getName() + " " + state + " (gatt status " + gattStatus + ")";
    }
}
