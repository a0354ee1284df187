// Stand-in for the operator's SMS (billing) service: MicroEmulator's Connector maps
// "sms://..." to org.microemu.cldc.sms.Connection. Nothing is sent anywhere.
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    /** false: send() throws IOException (unpaid). Only a test sets it to true. */
    public static boolean accept = false;
    /** Messages accepted while accept was true. */
    public static int sent = 0;
    /** Payload of the last accepted message. */
    public static String lastText = null;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    public Message newMessage(String type) {
        // Only "text" gives a message here; WMA's newMessage also returns a BinaryMessage for
        // "binary".
        if (!"text".equals(type)) {
            throw new IllegalArgumentException(type);
        }
        return new TextMessage() {
            private String text;

            public void setPayloadText(String data) {
                text = data;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message msg) throws IOException {
        if (!accept) {
            throw new IOException("SMS not sent");
        }
        sent++;
        lastText = ((TextMessage) msg).getPayloadText();
    }

    /**
     * The listener is dropped, so no incoming message is ever reported, unlike WMA, which calls
     * notifyIncomingMessage on arrival.
     */
    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }
}
