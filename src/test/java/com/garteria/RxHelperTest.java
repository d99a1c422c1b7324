/*
 * Exercises RxHelper subscriptions, keyed by a string or by a host object. create(key, type)
 * builds a subscription with an optional filter, callback, listener and auto-cancel settings, and
 * execute() registers it. In these tests, cancel with an Object argument delivers that object as
 * an event, while cancel with a String key, or register(host), ends subscriptions. The main looper
 * is idled after each step because delivery is checked only after that.
 */
package com.garteria;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.toolkit.callback.TaskCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import cybemex.project.AppTestRunner;

@RunWith(AppTestRunner.class)
public class RxHelperTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> got = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deliversEventsOfItsTypeThroughTheFilterUntilCancelled() {
        // Only String events that don't start with "x" get through: "a" is delivered, Integer 1
        // has the wrong type, and "x-filtered" fails the filter, which leaves one entry.
        RxHelper.create("key", String.class).setFilter(s -> !s.startsWith("x")).setCallback(got::add).execute();
        idle();
        RxHelper.cancel((Object) "a");
        RxHelper.cancel(Integer.valueOf(1));
        RxHelper.cancel((Object) "x-filtered");
        idle();
        assertEquals(1, got.size());
        assertEquals("a", got.get(0));

        // The String overload ends the subscription under "key", so "b" is not delivered.
        RxHelper.cancel("key");
        RxHelper.cancel((Object) "b");
        idle();
        assertEquals(1, got.size());
    }

    @Test
    public void registerTearsDownEverySubscriptionOfTheHost() {
        RxHelper.create(this, String.class).setCallback(got::add).execute();
        RxHelper.create(this, String.class).setCallback(s -> got.add(s + "2")).execute();
        idle();
        RxHelper.cancel((Object) "a");
        idle();
        assertEquals(2, got.size());

        // Both subscriptions created with this host are expected to end.
        RxHelper.register(this);
        RxHelper.cancel((Object) "b");
        idle();
        assertEquals(2, got.size());
    }

    @Test
    public void autoCancelWithCompleteOnNextTakesOneEventAndReportsStartAndEnd() {
        List<String> steps = new ArrayList<>();
        // With both flags set, the listener's onComplete is reported first, the first event is
        // delivered, and then onCancel ends the subscription, so "b" is never recorded.
        RxHelper.create("once", String.class).setAutoCancel(true).setCompleteOnNext(true)
                .setCallback(s -> steps.add("event " + s))
                .setListener(new TaskCallback() {
                    public void onComplete() { steps.add("start"); }
                    public void onCancel() { steps.add("end"); }
                    public void onError(Throwable e) { steps.add("error"); }
                }).execute();
        idle();
        RxHelper.cancel((Object) "a");
        RxHelper.cancel((Object) "b");
        idle();
        assertEquals("[start, event a, end]", steps.toString());
    }

    /**
     * An empty key is rejected with IllegalArgumentException when execute() is called.
     */
    @Test(expected = IllegalArgumentException.class)
    public void anEmptyKeyIsRefusedOnExecute() {
        RxHelper.create("", String.class).execute();
    }
}
