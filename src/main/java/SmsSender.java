import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SmsSender implements MessageListener, Runnable{
	private MessageConnection connection;
	private TextMessage textMessage;

	/**
	 * Static, so shared by every SmsSender; constructing any instance resets it for all.
	 */
	public static boolean sendPending = false;
	private Thread thread;
        public byte status;

	public SmsSender() {
		sendPending = false;
		thread = null;
                status=0;
	}

	/**
	 * Returns false if opening or registering the listener throws.
	 */
	public boolean connectServer(String address) {
		boolean connected = false;
		try {
			if (connection != null) {
				connection = null;
			}
			connection = (MessageConnection) Connector.open("sms://"
					+ address);
			connection.setMessageListener(this);
			connected = true;
		} catch (Exception e) {
			System.out.println("connectSMSServer....." + e.toString());
		}
		return connected;
	}

	/**
	 * Needs a successful connectServer first; otherwise connection is null and the exception is
	 * only printed.
	 */
	public void sendText(String textDetails) {
                status=1;
		sendPending = false;
		try {
			textMessage = (TextMessage) connection.newMessage("text");
			textMessage.setPayloadText(textDetails);
			new Thread(this).start();
		} catch (Exception e) {
			System.out.println("sendTextmessage....." + e.toString());
		}
	}

	/**
	 * notify() needs this object's monitor, which synchronized provides; without it the call
	 * throws IllegalMonitorStateException. It wakes one thread waiting on this sender.
	 */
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
            status=1;
            sendPending = false;
	}
}
