/*
 * Holds a request message until AuthManager reports the result code of an account registration,
 * then answers the requesting client through the handler's service.
 */
package unnamed;

import android.os.Message;

/**
 * Relays an auth error code as the reply to the stored message.
 */
final class RegisterReplyCallback implements DeviceSession.AuthErrorCallback {
    private final ServiceHandler handler;
    private final Message message;

    RegisterReplyCallback(ServiceHandler handler, Message message) {
        this.handler = handler;
        this.message = message;
    }

    public final void onResult(int errorCode) {

        if (handler.service != null) {
            // A client that is not ready gets no reply, yet the message is still recycled.
            if(handler.service.isClientReady(message))
                handler.service.replyData(message, errorCode);

            // Recycled only while the handler still has a service; otherwise the message is left
            // untouched.
            message.recycle();
        }
    }
}
