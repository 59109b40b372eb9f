/*
 * Bundles a numeric outcome, exposed through getCode, with an optional door response and a text
 * message.
 */
package unnamed;

import java.io.Serializable;

/**
 * Outcome of a door command: 0 no key or busy, 1 not found, 2 connection failed, 3 transaction
 * error, 4 refused by the door, 5 success.
 */
public final class Result implements Coded {
    final int status;
    final Response response;
    final String message;

    Result(int status, Response response, String message) {
        this.status = status;
        this.response = response;
        this.message = message;
    }

    @Override
    public final int getCode() {
        return status;
    }

    /**
     * Serializable so it can travel in a message bundle; status comes from the response's status
     * byte, and the data array reference is stored as given.
     */
    static final class Response implements Serializable {
        final ResponseStatus status;
        final int opCode;
        final byte[] data;

        Response(ResponseStatus status, int opCode, byte[] data) {
            this.status = status;
            this.opCode = opCode;
            this.data = data;
        }
    }
}
