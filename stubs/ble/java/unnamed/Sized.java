// Stand-in for the BLE library's "may be the null instance" interface (gaps/ble.md §3).
package unnamed;

public interface Sized {
    boolean isNull();
}
