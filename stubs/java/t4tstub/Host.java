package t4tstub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvilin.t4t.T4TService;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

/**
 * The device's part that Robolectric does not play: it waits for the app's worker threads and
 * delivers what they posted, runs the services the app starts, and is the browser of the sign-in
 * page (it follows the authorization URL and hands the callback to the WebView's client).
 */
public final class Host {
	// the names the app gives its worker threads
	private static final Pattern APP_THREAD = Pattern.compile("(?i).*(background|bgthread).*");

	/**
	 * When set, settle runs the main looper's tasks one at a time and calls this after each, and
	 * once before them for the state the caller left.
	 */
	public static Runnable afterEachTask;

	private Host() {
	}

	/** Waits until no worker thread of the app runs and the main looper has nothing left. */
	public static void settle() {
		for (int round = 0; round < 50; round++) {
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t != Thread.currentThread() && t.isAlive() && APP_THREAD.matcher(t.getName()).matches()) {
					busy = true;
					try {
						t.join(120000);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			// what the looper runs may start new worker threads: done only when neither is busy
			if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			if (afterEachTask == null) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (afterEachTask != null) {
				afterEachTask.run();
			}
			while (afterEachTask != null && !shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				afterEachTask.run();
			}
		}
	}

	/** Runs every T4TService start the app asked for, as the system would; returns how many. */
	public static int runServices(Application app) throws Exception {
		int count = 0;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			T4TService service = Robolectric.buildService(T4TService.class, intent).create().get();
			Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(service, intent);
			count++;
			settle();
		}
		return count;
	}

	/** The sign-in activity's WebView (its content view). */
	public static WebView webViewOf(Activity oauthActivity) {
		ViewGroup content = oauthActivity.findViewById(android.R.id.content);
		return (WebView) content.getChildAt(0);
	}

	/**
	 * Plays the browser: loads the page the WebView was told to load, where the user grants access
	 * (or denies it, with deny), and hands the redirect's callback URL to the WebView's client.
	 */
	public static String authorize(Activity oauthActivity, boolean deny) throws Exception {
		WebView webView = webViewOf(oauthActivity);
		String page = shadowOf(webView).getLastLoadedUrl();
		HttpURLConnection conn = (HttpURLConnection) new URL(page + (deny ? "&deny=1" : "")).openConnection();
		conn.setInstanceFollowRedirects(false);
		String callback = conn.getHeaderField("Location");
		conn.disconnect();
		shadowOf(webView).getWebViewClient().onPageFinished(webView, callback);
		settle();
		return callback;
	}
}
