package ch.zvv.nachtzuschlag.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not part of the test run; its name matches no test pattern):
 * {@code mvn -B test -Dtest=StartApp} starts the local servers and then the app as its users do,
 * from the launcher activity, under Robolectric, and prints each screen it reaches, each toast and
 * each request the servers answer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		new Host(true).launch();
	}
}
