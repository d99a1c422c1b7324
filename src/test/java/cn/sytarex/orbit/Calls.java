/*
 * listener wraps a Calls in a proxy of the given interface, and each call on the proxy lands in
 * invoke, which appends the method name and arguments under the object's lock. of filters the
 * calls by name, and await polls of through waitFor until enough calls have come. toString lists
 * every call for failure messages.
 */
package cn.sytarex.orbit;

import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A listener of any interface that records the calls made on it, for tests to wait for.
 */
public final class Calls implements InvocationHandler {
    /**
     * calls and names are parallel: index i in both refers to the same call.
     */
    private final List<Object[]> calls = new ArrayList<Object[]>();
    private final List<String> names = new ArrayList<String>();

    @SuppressWarnings("unchecked")
    public static <T> T listener(Class<T> type, Calls calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, calls);
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        // Object methods are answered, not recorded, so the proxy can sit in sets and be printed;
        // equals is identity.
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("equals") ? proxy == args[0]
                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "Calls";
        }
        names.add(method.getName());
        // A call with no arguments comes with null args; it is stored as an empty array.
        calls.add(args == null ? new Object[0] : args);
        // null is returned for every method, so the proxy suits interfaces whose methods return
        // void or an object.
        return null;
    }

    /** The arguments of every call of the method so far. */
    public synchronized List<Object[]> of(String method) {
        List<Object[]> result = new ArrayList<Object[]>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(method)) {
                result.add(calls.get(i));
            }
        }
        return result;
    }

    /** Waits up to 15 s for the index-th call (from 0) of the method and gives its arguments. */
    public Object[] await(final String method, final int index) {
        try {
            // await is not synchronized, so invoke can keep recording while it polls; index 1
            // waits for a second call.
            waitFor(method + " #" + index, () -> of(method).size() > index);
        } catch (AssertionError e) {
            // The new message adds every call recorded so far.
            throw new AssertionError(e.getMessage() + "; calls: " + this);
        }
        return of(method).get(index);
    }

    public Object[] await(String method) {
        return await(method, 0);
    }

    /** Waits up to 15 s for the condition. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms until 15000 ms have passed; the condition is checked before the
        // deadline, so one that turns true in time passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public synchronized String toString() {
        List<String> all = new ArrayList<String>();
        for (int i = 0; i < names.size(); i++) {
            all.add(names.get(i) + Arrays.toString(calls.get(i)));
        }
        return all.toString();
    }
}
