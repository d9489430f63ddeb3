package alvoria.hungry.pedia;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** 앱의 AsyncTask(직렬 실행)가 끝나고 메인 루퍼가 빌 때까지 돌린다. */
final class Tasks {
	/**
	 * Up to 20 rounds. Each round waits for earlier AsyncTasks by queuing a marker on the serial
	 * executor, then idles the main looper.
	 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			CountDownLatch latch = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
			latch.await(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
		}
		throw new AssertionError("시간 초과");
	}

	/** 이어서 시작되는 작업까지 (작업 사슬은 두 단계) */
	static void idle() throws InterruptedException {
		for (int i = 0; i < 3; i++) idleUntil(() -> true);
	}
}
