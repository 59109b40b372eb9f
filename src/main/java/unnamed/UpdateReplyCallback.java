/*
 * Holds an update request message until the sync status arrives, then answers the requesting
 * client with that status through the handler's service.
 */
package unnamed;

import android.os.Message;

final class UpdateReplyCallback implements ServiceRegistry.StatusListener {
    private final ServiceMessageHandler handler;
    private final Message message;

    UpdateReplyCallback(ServiceMessageHandler handler, Message message) {
        this.handler = handler;
        this.message = message;
    }

    /**
     * Replies to the 5030 message with the status result. The message is recycled only while the
     * handler's service is non-null.
     */
    public final void onStatus(int result) {

        if (handler.service != null) {
            // A client that is not ready gets nothing, but the message is recycled all the same.
            if(handler.service.isClientReady(message))
                handler.service.replyData(message, result);

            message.recycle();
        }
    }
}
