/*
 * Reacts to connection events for a ChallengeAuthenticator. On disconnect it drops the response
 * subscription and then either clears a retry or ends the transaction. Once the connection is
 * initialized, it posts an OtaStartTask to the authenticator's handler.
 */
package unnamed;

final class ConnectionEventHandler implements ConnectionEventListener {
    private final ChallengeAuthenticator authenticator;

    ConnectionEventHandler(ChallengeAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public final void onEvent(ConnectionEvent event) {
        ChallengeAuthenticator ctx = authenticator;
        new StringBuilder("[T ").append(ctx.transactionId).append("] Event ").append(event);
        BleConnection connection = event.connection;
        // On disconnect, a pending retry only clears the retrying flag. Otherwise the
        // transaction ends here.
        if (event.isState(ConnectionState.DISCONNECTED)) {
            // The unsubscribe runs before the retry check, so it happens on every disconnect,
            // including one that a retry follows.
            event.connection.unsubscribe(ctx.responseUuid);
            if (ctx.retrying) {
                ctx.retrying = false;
            } else {
                if (!ctx.responseComplete) {
                    // Any earlier error, which may be null, becomes the cause of the new
                    // exception, so both stay in the chain.
                    Exception underlying = ctx.error;
                    ctx.error = new Exception("Disconnected with error (gatt status " + event.gattStatus + ")", underlying);
                } else {
                    new StringBuilder("[T ").append(ctx.transactionId).append("] Disconnected");
                }
                // If the transaction is still pending, its completion runs instead of finishing the
                // connection.
                if (ctx.transaction.pending) {
                    ctx.transaction.complete();
                } else {
                    ctx.finish(connection);
                }
            }
        } else if (event.isState(ConnectionState.INITIALIZED)) {
            new StringBuilder("[T ").append(ctx.transactionId).append("] Connected");
            // The OTA start runs later on the handler rather than inside this event callback.
            ctx.handler.post(new OtaStartTask(ctx, connection));
        }
    }
}
