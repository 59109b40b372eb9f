// Stand-in for the BLE library's connection event listener (gaps/ble.md §3).
package unnamed;

public interface ConnectionEventListener {
    void onEvent(ConnectionEvent event);
}
