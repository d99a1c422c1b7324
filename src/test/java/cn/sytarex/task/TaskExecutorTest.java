/*
 * Queues two tasks on a TaskExecutor before start() and checks, through one shared listener, that
 * each task runs between its onStart and its outcome, and that the second begins only after the
 * first has finished. onSuccess and onFailed each count down the latch of two, so the test waits
 * for both outcomes before stopping the executor.
 */
package cn.sytarex.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import cybemex.project.AppTestRunner;

@RunWith(AppTestRunner.class)
public class TaskExecutorTest {

    @Test
    public void queuedTasksRunInOrderAndReportSuccessOrFailure() throws Exception {
        // A copy-on-write list, since the listener may be called from the executor's thread while
        // the test thread reads the list.
        List<String> steps = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(2);
        TaskListener listener = new SimpleTaskListener() {
            public void onStart() { steps.add("start"); }
            public void onSuccess() { steps.add("ok"); done.countDown(); }
            public void onFailed(Exception e) { steps.add("failed " + e.getMessage()); done.countDown(); }
        };
        TaskExecutor executor = new TaskExecutor("test");
        executor.execute(() -> steps.add("first"), listener);
        executor.execute(() -> { throw new IllegalStateException("second"); }, listener);
        executor.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        executor.stop();
        // onFailed receives the task's exception, whose message follows "failed ".
        assertEquals("[start, first, ok, start, failed second]", steps.toString());
    }
}
