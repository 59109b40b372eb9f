/*
 * A shared listener that ignores every value it receives.
 */
package unnamed;

final class NoOpCallback implements ValueListener {
    static final ValueListener instance = new NoOpCallback();

    private NoOpCallback() {}

    @Override
    public final void onValue(Object newValue) {}
}
