package alvoria.hungry.pedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShpbdActivityTest {

	@After
	public void drain() throws Exception {
		Tasks.idle();
	}

	/**
	 * Sends Back and returns the latest dialog, or null if none has been shown.
	 */
	static AlertDialog back(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Presses yes and idles so the click's queued work runs.
	 */
	static void yes(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void closeAdShownOnExitWhenServerHasOne() throws Exception {
		// Clears CloseAdActivity state that other tests may have left behind.
		CloseAdActivity.clear();
		try (TestServer server = new TestServer()) {
			server.answer("/config/sub_app_config.php", "http://m.app-server.example/ad.php");
			ActivityController<ShpbdActivity> controller = Robolectric.buildActivity(ShpbdActivity.class).setup();
			Tasks.idle();
			String posted = server.posted.get("/config/sub_app_config.php");
			// The main screen asks for the ad with load=CLOSE_AD and its package name.
			assertTrue(posted, posted.contains("load=CLOSE_AD") && posted.contains("package_name=alvoria.hungry.pedia"));
			yes(back(controller.get()));
			Intent ad = shadowOf(controller.get()).getNextStartedActivity();
			assertEquals(CloseAdActivity.class.getName(), ad.getComponent().getClassName());
			assertTrue(controller.get().isFinishing());
			CloseAdActivity closeAd = Robolectric.buildActivity(CloseAdActivity.class, ad).setup().get();
			assertEquals("http://m.app-server.example/ad.php", shadowOf((WebView) closeAd.findViewById(R.id.webView)).getLastLoadedUrl());
			// Destroying calls CloseAdActivity.clear(), so the empty answer below is fetched
			// fresh.
			controller.destroy();

			// An empty answer means no ad, so yes just finishes.
			server.answer("/config/sub_app_config.php", "");
			ShpbdActivity main = Robolectric.buildActivity(ShpbdActivity.class).setup().get();
			Tasks.idle();
			yes(back(main));
			assertNull(shadowOf(main).getNextStartedActivity());
			assertTrue(main.isFinishing());
		}
	}

	@Test
	public void backGoesBackThenAsksToExit() throws Exception {
		Bitmap banner = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
		Intro.Close_Image_bm = banner;
		Intro.Close_URL = "http://m.app-host.example/close.php";
		ShpbdActivity main = Robolectric.buildActivity(ShpbdActivity.class).setup().get();
		Tasks.idle();
		WebView web = (WebView) main.findViewById(R.id.webview1);
		// Two history entries, so the first Back goes back and shows no dialog.
		shadowOf(web).pushEntryToHistory(ShpbdActivity.website);
		shadowOf(web).pushEntryToHistory("http://m.app-host.example/board.php");
		assertNull(back(main));
		assertEquals(ShpbdActivity.website, web.getUrl());

		AlertDialog exit = back(main);
		ImageView close = (ImageView) shadowOf(exit).getView().findViewById(R.id.close_image);
		assertSame(banner, ((BitmapDrawable) close.getDrawable()).getBitmap());
		// Tapping the banner views Close_URL. No closes the dialog but keeps the screen.
		close.performClick();
		assertEquals(Intro.Close_URL, shadowOf(main).getNextStartedActivity().getDataString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void fileChooserHandsPickedFileOrNull() throws Exception {
		List<Uri> received = new ArrayList<Uri>();
		ValueCallback<Uri> callback = received::add;
		Uri picked = Uri.parse("content://files/1");
		Activity main = Robolectric.buildActivity(ShpbdActivity.class).setup().get();
		Activity closeAd = Robolectric.buildActivity(CloseAdActivity.class).setup().get();
		for (Activity activity : new Activity[] { main, closeAd }) {
			// CloseAdActivity uses another view id but must follow the same chooser rules.
			WebView web = (WebView) activity.findViewById(activity == main ? R.id.webview1 : R.id.webView);
			for (int result : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED }) {
				shadowOf(web).getWebChromeClient().openFileChooser(callback, "", "");
				ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
				assertEquals(1, chooser.requestCode);
				assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
				// The result always carries data; only the result code decides between the file
				// and null.
				shadowOf(activity).receiveResult(chooser.intent, result, new Intent().setData(picked));
				// The static callback is cleared after each result.
				assertNull(ShpbdActivity.mUploadMessage);
			}
		}
		// Each activity gives picked for OK and null for cancel.
		assertEquals(Arrays.asList(picked, null, picked, null), received);
	}
}
