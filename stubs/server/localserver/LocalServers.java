package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Local replacement of the app's servers: answers the host names of stubs/hosts on this machine,
 * HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80 (or on the next free loopback address, which it
 * writes into the JVM's hosts file, when another build on this machine holds those ports), and
 * hands each request to the site of its host: the JSON ticket/account service
 * ({@link TicketService}), the XML couponing service ({@link CouponingService}), the venue API
 * ({@link VenueService}) and the stand-ins for sign-in ({@link SignIn}) and billing
 * ({@link Billing}).
 * <p>
 * The key pair is made by keytool on the first start, into target/stubs-tls (server.p12, the
 * certificate server.cer and the trust store truststore.p12); it is never committed. The JVM that
 * runs the app trusts it through -Djavax.net.ssl.trustStore (pom.xml, surefire argLine).
 * <p>
 * One instance a JVM: {@link #start()} is idempotent, also when called from several class
 * loaders (the host helper starts it in the system class loader for every Robolectric sandbox).
 */
public class LocalServers {

	public static final String PASSWORD = "changeit";
	private static final String STARTED = "localserver.started";

	/** The loopback address the servers listen on. */
	static String address;
	static TicketService tickets;
	static CouponingService couponing;
	static VenueService venues;
	static SignIn signIn;
	static Billing billing;

	/**
	 * Servers alone: starts them and keeps running until the process is stopped.
	 */
	public static void main(String[] args) throws Exception {
		start();
		System.setProperty("localserver.log", "true");
		System.out.println("Local servers running on " + address + ":443 (https) and :80 (http) for "
				+ String.join(", ", hostNames()) + "; certificate: target/stubs-tls/server.cer");
		Thread.currentThread().join();
	}

	public static synchronized void start() throws IOException {
		if (System.getProperties().get(STARTED) != null) {
			return;
		}
		File dir = baseDir();
		File data = dataDir();
		billing = new Billing();
		couponing = new CouponingService(data);
		tickets = new TicketService(data, couponing, billing);
		venues = new VenueService(data);
		signIn = new SignIn(venues);

		SSLContext ssl = sslContext(new File(dir, "target/stubs-tls"));
		// 127.0.0.1, or the next free loopback address when another build's servers hold the ports.
		for (int last = 1; ; last++) {
			InetAddress address = InetAddress.getByAddress(new byte[] {127, 0, 0, (byte) last});
			HttpsServer https = HttpsServer.create();
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			HttpServer http = HttpServer.create();
			try {
				https.bind(new InetSocketAddress(address, 443), 50);
				http.bind(new InetSocketAddress(address, 80), 50);
			} catch (BindException e) {
				https.stop(0);
				http.stop(0);
				if (last >= 100) {
					throw e;
				}
				continue;
			}
			for (HttpServer server : new HttpServer[] {https, http}) {
				server.createContext("/", LocalServers::dispatch);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "local-server");
					t.setDaemon(true);
					return t;
				}));
				server.start();
			}
			LocalServers.address = address.getHostAddress();
			writeHostsFile(LocalServers.address);
			break;
		}
		System.getProperties().put(STARTED, Boolean.TRUE);
	}

	/**
	 * Writes the hosts file the JVM was given (-Djdk.net.hosts.file, under target/): stubs/hosts
	 * with the address the servers listen on. The JVM reads it at each look-up.
	 */
	private static void writeHostsFile(String address) throws IOException {
		String path = System.getProperty("jdk.net.hosts.file");
		File source = new File(baseDir(), "stubs/hosts");
		if (path == null || new File(path).getCanonicalFile().equals(source.getCanonicalFile())) {
			return;
		}
		new File(path).getParentFile().mkdirs();
		StringBuilder hosts = new StringBuilder();
		for (String line : Files.readAllLines(source.toPath())) {
			hosts.append(line.replaceFirst("^127\\.0\\.0\\.1(?=\\s)", address)).append('\n');
		}
		Files.write(new File(path).toPath(), hosts.toString().getBytes("UTF-8"));
	}

	private static void dispatch(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			switch (host) {
			case "service-test.example":
			case "service.example":
				tickets.handle(ex);
				break;
			case "couponing.example":
				couponing.handle(ex);
				break;
			case "billing-test.example":
				billing.handle(ex);
				break;
			case "api.ixtaren.com":
				venues.handle(ex);
				break;
			case "ixtaren.com":
				signIn.handle(ex);
				break;
			default:
				Http.send(ex, 404, "text/plain", "unknown host " + host);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			Http.send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			if ("true".equals(System.getProperty("localserver.log"))) {
				System.out.println("[server] " + ex.getRequestMethod() + " " + Http.origin(ex) + ex.getRequestURI().getPath()
						+ " -> " + ex.getResponseCode());
			}
			ex.close();
		}
	}

	/** The project's folder: the working directory of a Maven run. */
	static File baseDir() {
		return new File(new File("stubs/server").isDirectory() ? "." : "..");
	}

	static File dataDir() {
		return new File(baseDir(), "stubs/server/localserver/data");
	}

	static List<String> hostNames() throws IOException {
		File hosts = new File(baseDir(), "stubs/hosts");
		List<String> names = new ArrayList<>();
		for (String line : Files.readAllLines(hosts.toPath())) {
			String[] parts = line.replaceFirst("#.*", "").trim().split("\\s+");
			for (int i = 1; i < parts.length; i++) {
				names.add(parts[i]);
			}
		}
		return names;
	}

	/**
	 * Loads target/stubs-tls/server.p12, making it and the trust store with keytool when missing.
	 */
	private static SSLContext sslContext(File dir) throws IOException {
		File keys = new File(dir, "server.p12");
		if (!keys.exists()) {
			dir.mkdirs();
			StringBuilder san = new StringBuilder();
			for (String name : hostNames()) {
				san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(name);
			}
			keytool("-genkeypair", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=local servers", "-ext", san.toString(), "-storetype", "PKCS12",
					"-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
			File cert = new File(dir, "server.cer");
			keytool("-exportcert", "-rfc", "-alias", "local", "-keystore", keys.getPath(), "-storepass", PASSWORD,
					"-file", cert.getPath());
			new File(dir, "truststore.p12").delete();
			keytool("-importcert", "-noprompt", "-alias", "local", "-file", cert.getPath(), "-storetype", "PKCS12",
					"-keystore", new File(dir, "truststore.p12").getPath(), "-storepass", PASSWORD);
		}
		try (InputStream in = new FileInputStream(keys)) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, PASSWORD.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			return ssl;
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static void keytool(String... args) throws IOException {
		List<String> cmd = new ArrayList<>();
		cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		for (String a : args) {
			cmd.add(a);
		}
		try {
			Process p = new ProcessBuilder(cmd).inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + cmd);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}
}
