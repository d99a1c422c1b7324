/*
 * Checks ThreadUtils.execute and executeRxOnMain and the MainThreadUtils posting helpers through a
 * TaskCallback that records each step. onComplete marks a task's start, onCancel its normal end
 * and onError its failure. execute is awaited through a latch, while the main-thread variants are
 * driven by running the main looper.
 */
package com.garteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.toolkit.callback.TaskCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import cybemex.project.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ThreadUtilsTest {

    private final List<String> steps = new CopyOnWriteArrayList<>();

    /**
     * Each callback counts the latch down once, at the end or on the error, never at the start.
     */
    private TaskCallback record(CountDownLatch done) {
        return new TaskCallback() {
            public void onComplete() { steps.add("start"); }
            public void onCancel() { steps.add("end"); done.countDown(); }
            public void onError(Throwable e) { steps.add("error " + e.getMessage()); done.countDown(); }
        };
    }

    @Test
    public void executeReportsStartRunAndEndOrTheError() throws Exception {
        CountDownLatch done = new CountDownLatch(2);
        ThreadUtils.execute(() -> steps.add("run"), record(done));
        ThreadUtils.execute(() -> { throw new IllegalStateException("boom"); }, record(done));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The error's message follows "error ", and the first task is expected to end before the
        // second starts.
        assertEquals("[start, run, end, start, error boom]", steps.toString());
    }

    @Test
    public void executeRxOnMainRunsOnTheMainThread() {
        CountDownLatch done = new CountDownLatch(1);
        // Records which looper the runnable ran on.
        ThreadUtils.executeRxOnMain(() -> steps.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "other"), record(done));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start, main, end]", steps.toString());
    }

    @Test
    public void postedFailuresOnTheMainThreadAreSwallowed() {
        // The exception thrown on the main looper must not escape idleFor; only "later" is
        // recorded, because idling for 100 ms reaches the delay of exactly 100 ms.
        MainThreadUtils.postSafely(() -> { throw new IllegalStateException("boom"); });
        MainThreadUtils.postDelayed(() -> steps.add("later"), 100);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals("[later]", steps.toString());
    }
}
