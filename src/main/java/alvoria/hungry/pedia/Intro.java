package alvoria.hungry.pedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class Intro extends Activity {	

	public static Bitmap Close_Image_bm;
	public static String Close_URL;
	
	public Context mContext;
	
	public String contents;
	public String resultCode;
	public String setUrl;
	
	public String PROJECT_ID = "YOUR_GCM_SENDER_ID";

	public String dummyURL = "http://www.app-host.example/push_appsoda/urldata.php";
	
	public Intent intent;
	public String imei;
	public String regId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		mContext = this;
		
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		regId = GCMRegistrar.getRegistrationId(this); // 기기에 저장된 GCM Registration ID 값을 가져온다.

		if ("".equals(regId)) {// 기기에 GCM ID값이 없을 경우에만 등록한다.
			GCMRegistrar.register(this, PROJECT_ID);
		}

		new VersionAsyncTask().execute();

		new GetCloseTask().execute();

	}

	@Override
	protected void onDestroy() {
		GCMRegistrar.onDestroy(this);
		super.onDestroy();
	}
	
	//디바이스 ID
	public void DeviceID(){
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = "" + telephonyManager.getDeviceId();
        String tmSerial = "" + telephonyManager.getSimSerialNumber();
        String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        imei = deviceUuid.toString(); //단말ID 생성 androidId EX) fd8e4b60-806b-2fb2-e3C9-00000d242267

        SharedPreferences pres = getSharedPreferences("__HUNGRY_APP__", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pres.edit();
		ed.putString("__UUID__", imei);
		ed.commit();
	}

	public void LoadingIntro(){
		
		new CountDownTimer(1500, 1500){

			@Override public void onTick(long millisUntilFinished) { 
				Toast.makeText(Intro.this,R.string.intromessage,Toast.LENGTH_LONG).show();
			}

			@Override public void onFinish() {
				intent = new Intent(Intro.this, ShpbdActivity.class);
				if("1".equals(resultCode)){
					new AlertDialog.Builder(mContext)
					.setMessage(contents)
					.setPositiveButton("\u022e\ufffd\ufffd", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							intent.putExtra("__setUrl__", setUrl);
							startActivity(intent);
							finish();
						}
					}).show();
				}else{
					startActivity(intent);
					finish();
				}

			}
			
		}.start();
	}
	
	
	private class GetCloseTask extends AsyncTask<Void, Void, String> {

	    String RtnData;
	    int timeoutConnection = 3000;// 연결 타임아웃 3초
	    int timeoutSocket = 5000;// 데이터 읽기 타임아웃 5초

	    @Override
	    protected String doInBackground(Void... params) {
		HttpPost httppost = new HttpPost("http://m.app-host.example/updator/app_version.php");
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		try {
		    httppost.setEntity(new UrlEncodedFormEntity(nvp, HTTP.UTF_8));
		    
		    HttpResponse response = new DefaultHttpClient(httpParameters).execute(httppost);
		    
		    HttpEntity entity = response.getEntity();
		    InputStream is = entity.getContent();

		    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

		    StringBuilder sb = new StringBuilder();
		    String line = null;

		    while ((line = reader.readLine()) != null) {

			sb.append(line).append("\n");
		    }
		    is.close();

		    RtnData = sb.toString();	    
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		return RtnData;
	    }

	    @Override
	    protected void onPostExecute(String result) {
		String versionCode = "0.0";
		try {
		    PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		    versionCode = String.valueOf(pi.versionCode);	    
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		try {
		    Close_URL = new JSONObject(result).getString("close_url");
			new ImageAsyncTask().execute(new JSONObject(result).getString("close_image"));
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }

	}
	
	private class ImageAsyncTask extends AsyncTask<String, Void, Void> {	
		@Override
		protected Void doInBackground(String... params) {
			try{

				URL ImageURL = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) ImageURL
						.openConnection();

				BufferedInputStream bis = new BufferedInputStream(
						conn.getInputStream(), 1024 * 20);

				Close_Image_bm = BitmapFactory.decodeStream(bis);

				bis.close();
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return null;
		}

	}
	
	private class VersionAsyncTask extends AsyncTask<Void, Void, String> {
		
	    String RtnData;
	    int timeoutConnection = 3000;// 연결 타임아웃 3초
	    int timeoutSocket = 5000;// 데이터 읽기 타임아웃 5초
	    @Override
	    protected String doInBackground(Void... params) {
	    HttpPost httppost = new HttpPost("http://m.app-host.example/updator/subappurl.php");
    		    List<NameValuePair> nvp = new ArrayList<NameValuePair>();

		    HttpParams httpParameters = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		    try {
		    httppost.setEntity(new UrlEncodedFormEntity(nvp, HTTP.UTF_8));
		    HttpResponse response = new DefaultHttpClient(httpParameters).execute(httppost);

		    HttpEntity entity = response.getEntity();
		    InputStream is = entity.getContent();

		    BufferedReader reader = new BufferedReader(	new InputStreamReader(is, "UTF-8"), 8);

		    StringBuilder sb = new StringBuilder();
		    String line = null;

		    while ((line = reader.readLine()) != null) {

			    sb.append(line).append("\n");
		    }
		    is.close();

		    RtnData = sb.toString();

	    } catch (Exception e) {
	    	e.printStackTrace();
	    }

	    return RtnData;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	try {
	    		resultCode = new JSONObject(result).getString("result");
	    		setUrl = new JSONObject(result).getString("url");
	    		contents = new JSONObject(result).getString("contents");
			contents = URLDecoder.decode(contents,"utf-8");
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	
		DeviceID();

		new AppListAsyncTask().execute();
	    	
	    	LoadingIntro();
	    }

	}

	
	private class AppListAsyncTask extends AsyncTask<Void, Void, String> {
		
	    String RtnData;
	    @Override
	    protected String doInBackground(Void... params) {
	    	PackageManager manager = getPackageManager();
	    	JSONObject jsonobj = new JSONObject();
	    	Intent i = new Intent(Intent.ACTION_MAIN,null);
	    	i.addCategory(Intent.CATEGORY_LAUNCHER);
	    	List<ResolveInfo> availableActivities =  manager.queryIntentActivities(i, 0);
	    	for(ResolveInfo ri:availableActivities){
	    		String pname = ri.activityInfo.applicationInfo.packageName;
	            CharSequence label = ri.loadLabel(manager);
	            // 시스템 앱은 제외한다.
	            if( (ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ){
	                try {
	                	jsonobj.put(pname,label.toString());
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
		
		String JSONDATA = jsonobj.toString();
		

		HttpPost httppost = new HttpPost("http://m.app-host.example/updator/gamelist.php");

    	    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
    	    nvps.add(new BasicNameValuePair("pakageList", JSONDATA));

    	    HttpParams httpParameters = new BasicHttpParams();
    	    try {
       	    	httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
    	    	HttpResponse response = new DefaultHttpClient(httpParameters).execute(httppost);

    			HttpEntity entity = response.getEntity();
    			InputStream is = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
	    	    is.close();
		        RtnData = sb.toString();
    		} catch (Exception e) {
    	    	e.printStackTrace();
    	    }

    	    return RtnData;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	super.onPostExecute(result);
	    	if(RtnData != null){
	    		RtnData = RtnData.replace("\"", "");
	    		RtnData = RtnData.replace(",", "_");
	    		RtnData = RtnData.replace("[", "");
	    		RtnData = RtnData.replace("]", "");
	    		RtnData = RtnData.replace("\n", "");
	    		
	    		SharedPreferences pres = getSharedPreferences("__HUNGRY_APP__", Context.MODE_PRIVATE);
	    		SharedPreferences.Editor ed = pres.edit();
    			ed.putString("APP_LIST", RtnData);
    			ed.commit();
	    	}
	    }
	    

	}

}
