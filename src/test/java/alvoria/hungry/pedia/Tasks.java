package alvoria.hungry.pedia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** 백그라운드 작업(AsyncTask)이 끝날 때까지 메인 루퍼를 돌린다. */
final class Tasks {
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!done.getAsBoolean()) throw new AssertionError("시간 초과");
	}
}
