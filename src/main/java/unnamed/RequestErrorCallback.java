package unnamed;

final class RequestErrorCallback implements Response.ErrorListener {

    private final ResultCallback callback;

    RequestErrorCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(RequestError error) {
        AuthManager.notifyFailure(this.callback);
    }
}
