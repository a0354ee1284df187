import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SmsSender implements MessageListener, Runnable{
	private MessageConnection connection;
	private TextMessage textMessage;

	/**
	 * Static, so it is shared by every instance, and each constructor resets it.
	 */
	public static boolean sendPending = false;
	private Thread thread;
        public byte status;

	public SmsSender() {
		sendPending = false;
		thread = null;
                status=0;
	}

	public boolean connectServer(String address) {
		boolean connected = false;
		try {
			// Closes any earlier connection before opening the new one.
			if (connection != null) {
				connection.close();
				connection = null;
			}
			connection = (MessageConnection) Connector.open("sms://"
					+ address);
			// Incoming messages only trigger notify on this object.
			connection.setMessageListener(this);
			connected = true;
		} catch (Exception e) {
			System.out.println("connectSMSServer....." + e.toString());
		}
		return connected;
	}

	/**
	 * Sends on a new thread through the connection that connectServer opened. status stays 0
	 * and sendPending is set until the send returns (status 1) or fails (-1); without a
	 * connection it fails at once.
	 */
	public void sendText(String textDetails) {
                status=0;
		sendPending = true;
		try {
			textMessage = (TextMessage) connection.newMessage("text");
			textMessage.setPayloadText(textDetails);
			// run sends the message stored in the textMessage field.
			new Thread(this).start();
		} catch (Exception e) {
			System.out.println("sendTextmessage....." + e.toString());
                        status=-1;
			sendPending = false;
		}
	}

	public synchronized void notifyIncomingMessage(MessageConnection arg) {
		notify();
	}

	public void closeConnection() {
		if (connection != null) {
			try {
				connection.close();
				sendPending = false;
			} catch (Exception e) {
				System.out.println("closeConnection.... " + e.toString());
			}
		}
	}

	public void run() {
            try {
                // This call blocks, so it runs off the caller's thread.
                connection.send(textMessage);
                status=1;
            } catch (Exception e) {
                System.out.println("sendTextmessage....." + e.toString());
                status=-1;
            }
            sendPending = false;
	}
}
