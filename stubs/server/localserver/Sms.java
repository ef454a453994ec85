package localserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SMS delivery (SendCode): nothing leaves this machine; each message is written to
 * the servers' output and kept in an outbox.
 */
class Sms {

	final List<String> outbox = new ArrayList<>();

	synchronized void send(String phone, String text) {
		outbox.add(phone + ": " + text);
		System.out.println("[sms to " + phone + "] " + text);
	}
}
