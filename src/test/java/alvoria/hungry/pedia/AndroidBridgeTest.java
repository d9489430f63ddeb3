package alvoria.hungry.pedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidBridgeTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Same preference file name the app uses, so values written here are the ones it reads.
	 */
	SharedPreferences pres = app.getSharedPreferences("__HUNGRY_APP__", Context.MODE_PRIVATE);
	ShpbdActivity main;
	AndroidBridge bridge;

	@Before
	public void openMainScreen() throws Exception {
		main = Robolectric.buildActivity(ShpbdActivity.class).setup().get();
		Tasks.idle();
		bridge = (AndroidBridge) shadowOf((WebView) main.findViewById(R.id.webview1)).getJavascriptInterface("android");
	}

	@After
	public void drain() throws Exception {
		Tasks.idle();
	}

	/**
	 * Idles the main looper first so intents the bridge posted there have been started.
	 */
	Intent started() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void memberLoginSendsPushIdUntilConfirmed() throws Exception {
		pres.edit().putString("__UUID__", "device").commit();
		try (TestServer server = new TestServer()) {
			// The answer 100 is what makes the app store __CONFIRM__ as true.
			server.answer("/chat2/db/user_insert.php", "100");
			bridge.UserData("nobody");
			Tasks.idle();
			assertEquals("nobody", pres.getString("__ID__", null));
			// With no push ID yet, the member ID is saved but nothing is posted.
			assertTrue(server.posted.isEmpty());

			GCMRegistrar.register(app, "sender");
			// Runs the registration service so a push ID exists before the next login.
			Robolectric.buildIntentService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
			bridge.UserData("member");
			Tasks.idleUntil(() -> pres.contains("__CONFIRM__"));
			assertEquals("device_id=device&push_id=" + GCMRegistrar.getRegistrationId(app) + "&mem_id=member",
					server.posted.remove("/chat2/db/user_insert.php"));
			assertTrue(pres.getBoolean("__CONFIRM__", false));

			// Once confirmed, logging in again posts nothing.
			bridge.UserData("member");
			Tasks.idle();
			assertTrue(server.posted.isEmpty());
		}
	}

	@Test
	public void copyAndVersions() {
		bridge.callAndroid("복사할 글");
		assertEquals("복사할 글", ((ClipboardManager) app.getSystemService("clipboard")).getText().toString());
		assertEquals("클립보드에 복사되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, bridge.getAppVersion());
		assertEquals(Build.VERSION.SDK_INT, bridge.getAndroidVersion());
	}

	@Test
	public void outsideLinks() {
		bridge.windowOpen("http://example.com/page");
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/page", view.getDataString());
		bridge.windowOpen("https://m.youtube.com/v/abc123");
		// Mobile YouTube links are rewritten to the www host over http.
		assertEquals("http://www.youtube.com/v/abc123", started().getDataString());

		bridge.open("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("링크가 존재하지 않습니다.", ShadowToast.getTextOfLatestToast());
		// The package is not installed, so the decoded browser_fallback_url is opened. Without
		// one, the market page for the package follows.
		bridge.open("intent://scan/#Intent;scheme=app;package=com.example.none;S.browser_fallback_url=http%3A%2F%2Fexample.com%2Ffb;end");
		assertEquals("http://example.com/fb", started().getDataString());
		bridge.open("intent://scan/#Intent;scheme=app;package=com.example.none;end");
		assertEquals("market://details?id=com.example.none", started().getDataString());
	}

	@Test
	public void otherAppsDialogsAndFinish() {
		ComponentName game = IntroTest.install("com.example.game", 0);
		bridge.executeApp("com.example.game", "market://details?id=com.example.game");
		assertEquals(game, started().getComponent());

		bridge.executeApp("com.example.none", "market://details?id=com.example.none");
		// A missing app starts nothing. An install dialog asks first, and yes opens the market
		// link.
		assertNull(started());
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.example.none", started().getDataString());

		bridge.showDialog("불러오는 중");
		ProgressDialog progress = AndroidBridge.dialog;
		assertTrue(progress.isShowing());
		bridge.dismissDialog();
		assertFalse(progress.isShowing());

		bridge.finish();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
