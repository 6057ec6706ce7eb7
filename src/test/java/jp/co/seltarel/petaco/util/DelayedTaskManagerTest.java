/*
 * Pins DelayedTaskManager's timing on Robolectric's paused main looper. Scheduling an already
 * pending key again keeps the first task but restarts its wait, and a paused manager holds tasks
 * until resume() is called.
 */
package jp.co.seltarel.petaco.util;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DelayedTaskManagerTest {

	@Test
	public void repeatedKeyRunsFirstTaskOnceAfterTheLastSchedule() {
		final List<String> ran = new ArrayList<String>();
		DelayedTaskManager<String> manager = new DelayedTaskManager<String>();
		ShadowLooper looper = ShadowLooper.shadowMainLooper();

		// The delay argument is 0, yet nothing runs within 2 s, so the manager waits longer than
		// the delay it is given.
		manager.schedule("k", new Runnable() { public void run() { ran.add("first"); } }, 0);
		looper.idleFor(Duration.ofMillis(2000));
		manager.schedule("k", new Runnable() { public void run() { ran.add("second"); } }, 0);
		looper.idleFor(Duration.ofMillis(2000));
		// Tracing the clock: "first" is scheduled at 0 ms and the key again at 2000 ms; at 4000 ms
		// nothing has run, and by 5500 ms exactly one task has run. The run therefore falls
		// between 2 s and 3.5 s after the last schedule.
		assertEquals(0, ran.size());

		looper.idleFor(Duration.ofMillis(1500));
		assertEquals(1, ran.size());
		assertEquals("first", ran.get(0));
	}

	@Test
	public void pausedManagerHoldsTasksUntilResumed() {
		final List<String> ran = new ArrayList<String>();
		DelayedTaskManager<String> manager = new DelayedTaskManager<String>();
		manager.pause();
		manager.schedule("a", new Runnable() { public void run() { ran.add("a"); } }, 0);
		// Four seconds exceed the wait seen in the other test, so a task that is still held shows
		// the pause blocks it.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(4));
		assertEquals(0, ran.size());

		manager.resume();
		// idle() runs only tasks already due, so the held task runs upon resume() without any
		// further waiting.
		ShadowLooper.shadowMainLooper().idle();
		assertEquals(1, ran.size());
		// The test body runs on the main looper's thread, where the manager's tasks also run.
		assertEquals(Looper.getMainLooper(), Looper.myLooper());
	}
}
