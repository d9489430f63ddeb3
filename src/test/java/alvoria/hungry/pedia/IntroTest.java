package alvoria.hungry.pedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences pres = app.getSharedPreferences("__HUNGRY_APP__", Context.MODE_PRIVATE);

	/** 서버가 있을 때: 모든 작업이 끝나고 스플래시 1.5초가 지난 뒤 */
	Intro launch() throws Exception {
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		// Waits for the game list answer, then lets the 1.5 s splash delay pass.
		Tasks.idleUntil(() -> pres.contains("APP_LIST"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return intro;
	}

	ShpbdActivity next(Intro intro) {
		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(ShpbdActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ShpbdActivity.class, next).setup().get();
	}

	static String loaded(ShpbdActivity main) {
		return shadowOf((WebView) main.findViewById(R.id.webview1)).getLastLoadedUrl();
	}

	@Test
	public void splashOpensMainScreenWithoutServer() throws Exception {
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		// With no server, APP_LIST is never written, so the wait is on imei instead.
		Tasks.idleUntil(() -> intro.imei != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		// Intro finishes itself once it starts the main screen.
		assertTrue(intro.isFinishing());
		ShpbdActivity main = next(intro);
		ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.webview1));
		assertEquals(ShpbdActivity.website, web.getLastLoadedUrl());
		assertTrue(web.getWebViewClient() instanceof HAWebViewClient);
		assertTrue(web.getJavascriptInterface("android") instanceof AndroidBridge);
	}

	@Test
	public void noticeShowsDecodedTextAndOpensItsUrl() throws Exception {
		try (TestServer server = new TestServer()) {
			// The notice text arrives URL-encoded; the dialog must show the decoded form.
			server.answer("/updator/subappurl.php",
					"{\"result\":\"1\",\"url\":\"http://m.app-host.example/notice.php\",\"contents\":\"%EA%B3%B5%EC%A7%80+%21\"}");
			Intro intro = launch();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("공지 !", shadowOf(dialog).getMessage().toString());
			// While the notice is showing, the main screen is not started.
			assertNull(shadowOf(intro).peekNextStartedActivity());

			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Yes opens the notice URL on the main screen through the __setUrl__ extra.
			assertEquals("http://m.app-host.example/notice.php", loaded(next(intro)));
		}
	}

	@Test
	public void deviceIdAndGameListOfUserApps() throws Exception {
		install("com.example.game", 0);
		install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
		try (TestServer server = new TestServer()) {
			server.answer("/updator/gamelist.php", "[\"a\",\"b\"]");
			launch();
			// Throws unless __UUID__ holds a valid UUID.
			UUID.fromString(pres.getString("__UUID__", null));
			String posted = server.posted.get("/updator/gamelist.php");
			// Only apps without FLAG_SYSTEM are posted. The answer's array is joined with
			// underscores into APP_LIST, so a and b give a_b.
			assertTrue(posted, posted.contains("\"com.example.game\""));
			assertFalse(posted, posted.contains("com.example.system"));
			assertEquals("a_b", pres.getString("APP_LIST", null));
		}
	}

	/** 실행 아이콘이 있는 다른 앱을 설치한다. */
	static ComponentName install(String pkg, int flags) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// flags becomes ApplicationInfo.flags; FLAG_SYSTEM marks an app the game list leaves out.
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher filter makes <pkg>.Main resolvable for ACTION_MAIN with CATEGORY_LAUNCHER.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		return main;
	}

	@Test
	public void closeImageAndUrlLoad() throws Exception {
		// Both fields are static, so they are reset before this test.
		Intro.Close_URL = null;
		Intro.Close_Image_bm = null;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		try (TestServer server = new TestServer()) {
			server.answer("/updator/app_version.php",
					"{\"close_url\":\"http://m.app-host.example/close.php\",\"close_image\":\"http://m.app-host.example/close.png\"}");
			// close_image is fetched from the test server as a 4x2 PNG. The width check proves it
			// was decoded.
			server.answers.put("/close.png", png.toByteArray());
			launch();
			Tasks.idleUntil(() -> Intro.Close_Image_bm != null);
			assertEquals("http://m.app-host.example/close.php", Intro.Close_URL);
			assertEquals(4, Intro.Close_Image_bm.getWidth());
		}
	}

	@Test
	public void pushIdRegisteredOnlyWhenNoneKept() throws Exception {
		Robolectric.buildActivity(Intro.class).setup();
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), register.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, register).create().handleIntent();
		// The kept ID is also saved as __GCM__ in the app's preferences.
		assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
		assertEquals(GCMRegistrar.getRegistrationId(app), pres.getString("__GCM__", null));

		Robolectric.buildActivity(Intro.class).setup();
		// A push ID is already kept, so the second launch starts no service.
		assertNull(shadowOf(app).getNextStartedService());
		Tasks.idle();
	}
}
