package alvoria.hungry.pedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Browser;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class HAWebViewClient extends WebViewClient {
	private static final String TAG = "HAWebViewClient";
	
	public Activity mActivity = null;
	
	private ProgressBar mProgressBar = null;
	private WebView mWebView = null;

	public SharedPreferences pres;
		
	public HAWebViewClient(Activity activity, ProgressBar progressBar) {
		this(activity, progressBar, null);
	}
	
	public HAWebViewClient(Activity activity, ProgressBar progressBar, WebView webView) {
		mActivity = activity;
		pres = activity.getSharedPreferences("__HUNGRY_APP__", Context.MODE_PRIVATE);
		mProgressBar = progressBar;
		mWebView = webView;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		if(ShpbdActivity.first && (url.contains("game_main.php") || url.contains("attack_main.php") || url.contains("gameFriend_main.php"))){
			String subUrl = "";
			if(url.contains(".php?")){
				subUrl = "&b_List=" + pres.getString("APP_LIST", null);
			}else{
				subUrl = "?b_List=" + pres.getString("APP_LIST", null);
			}
			
			view.loadUrl(url + subUrl);
			ShpbdActivity.first = false;
		}else if(url.contains("m.app-host.example/join/join_step_04.php") || url.contains("m.app-host.example/index.php") || url.equals("http://m.app-host.example/")){ //회원가입에서 넘어올때
			view.loadUrl(ShpbdActivity.website); // 메인으로 돌린다.
		}else{
			ShpbdActivity.first = true;
		}
		
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.e(TAG, "shouldOverrideUrlLoading : " + url);
		 if (url.startsWith("http")) {

	        	if (!intenturl(url)) { // 인텐트URL 이 아니면 현재 웹뷰에서 로딩한다.
	    			view.loadUrl(url);
	        	}

		    } else if (url.startsWith("tstore://")) {
		    	intenturl(url);
		    	view.goBackOrForward(-5);
		    	
		    } else { // 다른 URL로 왔을때 현재 폰에 설치된 앱으로 실행한다.
		        Intent intent =
		        new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        
		        intent.addCategory(Intent.CATEGORY_BROWSABLE);
		        intent.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getPackageName());
		        
		        try {
		            /* 설치된 앱 정상 실행 */
		        	mActivity.startActivity(intent);
		        }
		        catch (ActivityNotFoundException ex) {
		            /* 미설치로 인한 오류 처리 */
		        	ex.printStackTrace();
		        	if(url.startsWith("kakao")){
		        		new AlertDialog.Builder(mActivity)
		        		.setTitle("카카오톡 설치")
		        		.setMessage("카카오톡이 설치되어있지 않습니다.\n카카오톡을 설치한 후 이용해주시기 바랍니다.")
		        		.setPositiveButton("확인", new DialogInterface.OnClickListener(){
		        			@Override
		        			public void onClick(DialogInterface dialog, int which){
		        			}	
		        		}).show();
		        	}
		        	return true;
		        }    
		    }
		    return true;
	}
    
	@Override
	public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
			if (mWebView != null) {
				mWebView.setVisibility(View.VISIBLE);
			}
	}
	
	public boolean  intenturl(String url) {
    	boolean rtnc = false;
    	
    	StringBuilder stok = new StringBuilder(url);
    	stok.delete(6,stok.length());
    	String str = String.valueOf(stok);
    	
    	
    	if ( str.equals("tstore") ) {
    		// 보통 Intent 를 구성해서 보내야 한다.
    		StringBuilder stok2 = new StringBuilder(url);
	    	stok2.delete(0,9);
	    	String str2 = String.valueOf(stok2);
	    		
    	    Intent intent1 = new Intent();
    	    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	      //TStore App의 package 명
    	    intent1.setClassName( "com.skt.skaf.A000Z00040","com.skt.skaf.A000Z00040.A000Z00040" );
    	      //COLLAB_ACTION 은 고정임
    	    intent1.setAction("COLLAB_ACTION");
    	      //URI 지정 : tstore:///PPurchase?prodId=",prodId,"&pkgName=",pkgName,"  등 가능
    	    intent1.putExtra("com.skt.skaf.COL.URI",str2.getBytes());
    	     //requester 는 고정값임
    	    intent1.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
    	    mActivity.startActivity(intent1);
    		rtnc = true;
    	}
      
    	return rtnc;
	}	
	
}
