package com.garteria;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * An event bus on an RxJava subject. Subscriptions are kept in groups under a string key so that
 * a whole group can be cancelled at once; RxHelper builds the subscriptions and uses the host's
 * class name as the key.
 */
public class RxBus {

  private static final RxBus instance = new RxBus();

  // Serialized so that events may be sent from any thread.
  private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());
  private final Map<String, CompositeSubscription> subscriptions = new HashMap<>();

  public static RxBus getInstance() {
    return instance;
  }

  /**
   * Emits every later event that is an instance of type; events sent before subscribing are not
   * replayed.
   */
  public static <T> Observable<T> toObservable(Class<T> type) {
    return instance.bus.ofType(type);
  }

  /**
   * Sends the event to every subscriber of its type. This is what RxHelper.cancel(Object) runs, and
   * its callers pass it the event to send.
   */
  public static void cancel(Object event) {
    instance.bus.onNext(event);
  }

  public synchronized void addSubscription(String key, Subscription subscription) {
    CompositeSubscription group = subscriptions.get(key);
    if (group == null) {
      group = new CompositeSubscription();
      subscriptions.put(key, group);
    }
    group.add(subscription);
  }

  /**
   * Unsubscribes and forgets every subscription added under the key. An unknown key does nothing.
   */
  public synchronized void unsubscribe(String key) {
    CompositeSubscription group = subscriptions.remove(key);
    if (group != null) {
      group.unsubscribe();
    }
  }

  /**
   * Cancels every subscription made for the host, that is those under its class name, the key
   * RxHelper.create(Object, Class) uses. This is what RxHelper.register(Object) runs, and its
   * callers call it when they are torn down.
   */
  public void register(Object host) {
    unsubscribe(host.getClass().getName());
  }
}
