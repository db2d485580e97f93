package t4tstub;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host configuration, not app code: Robolectric fakes TabActivity and TabHost with shadows that
 * create no tab. These pass-through shadows let the real framework build the tabs and their
 * activities. Use them with @Config(shadows = {...}) through HostShadows.ALL.
 */
public final class HostShadows {
	public static final Class<?>[] ALL = { PassTabActivity.class, PassTabHost.class,
			PassTabSpec.class, NoSdkSandbox.class };

	@Implements(TabActivity.class)
	public static class PassTabActivity extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class PassTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PassTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
			isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
