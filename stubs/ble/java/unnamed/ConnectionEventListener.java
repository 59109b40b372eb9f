// Stand-in for the BLE library's connection event listener.
package unnamed;

public interface ConnectionEventListener {
    void onEvent(ConnectionEvent event);
}
