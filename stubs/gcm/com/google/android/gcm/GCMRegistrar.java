/*
 * 푸시(GCM) 클라이언트 대역(stand-in): 푸시 서버를 쓸 수 없으므로 등록 ID 를 기기 안에서 만들고
 * 앱의 GCMIntentService 에 넘긴다. 앱이 부르는 멤버만 있다.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.UUID;

public final class GCMRegistrar {

	static final String PREFS = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	// 대역에서는 확인할 것이 없다.
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void onDestroy(Context context) {
	}

	/** 발신자 ID 와 패키지명으로 등록 ID 를 만들어 <패키지>.GCMIntentService 에 전달 */
	public static void register(Context context, String... senderIds) {
		String seed = Arrays.toString(senderIds) + ":" + context.getPackageName();
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		// Here the ID comes from the sender and package, not from the GCM server.
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.nameUUIDFromBytes(seed.getBytes()).toString());
		context.startService(intent);
	}

	/** 저장된 등록 ID, 없으면 "" */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}
}
