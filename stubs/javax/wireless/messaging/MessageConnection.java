// Stand-in for WMA (JSR 120) javax.wireless.messaging.MessageConnection.
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    /**
     * Lacks WMA's receive method and TEXT_MESSAGE constant.
     */
    Message newMessage(String type);

    void send(Message msg) throws IOException;

    void setMessageListener(MessageListener listener) throws IOException;
}
