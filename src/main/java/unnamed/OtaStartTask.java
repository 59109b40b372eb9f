/*
 * Posted once a connection is initialized. Unless the connection already accepts the
 * authenticator's transaction, it stops any OTA in progress and starts a new OTA session with that
 * transaction as its callback.
 */
package unnamed;

final class OtaStartTask implements Runnable {
    private final ChallengeAuthenticator owner;
    private final BleConnection connection;

    OtaStartTask(ChallengeAuthenticator owner, BleConnection connection) {
        this.owner = owner;
        this.connection = connection;
    }

    @Override
    public final void run() {
        ChallengeAuthenticator ctx = owner;
        BleConnection c = connection;
        ChallengeAuthenticator.ChallengeTransaction callback = ctx.transaction;
        if (!c.accepts(callback)) {
            if (c.hasState(ConnectionState.PERFORMING_OTA)) {
                c.session.stop();
            }

            OtaSession session = c.session;
            session.callback = callback;
            session.callback.onEnd(session.connection, session.config);
            // The callback's onEnd runs first, and the state moves to PERFORMING_OTA, marked
            // intentional, before start is called.
            session.connection.stateChanges.transition(
                ConnectionState.PERFORMING_OTA,
                StateChanges.StateReason.INTENTIONAL
            );
            session.start(session.callback);
        }
    }
}
