// Stand-in for the BLE library's value holder type.
package unnamed;

public final class Interval<T> {
    public T value;

    public Interval(T value) {
        this.value = value;
    }
}
