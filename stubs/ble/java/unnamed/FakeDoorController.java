// Stand-in for a door controller: a simulated BLE peripheral that checks the key proof and runs door commands.
package unnamed;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public final class FakeDoorController implements SimulatedPeripheral {
    static final UUID COMMAND_UUID = UUID.fromString("7e1a0002-6b2f-4d8e-9c3a-5f0b2d1e8a00");
    static final UUID RESPONSE_UUID = UUID.fromString("7e1a0003-6b2f-4d8e-9c3a-5f0b2d1e8a00");

    private final String phy;
    public int rssi = -50;
    public boolean inRange = true;
    /**
     * Number of first connection attempts refused, per connect.
     */
    public int failConnections = 0;
    /**
     * Never answers.
     */
    public boolean silent = false;
    public boolean dropAfterChallenge = false;
    public final List<Integer> executed = new ArrayList<>();
    public int eventCounter = 0;

    private final HashMap<Integer, byte[]> hashes = new HashMap<>();
    private final HashMap<Integer, Integer> minSequences = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private byte[] request = null;
    private byte[] nonce = null;

    public FakeDoorController(String phy) {
        this.phy = phy;
    }

    /**
     * A key the door knows, by its salt: its 32-byte hash and the lowest sequence it takes.
     */
    public FakeDoorController addKey(int salt, byte[] hash, int minSequence) {
        hashes.put(salt, hash);
        minSequences.put(salt, minSequence);
        return this;
    }

    @Override
    public String name() {
        return phy;
    }

    @Override
    public int rssi() {
        return rssi;
    }

    @Override
    public boolean inRange() {
        return inRange;
    }

    @Override
    public boolean acceptConnection(int attempt) {
        return attempt > failConnections;
    }

    @Override
    public void onWrite(BleConnection connection, UUID characteristic, byte[] value) {
        if (silent || !COMMAND_UUID.equals(characteristic) || value.length == 0 || !connection.hasState(ConnectionState.CONNECTED))
            return;
        if (value[0] == 1 && value.length >= 11) {
            request = value;
            nonce = new byte[16];
            random.nextBytes(nonce);
            connection.notifyFromPeripheral(RESPONSE_UUID, ByteBuffer.allocate(17).put((byte) 0x81).put(nonce).array());
            if (dropAfterChallenge)
                connection.dropFromPeripheral(8);
        } else if (value[0] == 2 && value.length == 33 && nonce != null) {
            byte[] result = answer(Arrays.copyOfRange(value, 1, 33));
            nonce = null;
            // 20-byte notifications, as with the default MTU
            for (int i = 0; i < result.length; i += 20)
                connection.notifyFromPeripheral(RESPONSE_UUID, Arrays.copyOfRange(result, i, Math.min(result.length, i + 20)));
        }
    }

    private byte[] answer(byte[] proof) {
        ByteBuffer req = ByteBuffer.wrap(request);
        req.get();
        int opCode = req.get() & 0xff;
        req.get();
        int salt = req.getInt();
        int sequence = req.getInt();
        byte[] hash = hashes.get(salt);
        byte[] data = new byte[0];
        ResponseStatus status;
        if (hash == null || !MessageDigest.isEqual(proof, Crypto.hmacSha256(hash, ByteBuffer.allocate(25).put(nonce).put((byte) opCode).putInt(salt).putInt(sequence).array())))
            status = ResponseStatus.INVALID_AUTHENTICITY;
        else if (sequence < minSequences.get(salt))
            status = ResponseStatus.INVALID_SEQUENCE;
        else if (!ProtocolCommands.isValidCommand(opCode))
            status = ResponseStatus.UNSUPPORTED;
        else {
            status = ResponseStatus.OK;
            executed.add(opCode);
            data = ByteBuffer.allocate(8).putInt(++eventCounter).putInt((int) (System.currentTimeMillis() / 1000)).array();
        }
        return ByteBuffer.allocate(5 + data.length).put((byte) 0x82).put((byte) status.ordinal()).put((byte) opCode)
                .putShort((short) data.length).put(data).array();
    }
}
