/*
 * Holds a client message until a registry result arrives, then answers that client with the error
 * code through the handler's service.
 */
package unnamed;

import android.os.Message;

final class FetchReplyCallback implements ServiceRegistry.ResultListener {
    private final ServiceMessageHandler handler;
    private final Message message;

    FetchReplyCallback(ServiceMessageHandler handler, Message message) {
        this.handler = handler;
        this.message = message;
    }

    /**
     * Replies to the 5020 message with the error code. The message is recycled only while the
     * handler's service is non-null.
     */
    public final void onResult(int errorCode) {

        if (handler.service != null) {
            // A client that is not ready gets no reply, but the message is still recycled.
            if(handler.service.isClientReady(message))
                handler.service.replyData(message, errorCode);

            message.recycle();
        }
    }
}
