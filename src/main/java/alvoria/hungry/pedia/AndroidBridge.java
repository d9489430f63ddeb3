/*
 * Gives an activity a set of public actions: copying text, opening links, YouTube videos or other
 * apps, showing a shared blocking progress dialog, finishing the activity, and registering the
 * user for push. Most actions build an Intent and start it from mActivity, falling back to a toast
 * or a store prompt when nothing can handle it. open posts its work through a Handler and relies
 * on getIntentByUrl to turn plain and intent: links into an Intent. UserData saves the user id in
 * the __HUNGRY_APP__ preferences and, until the server has confirmed once, posts device, push and
 * user ids in the background, whose reply sets the __CONFIRM__ and __PUSH_TOGGLE__ flags.
 */
package alvoria.hungry.pedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/** JS (자바스크립트)에서 접근가능한 자바 함수 */
public class AndroidBridge {
	public Activity mActivity;
	/**
	 * Static, so one progress dialog is shared by every bridge instance; showDialog sets it and
	 * dismissDialog clears it.
	 */
	public static ProgressDialog dialog;
	
	/**
	 * Held as the context for every action; only finish and open check it for null.
	 */
	public AndroidBridge(Activity _Activity) { mActivity = _Activity; }
	
	/**
	 * ANDROID 단말 버전 정보
	 * @return int : ANDROID 버전
	 * */
	public int getAndroidVersion() { return Build.VERSION.SDK_INT; }
	
	/**
	 * APP 버전 정보
	 * @return  int : APP 버전
	 * */
	public int getAppVersion() {
		// Stays 0 when the package lookup fails, so callers get 0 rather than an exception.
		int appVersion = 0;
		try { PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0); appVersion = info.versionCode; }
		catch (Exception e) { Log.i("Error", "err NameNotFoundException -> " + e.toString());}
		return appVersion;
	}
	
	/**
	 * 복사하기
	 * @param arg : 복사할 문구
	 * @return  void
	 * */
	public void callAndroid(String arg) {
        ClipboardManager clip = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(arg);
        // The toast is posted to the UI thread, so this method may be called from a thread other
        // than the main one.
        mActivity.runOnUiThread(new Runnable() { public void run() { Toast.makeText(mActivity, "클립보드에 복사되었습니다.", Toast.LENGTH_LONG).show(); } });
	}
	
	/**
	 * 외부 URL 연결하기
	 * @param arg : 연결할 URL
	 * @return  void
	 * */
	public void windowOpen(String arg) {
    	final Intent intent = new Intent(Intent.ACTION_VIEW);
    	// The pattern is a regular expression, so its dot matches any character and any link
    	// containing youtube followed by any character and com takes this branch.
    	if (arg.matches(".*youtube.com.*")) {
    		
    		// Keeps the text after the first "v/", e.g. ".../v/abc123" gives "abc123", and
    		// rebuilds the video link from it, dropping whatever came before.
    		String splitStr = arg.split("v/")[1];
    		intent.setData(Uri.parse("http://www.youtube.com/v/" + splitStr));
    		
    		Boolean youtubeinst = false;
    		PackageManager manager = mActivity.getPackageManager();
    		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

    		// Scans every launcher activity to see whether the YouTube app is installed; only then
    		// is the intent pinned to that package, otherwise the system chooses a handler for the
    		// link.
    		List<ResolveInfo> resolveInfos = manager.queryIntentActivities(mainIntent, 0);
    		for (int i = 0, iend = resolveInfos.size(); i < iend; i++) {
    		  ResolveInfo ri = resolveInfos.get(i);
    		  if(ri.activityInfo.applicationInfo.packageName.equals("com.google.android.youtube")) {
    		    youtubeinst = true;
    		  }
    		}

    		if(youtubeinst) {
    			intent.setPackage("com.google.android.youtube");
    		}
    		try {
    			mActivity.startActivity(intent);
    		} catch (Exception e) {
    			// Any failure to start, with or without the package pinned, is reported as a
    			// missing app.
    			Toast.makeText(mActivity, "Youtube 앱을 설치해주시기 바랍니다.", Toast.LENGTH_LONG).show();
    		}
    	} else {
    		try {
    			// Other links are opened as given; if starting fails, the link itself is shown in
    			// a toast.
    			intent.setData(Uri.parse(arg));
    			mActivity.startActivity(intent);
    		} catch (Exception e) {
    			e.printStackTrace();
    			Toast.makeText(mActivity, arg, Toast.LENGTH_LONG).show();
    		}
    	}
	}
	
	/**
	 * 로딩창 보여주기
	 * @param msg : 로딩창에 띄울 메세지
	 * @return  void
	 * */
	public void showDialog(String msg) {
		// Replaces the shared reference; setCancelable(false) means the user cannot dismiss it, so
		// dismissDialog must be called to close it.
		dialog = new ProgressDialog(mActivity);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 로딩창 감추기
	 * @return  void
	 * */
	public void dismissDialog() {
		// Nulling the field makes a second call do nothing.
		if(dialog != null) { dialog.dismiss(); dialog = null; }
	}
	
	/**
	 * 유저 아이디 저장 및 푸시 등록 정보 전송
	 * @param _ID : 유저 아이디
	 * @return  void
	 * */
	public void UserData(String _ID) {
		SharedPreferences Pref = mActivity.getSharedPreferences("__HUNGRY_APP__", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = Pref.edit();
		// The id is saved before any network work, so it is kept even when registration is skipped
		// or fails.
		ed.putString("__ID__", _ID); ed.commit();
		
		final String GCMID = GCMRegistrar.getRegistrationId(mActivity);
		// An empty registration id means the device has no push registration yet, so nothing is
		// sent.
		boolean isSetGCM = !"".equals(GCMID);
		// Once the server has confirmed, __CONFIRM__ is true and later calls only update the
		// stored id.
		if(isSetGCM && !Pref.getBoolean("__CONFIRM__", false)) {
			// Argument order matters: device id from __UUID__ (null if never stored), push id,
			// then user id, matching params[0], [1] and [2] in the task.
			new UserDataAsyncTask().execute(Pref.getString("__UUID__", null), GCMID, _ID);
		}
	}
	
	/**
	 * 앱 실행하기
	 * @param PkgName : 앱 패키지명
	 * @param Mk_URL  : 스토어 URL
	 * @return  void
	 * */
	public void executeApp(String PkgName, final String Mk_URL) {
		try {
			// When the package has no launch intent this returns null and starting it fails, so
			// the catch offers to open Mk_URL, the store page, instead.
			Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(PkgName);
			mActivity.startActivity(intent);
		} catch(Exception e) {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);
			alt_bld.setMessage("앱을 설치하거나 업데이트하시면 이용할 수 있습니다.\n설치 하시겠습니까?").setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(Mk_URL));
                    mActivity.startActivity(intent);
				}
			}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { }
			}).show();
		}
	}
	
	/** 액티비티 종료 */
	public void finish() { new Handler().post(new Runnable() { @Override public void run() { if (mActivity != null) mActivity.finish(); } }); }

	/** 
	 * 외부 링크 열기
	 * 
	 * open(String link)
	 * @return  void
	 * */
	public void open(final String link) {
		// new Handler() binds to the calling thread's looper, so the link is opened later on that
		// thread rather than inside this call.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (mActivity != null) {
					if (TextUtils.isEmpty(link)) {
						Toast.makeText(mActivity, "링크가 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
					} else {
						// A null intent here only comes from an empty link, which the branch above
						// already handles.
						Intent intent = getIntentByUrl(mActivity, link);
						if (intent == null) {
							Toast.makeText(mActivity, "링크를 여는 중 오류가 발생했습니다.\n잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
						} else {
					    	try { mActivity.startActivity(intent); }
					    	catch (ActivityNotFoundException e) {
					    		e.printStackTrace();
					    		Toast.makeText(mActivity, "해당 링크를 열 수 있는 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show(); 
					    	}
						}
					}
				}
			}
		});
	}
	/** 
	 * link를 분석하여 열 Intent를 만듦
	 * 
	 * @return  Intent : 링크가 비어 있으면 null
	 * */
    private Intent getIntentByUrl(Context context, String url) {
        // Returns null only for an empty url; every other input yields an Intent.
        Intent intent = null;
        if (TextUtils.isEmpty(url)) { return intent; }
        // intent: links are parsed into the Intent they describe; a failure anywhere in this
        // branch falls through to opening the raw url as a plain view link.
        if (url.startsWith("intent:")) {
        	try {
        		intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        		// Adding BROWSABLE and clearing the component and, on API 15 and up, the selector
        		// means the link can only reach activities that accept browsable links, not a
        		// component it names.
        		intent.addCategory(Intent.CATEGORY_BROWSABLE);
        		intent.setComponent(null);
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        			intent.setSelector(null);
        		}
        		// If the target package cannot be launched, the link's browser_fallback_url is
        		// used, recursing so a fallback may itself be an intent: link, or else the store
        		// details page for that package.
        		Intent existPackage = context.getPackageManager().getLaunchIntentForPackage(intent.getPackage());
        		if (existPackage == null) {
        			String fallBackUrl = intent.getStringExtra("browser_fallback_url");
        			if (TextUtils.isEmpty(fallBackUrl)) {
        				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        				marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
        				intent = marketIntent;
        			} else {
        				intent = getIntentByUrl(context, fallBackUrl);
        			}
        		}
        		return intent;
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        // Plain links become a VIEW intent with FLAG_ACTIVITY_NEW_TASK, opened by whatever app
        // handles the link's scheme.
        intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        return intent;
    }
    
  	/**
  	 * Posts the ids to the registration server off the main thread and records the outcome in
  	 * preferences when done.
  	 */
  	private class UserDataAsyncTask extends AsyncTask<String, Void, String> {
 		/**
 		 * Stays null if the request fails, which onPostExecute treats as a refusal.
 		 */
 		String RtnData;
  		protected String doInBackground(String... params) {

            HttpPost httppost = new HttpPost("http://m.app-server.example/chat2/db/user_insert.php");

            List<NameValuePair> nvps = new ArrayList<NameValuePair>(); 
            // params must hold three values in this order: device id, push id, user id.
            nvps.add(new BasicNameValuePair("device_id", params[0]));
            nvps.add(new BasicNameValuePair("push_id", params[1]));
            nvps.add(new BasicNameValuePair("mem_id", params[2])); 
  			 
  	        HttpParams httpParameters = new BasicHttpParams();
  	        try { 
	            httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8")); 
	  			  			
	  			HttpResponse response = new DefaultHttpClient(httpParameters).execute(httppost);
	  			HttpEntity entity = response.getEntity();
	
	  			InputStream is = entity.getContent();
	
	  			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
	  			StringBuilder sb = new StringBuilder();
	  			String line = null;
	  			// Each line is stored with a trailing newline, so a one-line reply of 100 becomes
	  			// "100\n", the value checked in onPostExecute.
	  			while ((line = reader.readLine()) != null) { sb.append(line).append("\n"); }
	  			 
	  			is.close();
	  			 
	  			RtnData = sb.toString();   
  	        }catch (Exception e) { e.printStackTrace();} 
  	        return RtnData;
  		} 
 		protected void onPostExecute(String result) {
 			super.onPostExecute(result);
 			// 서버 응답에 따라 등록 확인 및 푸시 설정 저장
 			SharedPreferences Pref = mActivity.getSharedPreferences("__HUNGRY_APP__", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = Pref.edit();
			// Any other reply, including null from a failed request, sets both flags to false so
			// the next UserData call sends again.
			if("100\n".equals(result)) {
				ed.putBoolean("__CONFIRM__", true);
				ed.putBoolean("__PUSH_TOGGLE__", true);
				ed.commit();
			}else{
				ed.putBoolean("__CONFIRM__", false);
				ed.putBoolean("__PUSH_TOGGLE__", false);
				ed.commit();
			}
 		} 	
 	}   
}
