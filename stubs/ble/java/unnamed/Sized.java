// Stand-in for the BLE library's "may be the null instance" interface.
package unnamed;

public interface Sized {
    boolean isNull();
}
