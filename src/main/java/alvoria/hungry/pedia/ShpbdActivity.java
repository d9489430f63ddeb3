package alvoria.hungry.pedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

/** 메인 웹뷰 화면 */
public class ShpbdActivity extends Activity {

	public static boolean first = true;
	public static String website = "http://m.app-host.example/main.php";
	/**
	 * Static and shared by every WebView set up through initWebView. It holds one pending upload,
	 * so a second chooser replaces the first callback.
	 */
	public static ValueCallback<Uri> mUploadMessage;

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mWebView = (WebView) findViewById(R.id.webview1);
		initWebView(this, mWebView, (ProgressBar) findViewById(R.id.prograssbar1));

		// 공지에서 넘어온 URL 이 있으면 그것을 연다.
		String setUrl = getIntent().getStringExtra("__setUrl__");
		// A missing or empty extra falls back to the main page.
		mWebView.loadUrl(TextUtils.isEmpty(setUrl) ? website : setUrl);

		CloseAdActivity.loadAd(this);
	}

	public static void initWebView(final Activity activity, WebView webView, ProgressBar progress) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new HAWebViewClient(activity, progress, webView));
		webView.addJavascriptInterface(new AndroidBridge(activity), "android");
		webView.setWebChromeClient(new WebChromeClient() {
			// 파일 업로드 (input type=file)
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				// Request code 1 must match the check in onActivityResult.
				activity.startActivityForResult(Intent.createChooser(i, "파일 선택"), 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 파일 선택 결과 전달
		if (requestCode == 1 && mUploadMessage != null) {
			// A cancel or a missing intent still answers the page, with null. The field is then
			// cleared so the callback is called only once.
			mUploadMessage.onReceiveValue((intent == null || resultCode != RESULT_OK) ? null : intent.getData());
			mUploadMessage = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back walks the web history first; the exit dialog appears only when there is none.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		// 종료 확인 (닫기 배너 포함)
		View view = getLayoutInflater().inflate(R.layout.exit_msg, null);
		ImageView closeImage = (ImageView) view.findViewById(R.id.close_image);
		if (Intro.Close_Image_bm != null) {
			closeImage.setImageBitmap(Intro.Close_Image_bm);
		}
		closeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no close URL, tapping the banner does nothing.
				if (!TextUtils.isEmpty(Intro.Close_URL)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Intro.Close_URL)));
				}
			}
		});
		new AlertDialog.Builder(this)
		.setTitle(R.string.exit)
		.setMessage(R.string.exitmessage)
		.setView(view)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				CloseAdActivity.start(ShpbdActivity.this);
				finish();
			}
		})
		.setNegativeButton(R.string.no, null)
		.show();
		return true;
	}

	@Override
	protected void onDestroy() {
		CloseAdActivity.clear();
		super.onDestroy();
	}
}
