// Stand-in for WMA (JSR 120) javax.wireless.messaging.MessageListener.
package javax.wireless.messaging;

public interface MessageListener {
    void notifyIncomingMessage(MessageConnection conn);
}
