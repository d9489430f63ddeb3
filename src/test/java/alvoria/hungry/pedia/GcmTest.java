package alvoria.hungry.pedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {

	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences pres = app.getSharedPreferences("__HUNGRY_APP__", Context.MODE_PRIVATE);

	/**
	 * Runs the app's service on the given intent at once, in place of the system starting it.
	 */
	static void run(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	@Test
	public void registrationIsSentAndConfirmedByAnswer() throws Exception {
		// Sets push on and gives a member and a device ID so the registration posts them.
		pres.edit().putBoolean("__PUSH_TOGGLE__", true).putString("__ID__", "member").putString("__UUID__", "device").commit();
		try (TestServer server = new TestServer()) {
			server.answer("/chat2/db/user_insert.php", "100");
			GCMRegistrar.register(app, "sender");
			Intent register = shadowOf(app).getNextStartedService();
			run(register);
			Tasks.idleUntil(() -> pres.contains("__CONFIRM__"));
			String id = pres.getString("__GCM__", null);
			assertEquals("device_id=device&push_id=" + id + "&mem_id=member", server.posted.get("/chat2/db/user_insert.php"));
			assertTrue(pres.getBoolean("__CONFIRM__", false));
			assertTrue(pres.getBoolean("__PUSH_TOGGLE__", false));

			// The answer error sets __CONFIRM__ to false and also turns push off.
			server.answer("/chat2/db/user_insert.php", "error");
			run(register);
			Tasks.idleUntil(() -> !pres.getBoolean("__CONFIRM__", true));
			assertFalse(pres.getBoolean("__PUSH_TOGGLE__", true));
		}
	}

	@Test
	public void messageWithTextPostsNotificationThatOpensIntro() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// A message without data1 posts no notification.
		run(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("other", "x"));
		assertEquals(0, shadowOf(nm).size());

		run(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data1", "새 소식"));
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("새 소식", n.tickerText.toString());
		// Tapping the notification opens Intro, not the main screen.
		assertEquals(Intro.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
