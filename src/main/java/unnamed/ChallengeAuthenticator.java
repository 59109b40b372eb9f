/*
 * Runs one challenge-response door command over a BLE connection under a 15 s timeout. start arms
 * the timeout, installs ConnectionEventHandler and connects with RetryPolicyImpl. Once the
 * connection runs the inner ChallengeTransaction, it writes REQUEST, answers the CHALLENGE nonce
 * with an HMAC proof and assembles the RESULT frame into out[0]. finish runs once: it cancels the
 * timeout, detaches and disconnects, frees the device in BleScanner, appends an encrypted feedback
 * record when a response arrived, and reports out[0] or a failure Result.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One door command over BLE: connect, REQUEST, CHALLENGE, PROOF, RESULT, disconnect. Frames are
 * big-endian: REQUEST 01|opCode|keyCombo|salt u32|sequence u32|serverParams, CHALLENGE 81|nonce[16],
 * PROOF 02|HMAC-SHA256(hash, nonce|opCode|salt u32|sequence u32), RESULT 82|status|opCode|len u16|data.
 */
final class ChallengeAuthenticator implements Authenticator {
    static final UUID COMMAND_UUID = UUID.fromString("7e1a0002-6b2f-4d8e-9c3a-5f0b2d1e8a00");
    static final UUID RESPONSE_UUID = UUID.fromString("7e1a0003-6b2f-4d8e-9c3a-5f0b2d1e8a00");
    private static int lastTransactionId = 0;

    /**
     * Each instance takes the next number from the static counter; here it appears only in error
     * messages.
     */
    final int transactionId = ++lastTransactionId;
    final UUID responseUuid = RESPONSE_UUID;
    /**
     * A connection retry was granted; the failed attempt's disconnect only clears it.
     */
    boolean retrying = false;
    /**
     * Set once a full RESULT frame was parsed.
     */
    boolean responseComplete = false;
    /**
     * Cause carried as the message of the failure Result when no result arrived.
     */
    Exception error = null;
    final ChallengeTransaction transaction = new ChallengeTransaction();
    final Handler handler = new Handler(Looper.getMainLooper());

    private final BleConnection link;
    private final String phy;
    private final Device.OperationRef ref;
    private final Result[] out;
    private final Authenticator.ResultCallback callback;
    private final Runnable timeoutTask = this::onTimeout;
    private boolean finished = false;

    ChallengeAuthenticator(BleConnection link, String phy, Device.OperationRef ref, Result[] out, Authenticator.ResultCallback callback) {
        this.link = link;
        this.phy = phy;
        this.ref = ref;
        this.out = out;
        this.callback = callback;
    }

    @Override
    public final void start() {
        // Armed before connecting, so a connection that never comes up still ends.
        handler.postDelayed(timeoutTask, 15000);
        link.setListener(new ConnectionEventHandler(this));
        link.connect(new RetryPolicyImpl(this));
    }

    private void onTimeout() {
        // The error is set before any disconnect, so the failure Result built in finish carries
        // the timeout message.
        error = new TimeoutException("[T " + transactionId + "] No result after 15 s");
        if (!link.hasState(ConnectionState.DISCONNECTED))
            link.disconnect();
        else
            finish(link);
    }

    static void logUnexpected(ErrorListener.ErrorInfo info) {
        new StringBuilder("Unexpected BLE error: ").append(info.message);
    }

    /**
     * Runs once. The feedback record is written before the callback, whose heartbeat sends it.
     */
    final void finish(BleConnection connection) {
        // The flag makes later calls, for example from both the timeout and a disconnect, return
        // without effect.
        if (finished)
            return;
        finished = true;
        handler.removeCallbacks(timeoutTask);
        // The listener is cleared before the disconnect, so its events no longer reach this
        // instance's handler.
        connection.setListener(null);
        connection.disconnect();
        // Freeing the id lets BleScanner.execute accept the next command for this door.
        if (BleScanner.instance != null)
            BleScanner.instance.running.remove(phy);
        if (out[0] != null && OperationManager.instance != null)
            writeFeedback(OperationManager.instance, out[0].response);
        // out[0] carries code 4 or 5 from a parsed result; otherwise code 3 means the transaction
        // had started and 2 that it never did. A missing error becomes the text null.
        callback.onResult(out[0] != null ? out[0] : new Result(transaction.started ? 3 : 2, null, String.valueOf(error)));
    }

    private void writeFeedback(OperationManager mgr, Result.Response response) {
        // One file per key set, named after operationName; records are appended, so earlier
        // feedback stays.
        File file = new File(mgr.directory, ref.operationName + ".dat");
        AccessKey key = ref.operation;
        try {
            JSONObject info = new JSONObject().put("opCode", response.opCode).put("sequence", key.sequence)
                    .put("date", Clock.formatTimestamp(Clock.now())).put("status", response.status.name())
                    .put("data", Clock.bytesToHex(response.data));
            // The plaintext JSON holds the door id, the key's salt and the response info;
            // encryptData also receives the target file.
            byte[] record = mgr.encryptData(new JSONObject().put("phy", phy).put("salt", key.salt).put("info", info).toString().getBytes(), file);
            DataOutputStream stream = new DataOutputStream(new FileOutputStream(file, true));
            // Each record is prefixed by its length as a 4-byte big-endian int, so a reader can
            // split the appended records.
            stream.writeInt(record.length);
            stream.write(record);
            stream.close();
        } catch (IOException | JSONException e) {
            String.format("Feedback for %s can't be saved (%s)", ref.operationName, e.getMessage());
        }
    }

    /**
     * The transaction, run in the connection's OTA slot once it is initialized.
     */
    final class ChallengeTransaction extends OtaTransaction {
        /**
         * True from start until the transaction ends: its completion is pending.
         */
        boolean pending = false;
        private boolean started = false;
        private byte[] nonce = null;
        private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

        @Override
        protected final void start(BleConnection connection) {
            // pending gates notifications and complete; started is never reset, so finish can tell
            // code 3 from 2.
            pending = true;
            started = true;
            AccessKey key = ref.operation;
            // Subscribing before the write means a CHALLENGE cannot arrive before its handler.
            connection.subscribe(RESPONSE_UUID, this::onNotify);
            // The 11 header bytes are type 1, opCode, keyCombo, and salt and sequence as 4 bytes
            // each; 5 bytes of serverParams make a 16-byte REQUEST.
            connection.write(COMMAND_UUID, ByteBuffer.allocate(11 + key.serverParams.length).put((byte) 1).put((byte) key.opCode)
                    .put(key.keyCombo.toByte()).putInt(key.salt).putInt(key.sequence).put(key.serverParams).array());
        }

        /**
         * pending makes this run once; it ends the OTA slot and then the whole command.
         */
        final void complete() {
            if (pending) {
                pending = false;
                end();
                finish(connection);
            }
        }

        private void onNotify(UUID uuid, byte[] value) {
            if (!pending)
                return;
            AccessKey key = ref.operation;
            // Only the first 17-byte frame starting 0x81 counts as the challenge; once nonce is
            // set, later ones fall through to frame handling.
            if (nonce == null && value.length == 17 && value[0] == (byte) 0x81) {
                nonce = Arrays.copyOfRange(value, 1, 17);
                // 25 bytes: nonce 16, opCode 1, salt 4, sequence 4.
                byte[] proof = Crypto.hmacSha256(key.hash, ByteBuffer.allocate(25).put(nonce).put((byte) key.opCode).putInt(key.salt).putInt(key.sequence).array());
                // 33 bytes: type 2 followed by the 32-byte HMAC.
                connection.write(COMMAND_UUID, ByteBuffer.allocate(33).put((byte) 2).put(proof).array());
                return;
            }
            // Bytes are collected only after the challenge, from a notification starting 0x82 or
            // continuing one already begun, so a RESULT may span several notifications.
            if (nonce != null && (frame.size() > 0 || value.length > 0 && value[0] == (byte) 0x82))
                frame.write(value, 0, value.length);
            byte[] f = frame.toByteArray();
            // Bytes 3 and 4 form the unsigned big-endian data length once the 5-byte header is in;
            // 00 05 means 5 data bytes, so the frame is complete at 10 bytes.
            int len = f.length < 5 ? 0 : (f[3] & 0xff) << 8 | (f[4] & 0xff);
            // Rejected: nothing collected, such as a stray notification, more bytes than
            // announced, or a status index beyond ResponseStatus. A shorter frame just waits for
            // more.
            if (f.length == 0 || f.length >= 5 && (f.length > 5 + len || (f[1] & 0xff) >= ResponseStatus.values().length)) {
                error = new IOException("[T " + transactionId + "] Unexpected frame " + Clock.bytesToHex(value));
                // error is set before disconnecting, so the failure Result shows the offending
                // bytes.
                connection.disconnect();
            } else if (f.length == 5 + len) {
                // The status byte indexes ResponseStatus, bounds-checked above; byte 2 is the
                // opCode, read unsigned.
                Result.Response response = new Result.Response(ResponseStatus.values()[f[1] & 0xff], f[2] & 0xff, Arrays.copyOfRange(f, 5, f.length));
                responseComplete = true;
                // Code 5 for an OK status, 4 for any other.
                out[0] = new Result(response.status == ResponseStatus.OK ? 5 : 4, response, response.status.name());
                // pending is cleared directly, which leaves later notifications and complete()
                // without effect.
                pending = false;
                end();
                connection.disconnect();
            }
        }
    }
}
