// Stand-in for the BLE library's connection states.
package unnamed;

/**
 * DISCONNECTED, CONNECTING and CONNECTED replace the connection's states; the others are added.
 */
public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED, INITIALIZED, PERFORMING_OTA
}
