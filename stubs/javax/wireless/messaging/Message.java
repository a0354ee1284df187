// Stand-in for WMA (JSR 120) javax.wireless.messaging.Message.
package javax.wireless.messaging;

/**
 * Empty, unlike WMA's Message, which declares getAddress, setAddress and getTimestamp.
 */
public interface Message {
}
