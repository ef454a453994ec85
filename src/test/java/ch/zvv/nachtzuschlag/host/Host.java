package ch.zvv.nachtzuschlag.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host loop that Robolectric leaves to its caller, shared by the tests and the start command
 * (StartApp): starts the local servers (stubs/server) once per JVM, gives the device its id
 * (Settings.Secure.ANDROID_ID, unset on Robolectric's device), runs started services
 * (NetService's onHandleIntent), builds started activities (and hands a finished one's result
 * back to its caller), idles the main looper while background AsyncTasks work, and plays the web
 * pages: a WebView's page is fetched from the servers, and the address it redirects to is handed
 * to the WebView's WebViewClient, as the device's browser would.
 */
public class Host {

	private final Application app;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	private final Map<WebView, String> played = new WeakHashMap<>();
	private final boolean verbose;
	/** The last activity built: its shadow reads Robolectric's record of started activities. */
	private Activity built;
	private String lastScreen;
	private int toasts;

	public Host() {
		this(false);
	}

	/**
	 * @param verbose print each screen reached, each toast and each request the servers answer
	 */
	public Host(boolean verbose) {
		this.verbose = verbose;
		if (verbose) {
			System.setProperty("localserver.log", "true");
		}
		startServers();
		app = RuntimeEnvironment.getApplication();
		// The device's own id, which Robolectric's device leaves unset.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
	}

	/**
	 * Starts the local servers in the JVM's own class loader, so that every Robolectric sandbox of
	 * the run reaches the same servers and state.
	 */
	public static void startServers() {
		try {
			Class.forName("localserver.LocalServers", true, ClassLoader.getSystemClassLoader()).getMethod("start").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("local servers did not start", e);
		}
	}

	/** Starts the app as its users do: the launcher activity of the manifest. */
	public Activity launch() {
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/**
	 * Starts the activity of the intent, then runs the loop until the app is idle, its timers
	 * included; gives the activity then on top (the screen the app settles on).
	 */
	public Activity launch(Intent intent) {
		start(intent, -1);
		report();
		run();
		return current();
	}

	/** Whether an activity of the type was started and is still open. */
	public boolean started(Class<? extends Activity> type) {
		for (ActivityController<? extends Activity> controller : stack) {
			if (type.isInstance(controller.get())) {
				return true;
			}
		}
		return false;
	}

	/** The activity on top, or null when all have finished. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Runs the host loop until nothing has happened for a second (or 60 s have passed): started
	 * services, started activities, finished activities, web pages, background tasks and timers,
	 * the looper.
	 */
	public void run() {
		long deadline = System.currentTimeMillis() + 60000;
		int quiet = 0;
		while (quiet < 10 && System.currentTimeMillis() < deadline) {
			boolean busy = false;
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				runService(service);
				busy = true;
			}
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				// Robolectric records each start twice: plain, and with its request code (-1: none).
				ShadowActivity.IntentForResult forResult = built == null ? null : shadowOf(built).getNextStartedActivityForResult();
				start(next, forResult != null && forResult.intent == next ? forResult.requestCode : -1);
				busy = true;
			}
			busy |= finishActivities();
			busy |= playWebPages();
			busy |= backgroundBusy() || !shadowOf(Looper.getMainLooper()).isIdle();
			report();
			if (busy) {
				quiet = 0;
			} else {
				quiet++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/** The texts a user sees on the activity: its title, every shown text and web page. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName());
		if (activity.getTitle() != null) {
			sb.append(" \"").append(activity.getTitle()).append('"');
		}
		describe(activity.getWindow().getDecorView(), sb);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("\n  dialog:");
			describe(dialog.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void describe(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			sb.append("\n  web page: ").append(shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("\n  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** The view under the view (or the view itself) that shows the text, or null. */
	public static View withText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first WebView under the view (or the view itself), or null. */
	public static WebView findWebView(View view) {
		List<WebView> views = new ArrayList<>();
		findWebViews(view, views);
		return views.isEmpty() ? null : views.get(0);
	}

	private void report() {
		if (!verbose) {
			return;
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Activity top = current();
		String screen = top == null ? "(no activity: the app has closed)" : describe(top);
		if (!screen.equals(lastScreen)) {
			lastScreen = screen;
			System.out.println("screen: " + screen);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void start(Intent intent, int requestCode) {
		if (intent.getComponent() == null) {
			// For an app outside this one (browser, mail, maps, share): nothing here runs it.
			if (verbose) {
				System.out.println("intent to another app: " + intent);
			}
			return;
		}
		try {
			Class<? extends Activity> type = (Class) Class.forName(intent.getComponent().getClassName());
			if (verbose) {
				System.out.println("start: " + type.getSimpleName());
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			if (below != null && !below.get().isFinishing()) {
				below.pause();
			}
			stack.add(controller);
			requestCodes.add(requestCode);
			built = controller.get();
			controller.setup();
			if (below != null && !below.get().isFinishing()) {
				below.stop();
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity " + intent.getComponent(), e);
		}
	}

	/** Destroys finished activities; one started for a result hands it to the activity below. */
	private boolean finishActivities() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (!controller.get().isFinishing()) {
				continue;
			}
			stack.remove(i);
			int requestCode = requestCodes.remove(i);
			boolean top = i == stack.size();
			controller.pause();
			// The activity below comes back to the front, as on the device: restarted, handed the
			// result it asked for, resumed.
			ActivityController<? extends Activity> below = top && i > 0 ? stack.get(i - 1) : null;
			boolean resume = below != null && !below.get().isFinishing();
			if (resume) {
				below.restart().start();
			}
			if (requestCode >= 0 && i > 0) {
				Activity caller = stack.get(i - 1).get();
				ShadowActivity finished = shadowOf(controller.get());
				try {
					Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					result.setAccessible(true);
					result.invoke(caller, requestCode, finished.getResultCode(), finished.getResultIntent());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("result to " + caller + " failed", e);
				}
			}
			if (resume) {
				below.resume();
			}
			controller.stop().destroy();
			changed = true;
		}
		return changed;
	}

	/** Runs a started service as the device would: an IntentService handles the intent. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void runService(Intent intent) {
		try {
			Class<? extends Service> type = (Class) Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(type)) {
				IntentService service = (IntentService) Robolectric.buildIntentService((Class) type, intent).create().get();
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
				service.onDestroy();
			} else {
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("service " + intent.getComponent() + " failed", e);
		}
	}

	/**
	 * Background AsyncTasks still running or queued, or a task pending or running on an app's
	 * Timer, such as the splash's two seconds (a non-daemon TimerThread waits without a timeout
	 * only while no task is scheduled; daemon timers are watchdogs, such as the payment page's
	 * timeout, and are not waited for).
	 */
	private static boolean backgroundBusy() {
		if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
				return true;
			}
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("java.util.TimerThread") && !thread.isDaemon()
					&& thread.getState() != Thread.State.WAITING && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** Plays each WebView whose page changed, on the top activity and a shown dialog. */
	private boolean playWebPages() {
		List<WebView> views = new ArrayList<>();
		Activity top = current();
		if (top != null) {
			findWebViews(top.getWindow().getDecorView(), views);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			findWebViews(dialog.getWindow().getDecorView(), views);
		}
		boolean changed = false;
		for (WebView view : views) {
			String url = shadowOf(view).getLastLoadedUrl();
			if (url != null && !url.equals(played.get(view))) {
				played.put(view, url);
				play(view, url);
				changed = true;
			}
		}
		return changed;
	}

	private static void findWebViews(View view, List<WebView> out) {
		if (view instanceof WebView) {
			out.add((WebView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findWebViews(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Starts the page, as the device tells the WebViewClient, and fetches it; a redirect goes to
	 * the client (which may take it over, as the app's payment and sign-in clients do), else the
	 * WebView loads it next; a page that loaded finishes.
	 */
	private void play(WebView view, String url) {
		WebViewClient client = shadowOf(view).getWebViewClient();
		if (!url.startsWith("http")) {
			return;
		}
		if (client != null) {
			client.onPageStarted(view, url, null);
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setInstanceFollowRedirects(false);
			int code = connection.getResponseCode();
			String location = connection.getHeaderField("Location");
			if (verbose && code == 200) {
				try (java.util.Scanner page = new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
					System.out.println("web page " + url + ": " + (page.hasNext() ? page.next() : "")
							.replaceAll("(?s)<title>.*?</title>|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
				}
			}
			connection.disconnect();
			if (code / 100 == 3 && location != null) {
				if (client == null || !client.shouldOverrideUrlLoading(view, request(location))) {
					view.loadUrl(location);
				}
			} else if (client != null) {
				client.onPageFinished(view, url);
			}
		} catch (java.io.IOException e) {
			if (client != null) {
				client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, e.toString(), url);
			}
		}
	}

	private static WebResourceRequest request(final String url) {
		return new WebResourceRequest() {
			@Override
			public Uri getUrl() {
				return Uri.parse(url);
			}

			@Override
			public boolean isForMainFrame() {
				return true;
			}

			@Override
			public boolean isRedirect() {
				return true;
			}

			@Override
			public boolean hasGesture() {
				return false;
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public Map<String, String> getRequestHeaders() {
				return new java.util.HashMap<>();
			}
		};
	}
}
