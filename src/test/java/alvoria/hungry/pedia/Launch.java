package alvoria.hungry.pedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 앱 실행: 안드로이드가 하는 일만 대신한다. 서버 대역(stubs/server)을 먼저 띄운다. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Intro.class);
		Intro intro = Robolectric.buildActivity(Intro.class, launcher).setup().get();
		SharedPreferences pres = app.getSharedPreferences("__HUNGRY_APP__", Context.MODE_PRIVATE);
		// Waits until the game list and the close banner have both arrived.
		Tasks.idleUntil(() -> pres.contains("APP_LIST") && Intro.Close_Image_bm != null);

		// 푸시 대역이 시작한 서비스
		Intent gcm = shadowOf(app).getNextStartedService();
		// Null when Intro did not register because a push ID was already kept.
		if (gcm != null) {
			Robolectric.buildIntentService(GCMIntentService.class, gcm).create().handleIntent();
		}

		// Lets the 1.5 s splash delay pass so Intro can move on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		System.out.println("토스트: " + ShadowToast.getTextOfLatestToast());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// A notice holds back the main screen until yes is pressed.
		if (notice != null && notice.isShowing()) {
			System.out.println("공지: " + shadowOf(notice).getMessage());
			notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Prints the stored values for a person to inspect; nothing is asserted.
		System.out.println("__UUID__: " + pres.getString("__UUID__", null));
		System.out.println("APP_LIST: " + pres.getString("APP_LIST", null));
		System.out.println("__GCM__: " + pres.getString("__GCM__", null));
		System.out.println("Close_URL: " + Intro.Close_URL);
		System.out.println("Close_Image_bm: " + (Intro.Close_Image_bm != null ? "loaded" : "none"));

		Intent next = shadowOf(intro).getNextStartedActivity();
		ShpbdActivity main = Robolectric.buildActivity(ShpbdActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("WebView: " + shadowOf((WebView) main.findViewById(R.id.webview1)).getLastLoadedUrl());
	}
}
