package alvoria.hungry.pedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	@Test
	public void splashOpensMainScreenWithoutServer() throws Exception {
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		Tasks.idleUntil(() -> intro.imei != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		Intent next = shadowOf(intro).getNextStartedActivity();
		assertEquals(ShpbdActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());

		ShpbdActivity main = Robolectric.buildActivity(ShpbdActivity.class, next).setup().get();
		ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.webview1));
		assertEquals(ShpbdActivity.website, web.getLastLoadedUrl());
		assertTrue(web.getWebViewClient() instanceof HAWebViewClient);
		assertTrue(web.getJavascriptInterface("android") instanceof AndroidBridge);
	}
}
