// Stand-in for the BLE library's listener of unexpected errors, such as misuse.
package unnamed;

public interface ErrorListener {
    void onError(ErrorInfo info);

    final class ErrorInfo {
        public final String message;

        public ErrorInfo(String message) {
            this.message = message;
        }
    }
}
