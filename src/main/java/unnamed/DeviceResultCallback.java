package unnamed;

import android.os.Message;

final class DeviceResultCallback implements DeviceState.CommandCallback {
    private final DeviceLink link;
    private final Message message;

    DeviceResultCallback(DeviceLink link, Message message) {
        this.link = link;
        this.message = message;
    }

    /**
     * Replies with the device id and the command result. A detached link, whose service is null, sends
     * nothing and keeps the message.
     */
    public final void onResult(Coded result) {

        if (link.service != null) {
            if(link.service.isClientReady(message))
                link.service.reply(message, link.device.data.id, result);

            message.recycle();
        }
    }
}
