/*
 * Shows an advertisement page in a web view, meant to appear before the app closes. The static
 * adUrl ties the pieces together: loadAd fetches it in the background while it is empty, start
 * opens this activity only once it is set, clear resets it, and onCreate loads it or finishes at
 * once. ServerManager sends the request after adding device and app version fields, and returns
 * the response body or an empty string when anything fails.
 */
package alvoria.hungry.pedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 닫기전 표시되는 광고 
 */
public class CloseAdActivity extends Activity {
	
	private static final String TAG = "CloseAdActivity";
	
	/**
	 * Static so it outlives the activity and is shared by loadAd, start, clear and onCreate; null
	 * or empty means no ad is ready.
	 */
	private static String adUrl;

	private WebView mWebView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_close);

		mWebView = (WebView) findViewById(R.id.webView);
		ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
		
		ShpbdActivity.initWebView(this, mWebView, progress);
		
		mWebView.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		
		// With no ad URL loaded the activity closes immediately, so it is guarded even when
		// started without going through start.
		if (TextUtils.isEmpty(adUrl)) {
			finish();
		} else {
			mWebView.loadUrl(adUrl);
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			// 파일 선택 결과 전달
			if (requestCode == 1) {
				// Request code 1 delivers a file-chooser result to the shared
				// ShpbdActivity.mUploadMessage callback; a cancelled pick or missing data sends
				// null, and clearing the field afterwards means each callback receives one value.
				if (ShpbdActivity.mUploadMessage == null) return;
				
				Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
				ShpbdActivity.mUploadMessage.onReceiveValue(result);
				ShpbdActivity.mUploadMessage = null;
			}
		}
	}

	
	@Override
	protected void onPause() {
		Log.e(TAG, "onPause");
		super.onPause();
		if (mWebView != null) {
			// pauseTimers pauses timers for all web views in the process, so it is paired with
			// resumeTimers in onResume; WebView.onPause needs API 11.
			mWebView.pauseTimers();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mWebView.onPause();
			}
		}
	}
	
	@Override
	protected void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
		if (mWebView != null) {
			mWebView.resumeTimers();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mWebView.onResume();
			}
		}
	}
	
	public static void loadAd(final Activity activity) {
		// Only fetches while no URL is held, so repeated calls do not re-request once an ad is
		// known; clear re-enables fetching.
		if (TextUtils.isEmpty(adUrl)) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					Hashtable<String, Object> data = new Hashtable<String, Object>();
					data.put("load", "CLOSE_AD");
					data.put("package_name", activity.getPackageName());
					// Runs on the background thread; a failed or non-200 request returns an empty
					// string.
					return new ServerManager(activity).sendDataToUrl("http://m.app-server.example/config/sub_app_config.php", data, true);
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// The result is stored even when empty, in which case start does nothing and
					// the next loadAd call tries again.
					adUrl = result;
					Log.e(TAG, "loadAd : " + result);
				}
			}.execute();
		}
	}
	
	public static void clear() {
		adUrl = null;
	}
	
	public static void start(Activity activity) {
		if (!TextUtils.isEmpty(adUrl)) {
			Intent intent = new Intent(activity, CloseAdActivity.class);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Builds and runs HTTP requests from a map of fields, adding device and version details first.
	 */
	public static class ServerManager {

		private Activity mActivity;

		public ServerManager(Activity activity) {
			mActivity = activity;
		}

		/**
		 * Upper-cases the first letter after the start and after each whitespace, e.g. "galaxy s
		 * note" becomes "Galaxy S Note"; other characters are copied unchanged, and null or empty
		 * input is returned as is.
		 */
		private String capitalize(String str) {
			if (!TextUtils.isEmpty(str)) {
				char[] arr = str.toCharArray();
				boolean capitalizeNext = true;

				String phrase = "";
				for (char c : arr) {
					if (capitalizeNext && Character.isLetter(c)) {
						phrase += Character.toUpperCase(c);
						capitalizeNext = false;
						continue;
					} else if (Character.isWhitespace(c)) {
						capitalizeNext = true;
					}
					phrase += c;
				}
				str = phrase;
			}

			return str;
		}

		private String getDeviceName() {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			// Avoids repeating the maker when the model already starts with it, e.g. maker "abc"
			// with model "abc x1" gives "Abc X1", while model "X1" gives "Abc X1" through the
			// other branch, where the model is not capitalized.
			if (model.startsWith(manufacturer)) {
				return capitalize(model);
			} else {
				return capitalize(manufacturer) + " " + model;
			}
		}

		private String getAppVersionName(Context context) {
			String version = "";
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// Left as the empty string when the lookup fails.
				version = info.versionName;
			} catch (Exception e) {
			}
			return version;
		}

		private int getAppVersion(Context context) {
			int appVersion = 0;
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// Left as 0 when the lookup fails.
				appVersion = info.versionCode;
			} catch (Exception e) {
			}
			return appVersion;
		}

		private final String sendDataToUrl(String _url, Hashtable<String, Object> _sendData, boolean _isPost) {
			// Adds four fields to the caller's own map, overwriting any entries the caller set
			// under these keys.
			_sendData.put("device_name", getDeviceName());
			_sendData.put("android_version", String.valueOf(Build.VERSION.SDK_INT));
			_sendData.put("app_version", String.valueOf(getAppVersion(mActivity)));
			_sendData.put("app_version_name", getAppVersionName(mActivity));

			return _isPost ? executeHttp(getHttpPostWithQuery(_url, _sendData)) : executeHttp(getHttpGetWithQuery(_url, _sendData));
		}

		private String executeHttp(HttpUriRequest _httpReq) {
			// A null request comes from a null or empty map and yields an empty string, the same
			// result as any failure below.
			if (_httpReq == null) {
				Log.d("executeHttppost", "request is null ");
				return "";
			}

			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			// Turns off Expect: 100-continue so the body is sent without waiting for an interim
			// reply; connecting and reading each time out after 15 seconds.
			params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			HttpConnectionParams.setTcpNoDelay(params, true);

			HttpClient httpClient = new DefaultHttpClient(params);
			HttpResponse response = null;
			try {
				response = httpClient.execute(_httpReq);
			} catch (ClientProtocolException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			String ret = "";
			if (response != null) {
				StatusLine statusLine = response.getStatusLine();
				// Any status other than 200 returns an empty string without reading the body.
				if (statusLine.getStatusCode() != HttpStatus.SC_OK) return ret;
				
				HttpEntity entity = response.getEntity();

				InputStream inputStream = null;

				try {
					inputStream = entity.getContent();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				if (inputStream == null) return "";

				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

				StringBuilder buffer = new StringBuilder();
				String currentLine;

				try {
					while ((currentLine = reader.readLine()) != null) {
						// Lines are joined with no separator, so a multi-line body comes back as
						// one line.
						buffer.append(currentLine);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (response.getEntity() != null) {
					try {
						// Consuming the entity after reading releases what it still holds.
						response.getEntity().consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				ret = buffer.toString();
			}

			return ret;
		}

		private HttpGet getHttpGetWithQuery(String _url, Hashtable<String, Object> _nameValue) {

			HttpGet httpCon = null;
			if (_nameValue == null) {
				Log.e("getHttpPostWithQuery", "length not matched1!!!!!!!!!!");
				return httpCon;
			} else if (_nameValue.size() < 1) return httpCon;

			// Starts with ? or, when the url already has a query, &; e.g. fields a=1 and list
			// b=[x,y] give "?a=1&b[]=x&b[]=y&" in whatever order the Hashtable yields keys, with
			// the trailing & kept because trim only removes whitespace.
			String _queryStr = "?";

			if (_url.contains("?")) {
				_queryStr = "&";
			}

			Object val;

			for (String key : _nameValue.keySet()) {
				val = _nameValue.get(key);
				if (val instanceof ArrayList) {
					ArrayList<String> list = (ArrayList<String>) val;
					for (int j = 0; j < list.size(); j++) {
						_queryStr = _queryStr + key + "[]=" + Uri.encode(list.get(j)) + "&";
					}
				} else {
					_queryStr = _queryStr + key + "=" + Uri.encode(_nameValue.get(key).toString()) + "&";
				}
			}

			_queryStr = _queryStr.trim();

			httpCon = new HttpGet(_url + _queryStr);

			return httpCon;
		}

		private HttpPost getHttpPost(String _strRequest, Vector<NameValuePair> _nameValue) {
			HttpPost request = new HttpPost(_strRequest);

			try {
				// If UTF-8 encoding fails the request is returned with no body.
				HttpEntity enty = new UrlEncodedFormEntity(_nameValue, "UTF-8");

				request.setEntity(enty);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return request;
		}

		private HttpPost getHttpPostWithQuery(String _url, Hashtable<String, Object> _nameValue) {

			HttpPost httpCon = null;
			if (_nameValue == null) {
				Log.e("getHttpPostWithQuery", "length not matched1!!!!!!!!!!");
				return httpCon;
			} else if (_nameValue.size() < 1) return httpCon;
			// List values become one key[] pair per element; every other value is sent through its
			// toString.
			Vector<NameValuePair> vt = new Vector<NameValuePair>();
			for (String key : _nameValue.keySet()) {
				if (_nameValue.get(key) instanceof ArrayList) {
					ArrayList<String> list = (ArrayList<String>) _nameValue.get(key);
					for (int i = 0; i < list.size(); i++) {
						vt.add(new BasicNameValuePair(key + "[]", list.get(i)));
					}
				} else {
					vt.add(new BasicNameValuePair(key, _nameValue.get(key).toString()));
				}
			}
			httpCon = getHttpPost(_url, vt);
			return httpCon;

		}
	}

}
