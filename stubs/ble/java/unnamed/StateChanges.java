// Stand-in for the BLE library's connection state tracker.
package unnamed;

import java.util.EnumSet;

public final class StateChanges {
    public enum StateReason {INTENTIONAL, UNINTENTIONAL}

    private final BleConnection connection;
    final EnumSet<ConnectionState> states = EnumSet.of(ConnectionState.DISCONNECTED);

    StateChanges(BleConnection connection) {
        this.connection = connection;
    }

    public void transition(ConnectionState state, StateReason reason) {
        enter(state, 0);
    }

    final void enter(ConnectionState state, int gattStatus) {
        if (state.ordinal() <= ConnectionState.CONNECTED.ordinal())
            states.clear();
        states.add(state);
        connection.emit(new ConnectionEvent(connection, state, gattStatus));
    }
}
