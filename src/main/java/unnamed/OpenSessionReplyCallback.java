/*
 * Holds a client message until an authentication attempt ends, then answers that client with the
 * result code through the handler's service. The service is read at result time; when it is null,
 * no reply is sent and the message is not recycled.
 */
package unnamed;

import android.os.Message;

/**
 * Relays an auth success result as the reply to the stored message.
 */
final class OpenSessionReplyCallback implements DeviceSession.AuthSuccessCallback {
    private final ServiceHandler handler;
    private final Message message;

    OpenSessionReplyCallback(ServiceHandler handler, Message message) {
        this.handler = handler;
        this.message = message;
    }

    public final void onResult(int result) {

        if (handler.service != null) {
            // The reply is skipped when the client is not ready, but the message is still
            // recycled.
            if(handler.service.isClientReady(message))
                handler.service.replyData(message, result);

            message.recycle();
        }
    }
}
