package alvoria.hungry.pedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HAWebViewClientTest {

	ShpbdActivity main;
	WebView web;
	WebViewClient client;

	@Before
	public void openMainScreen() throws Exception {
		main = Robolectric.buildActivity(ShpbdActivity.class).setup().get();
		Tasks.idle();
		web = (WebView) main.findViewById(R.id.webview1);
		client = shadowOf(web).getWebViewClient();
	}

	@After
	public void drain() throws Exception {
		Tasks.idle();
	}

	/**
	 * Loads about:blank first, so getting about:blank back means onPageStarted left the page
	 * alone.
	 */
	String started(String url) {
		web.loadUrl("about:blank");
		client.onPageStarted(web, url, null);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void pageRules() {
		main.getSharedPreferences("__HUNGRY_APP__", Context.MODE_PRIVATE).edit().putString("APP_LIST", "a_b").commit();
		// first is static, so it is reset here rather than left to earlier tests.
		ShpbdActivity.first = true;
		// game and attack pages get b_List from APP_LIST appended, with & or ? as needed. A URL
		// already carrying it is not reloaded.
		assertEquals("http://m.app-host.example/game_main.php?x=1&b_List=a_b", started("http://m.app-host.example/game_main.php?x=1"));
		assertEquals("about:blank", started("http://m.app-host.example/game_main.php?x=1&b_List=a_b"));
		assertEquals("http://m.app-host.example/attack_main.php?b_List=a_b", started("http://m.app-host.example/attack_main.php"));

		// Join step 4, index.php and the bare host all send the user to the main page.
		for (String url : new String[] { "http://m.app-host.example/join/join_step_04.php", "http://m.app-host.example/index.php", "http://m.app-host.example/" }) {
			assertEquals(ShpbdActivity.website, started(url));
		}

		View progress = main.findViewById(R.id.prograssbar1);
		web.setVisibility(View.GONE);
		// A finished page hides the progress bar and shows the WebView again.
		client.onPageFinished(web, ShpbdActivity.website);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void links() {
		assertTrue(client.shouldOverrideUrlLoading(web, "http://m.app-host.example/board.php"));
		assertEquals("http://m.app-host.example/board.php", shadowOf(web).getLastLoadedUrl());

		client.shouldOverrideUrlLoading(web, "tstore://PRODUCT_VIEW/0000123456/0");
		Intent tstore = shadowOf(main).getNextStartedActivity();
		assertEquals("COLLAB_ACTION", tstore.getAction());
		assertEquals("com.skt.skaf.A000Z00040.A000Z00040", tstore.getComponent().getClassName());
		client.shouldOverrideUrlLoading(web, "tstore://PRODUCT_VIEW/0000123456/0?referrer=main");
		assertEquals("PRODUCT_VIEW/0000123456/0?referrer=main", new String(shadowOf(main).getNextStartedActivity().getByteArrayExtra("com.skt.skaf.COL.URI")));

		client.shouldOverrideUrlLoading(web, "market://details?id=com.example.game");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.example.game", view.getDataString());

		// Makes unresolvable intents fail, so the missing kakaolink app leads to the install
		// dialog.
		shadowOf(main.getApplication()).checkActivities(true);
		client.shouldOverrideUrlLoading(web, "kakaolink://send?msg=x");
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("카카오톡 설치", shadowOf(install).getTitle().toString());
		assertTrue(install.isShowing());
	}
}
