package alvoria.hungry.pedia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		Set<String> keys = extras.keySet();
		Iterator<String> iterator = keys.iterator();
		
		while(iterator.hasNext()){
			String key = iterator.next();
			String value = extras.get(key).toString();
			System.out.println("onMessage. " + key + " : " + value);
		}
		
		String action = intent.getAction();
		if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
			showMessage(context, intent);
		}
	}
	
	private void showMessage(Context context, Intent intent) {
		NotificationManager notificationManager = null;
        Notification notification = null;
		Intent introIntent;
		PendingIntent pendingIntent;
		
		Resources res = getResources();
		CharSequence appName = res.getText(res.getIdentifier("app_name", "string", getPackageName()));
			
		String label =  appName.toString(); 
		String cont = intent.getStringExtra("data1");
		if (TextUtils.isEmpty(cont)){return;}
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		introIntent = new Intent(GCMIntentService.this, Intro.class);
		
		pendingIntent =PendingIntent.getActivity(context, 0, introIntent, 0);

		notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.tickerText = cont;
		notification.when = System.currentTimeMillis();
		
		long[] vibration = new long[] {500, 100, 500, 100};
		notification.vibrate = vibration;
		
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, label, cont, pendingIntent);
	
		notificationManager.notify(0,notification);		
		
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		
		SharedPreferences pres = getSharedPreferences("__HUNGRY_APP__", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pres.edit();
		ed.putString("__GCM__", registrationId);
		ed.commit();
	
		//GCM ID가 생성될떄마다 DB에 넣어준다.
		if(pres.getBoolean("__PUSH_TOGGLE__", false)){
			if(pres.getString("__ID__", null) != null){
				new RegisteredAsyncTask().execute(pres.getString("__UUID__", null), registrationId, pres.getString("__ID__", null));
			}
		}

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// 안드로이드 디바이스가 GCM서비스에서 등록을 해제한 경우
	}
	
	
	private class RegisteredAsyncTask extends AsyncTask<String, Void, String> {
		
	    String RtnData;
	    
	    @Override
	    protected String doInBackground(String... params) {
		
	    	HttpPost httppost = new HttpPost("http://m.app-host.example/chat2/db/user_insert.php");

    	    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
    	    nvps.add(new BasicNameValuePair("device_id", params[0]));
    	    nvps.add(new BasicNameValuePair("push_id", params[1]));
    	    nvps.add(new BasicNameValuePair("mem_id", params[2]));
    	    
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
    		SharedPreferences pres = getSharedPreferences("__HUNGRY_APP__", Context.MODE_PRIVATE);
    		SharedPreferences.Editor ed = pres.edit();

    		if("100\n".equals(result)){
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
