/*
 * Switches the user between tabs, starts Twitter lookups and shows error alerts for the app's
 * screens. The URL and search helpers set the tab host's current tab first and then broadcast an
 * intent restricted to holders of the app's receive permission. The lookup methods check
 * connectivity and then run a task on a new named thread, handing it the caller's handler. The
 * dialog helpers turn network and Twitter failures into non-cancelable alerts with one Ok button.
 */
package com.galvilin.t4t;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import twitter4j.TwitterException;

public class AppNavigator {
    private static final String logTag = AppNavigator.class.getSimpleName();

    public static void openUrl(Context context, String urlString) {
        try {
            // Cut the URL at the first newline found beyond its first ten characters.
            int newlinePos = urlString.indexOf('\n');
            // Example: a first newline at index 25 keeps characters 0 to 24, while one at index 5
            // leaves the string whole. A null URL throws here, is caught, and is passed on
            // unchanged.
            if (newlinePos > 10) {
                urlString = urlString.substring(0, newlinePos);
            }
        } catch (Exception e) {
            // We're just doing quick cleanup; OK to ignore this
        }

        TabWidgetActivity.getInstance().getTabHost().setCurrentTabByTag("webview");
        Intent intent = new Intent("com.galvilin.t4t.WEBVIEW");
        intent.putExtra("urlString", urlString);
        context.sendBroadcast(intent, "com.galvilin.t4t.ALLOW_RECEIVE_T4T_INTENTS");
    }

    public static void openSearch(Context context, String searchTerm) {
        TabWidgetActivity.getInstance().getTabHost().setCurrentTabByTag("search");
        Intent intent = new Intent("com.galvilin.t4t.SEARCH");
        intent.putExtra("searchString", searchTerm);
        context.sendBroadcast(intent, "com.galvilin.t4t.ALLOW_RECEIVE_T4T_INTENTS");
    }

    public void verifyScreenName(Context context, Handler handler, String screenName) {
		// When offline this shows the no-network alert and starts no thread, so the task never
		// runs for this call.
		if (!AppNavigator.checkNetwork(context)) return;
		
		// Fetch user using Twitter API in a background thread.
		FollowUserTask task = new FollowUserTask(this, context, handler, screenName);
		Thread thread = new Thread(null, task, "VerifyScreenNameInBackground");
		thread.start();
    }

    public void fetchProfile(Context context, Handler handler, String screenName) {
		if (!AppNavigator.checkNetwork(context)) return;
		
		// Fetch user using Twitter API in a background thread.
		UserLookupTask task = new UserLookupTask(this, handler, screenName);
		Thread thread = new Thread(null, task, "GetProfileInBackground");
		thread.start();
    }

    /**
     * On false an alert has already been shown, so callers only need to stop.
     */
    public static boolean checkNetwork(Context context) {
    	if (!TwitterHelper.isNetworkAvailable(context)) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    		builder.setMessage(R.string.error_no_network)
    		       .setCancelable(false)
    		       .setPositiveButton("Ok", new NetworkErrorDismissListener());

    		AlertDialog alert = builder.create();
    		alert.show();
    		return false;
    	}
    	return true;
    }
    
    public static void showErrorDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("Ok", new MessageDismissListener());

		AlertDialog alert = builder.create();
		alert.show();
    }

    /**
     * A non-null exception's status code replaces the statusCode argument, so pass null with a
     * code to report an error that has no exception.
     */
    public static boolean showTwitterError(Context context, TwitterException ex, int statusCode) {
		String statusMessage = null;
		if (ex != null) {
			statusCode = ex.getStatusCode();   		
    	}
    	
		// Example: code 429 gives the rate-limit text followed by " [429]". An unlisted code such
		// as 500 gives the unknown-error text with the exception's error message, or its plain
		// message, appended.
		switch (statusCode) {
		case -1:
	        statusMessage = context.getString(R.string.error_cannot_connect);
			break;
		case 400:
        case 420:
        case 429:
	        statusMessage = context.getString(R.string.error_rate_limit);
	        break;
        case 401:
	        statusMessage = context.getString(R.string.error_unauthorized);
        	break;
		case 403:
            statusMessage = context.getString(R.string.error_rate_limit_403);
            break;
        case 404:
            statusMessage = context.getString(R.string.error_not_found);
            break;
        case 503:
            statusMessage = context.getString(R.string.error_servers_busy);
            break;
        default:
        	statusMessage = context.getString(R.string.error_twitter_unknown);
    		if (ex != null && ex.isErrorMessageAvailable()) {
    			statusMessage += ex.getErrorMessage();
    		}
    		else if (ex != null && ex.getMessage() != null) {
    			statusMessage += ex.getMessage();
    		}
    		break;
		}
		
		if (statusMessage != null) {
			statusMessage = statusMessage + " [" + statusCode + "]";
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(statusMessage)
			       .setCancelable(false)
			       .setPositiveButton("Ok", new TwitterErrorDismissListener());

			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
		else {
			return false;
		}
    }
    
}
