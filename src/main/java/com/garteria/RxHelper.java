/*
 * Subscribes callbacks to RxBus events of a given type, configured through a Builder and
 * registered in RxBus under a string key so they can be cancelled later. create() fixes the key
 * and type, the public setters add callback, filter, listener, threads and cancel options, and
 * execute() wires them into one Subscriber. The listener's onComplete fires when the subscription
 * starts, onCancel when the stream completes, and onError on errors.
 */
package com.garteria;

import android.text.TextUtils;
import android.util.Log;

import com.toolkit.callback.Filter;
import com.toolkit.callback.TaskCallback;
import com.toolkit.callback.ValueCallback;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class RxHelper {

  private static final String TAG = "RxToolKit";
  /**
   * These are passed to the Builder thread setters; both threads default to MAIN_THREAD.
   */
  public static int MAIN_THREAD = 0;
  public static int IO_THREAD = 1;

  /**
   * The key comes from the host's class, so every instance of the same class gets the same key.
   */
  public static <T> Builder<T> create(Object host, Class<T> type) {
    if (host == null) {
      throw new IllegalArgumentException();
    }
    return create(host.getClass(), type);
  }

  public static <T> Builder<T> create(Class host, Class<T> type) {
    if (host == null) {
      throw new IllegalArgumentException();
    }

    return create(host.getName(), type);
  }

  /**
   * The key is used only to register and cancel the subscription, and type selects which bus
   * events arrive; a null or empty key is accepted here, but execute() then throws
   * IllegalArgumentException.
   */
  public static <T> Builder<T> create(String key, Class<T> type) {
    Builder<T> builder = new Builder<>();
    builder.setKey(key).setType(type);
    return builder;
  }

  private static <T> void subscribe(Builder<T> builder) {
    if (builder == null) {
      throw new IllegalArgumentException();
    }

    if (TextUtils.isEmpty(builder.key)) {
      throw new IllegalArgumentException();
    }

    // The backpressure buffer is applied before observeOn, so events queue up while the observing
    // thread is busy.
    Observable<T> baseObservable = RxBus.toObservable(builder.type);
    if (builder.backpressure) {
      baseObservable = baseObservable.onBackpressureBuffer();
    }
    // Any value other than MAIN_THREAD, not only IO_THREAD, selects the io scheduler.
    if (builder.observeThread == MAIN_THREAD) {
      baseObservable = baseObservable.observeOn(AndroidSchedulers.mainThread());
    } else {
      baseObservable = baseObservable.observeOn(rx.schedulers.Schedulers.io());
    }

    if (builder.subscribeThread == MAIN_THREAD) {
      baseObservable = baseObservable.subscribeOn(AndroidSchedulers.mainThread());
    } else {
      baseObservable = baseObservable.subscribeOn(rx.schedulers.Schedulers.io());
    }

    Subscription subscription;
    // The two branches differ only in the filter step; events the filter rejects never reach
    // onNext.
    if (builder.filter != null) {
      subscription = baseObservable.filter(o -> builder.filter.filter(o)).subscribe(new Subscriber<T>() {
        @Override
        public void onStart() {
          super.onStart();
          try {
            if (builder.listener != null) {
              builder.listener.onComplete();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onCompleted() {
          try {
            if (builder.listener != null) {
              builder.listener.onCancel();
            }
            // With autoCancel, completion unsubscribes this subscriber and also removes the key's
            // entry from RxBus.
            if (builder.autoCancel) {
              if (!isUnsubscribed()) {
                unsubscribe();
                Log.i(TAG, "onCompleted: unsubscribe");
              }
              RxBus.getInstance().unsubscribe(builder.key);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onError(Throwable e) {
          try {
            if (builder.listener != null) {
              builder.listener.onError(e);
            }
          } catch (Exception e1) {
            e1.printStackTrace();
          }
        }

        @Override
        public void onNext(T t) {
          try {
            if (builder.callback != null) {
              builder.callback.func(t);
            }
            // completeOnNext only takes effect together with autoCancel: after the first delivered
            // event, onCompleted fires listener.onCancel and unsubscribes, so the callback sees
            // one event. If the callback throws, onCompleted is skipped.
            if (builder.completeOnNext && builder.autoCancel) {
              onCompleted();
            }
          } catch (Throwable throwable) {
            throwable.printStackTrace();
          }

        }
      });
      // The subscription is registered under the key only after subscribe() returns, so
      // cancel(key) cannot reach it before then.
      RxBus.getInstance().addSubscription(builder.key, subscription);
    } else {
      subscription = baseObservable.subscribe(new Subscriber<T>() {
        @Override
        public void onStart() {
          super.onStart();
          try {
            if (builder.listener != null) {
              builder.listener.onComplete();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

        }

        @Override
        public void onCompleted() {
          try {
            if (builder.listener != null) {
              builder.listener.onCancel();
            }
            if (builder.autoCancel) {
              if (!isUnsubscribed()) {
                unsubscribe();
                Log.i(TAG, "onCompleted: unsubscribe");
              }
              RxBus.getInstance().unsubscribe(builder.key);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onError(Throwable e) {
          try {
            if (builder.listener != null) {
              builder.listener.onError(e);
            }
          } catch (Exception e1) {
            e1.printStackTrace();
          }
        }

        @Override
        public void onNext(T t) {
          try {
            if (builder.callback != null) {
              builder.callback.func(t);
            }
            if (builder.completeOnNext && builder.autoCancel) {
              onCompleted();
            }
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }
      });
      RxBus.getInstance().addSubscription(builder.key, subscription);
    }
  }

  public static void cancel(Object host) {
    RxBus.cancel(host);
  }

  public static void cancel(String key) {
    RxBus.getInstance().unsubscribe(key);
  }

  public static void register(Object o) {
    RxBus.getInstance().register(o);
  }


  /**
   * Builders come only from create(); by default both threads are MAIN_THREAD, backpressure is on,
   * and autoCancel and completeOnNext are off.
   */
  public static class Builder<T> {

    private String key = null;
    private Class<T> type = null;
    private ValueCallback<T> callback = null;
    private Filter<T> filter = null;
    private TaskCallback listener = null;
    private int subscribeThread = MAIN_THREAD;
    private int observeThread = MAIN_THREAD;
    private boolean backpressure = true;
    private boolean autoCancel = false;
    private boolean completeOnNext = false;

    private Builder() {

    }

    private Builder<T> setKey(Class cls) {
      key = cls.getName();
      return this;
    }

    private Builder<T> setKey(String key) {
      this.key = key;
      return this;
    }

    private Builder<T> setType(Class<T> type) {
      this.type = type;
      return this;
    }

    public Builder<T> setCallback(ValueCallback<T> callback) {
      this.callback = callback;
      return this;
    }

    public Builder<T> setFilter(Filter<T> filter) {
      this.filter = filter;
      return this;
    }

    public Builder<T> setListener(TaskCallback listener) {
      this.listener = listener;
      return this;
    }

    public Builder<T> setSubscribeThread(int thread) {
      this.subscribeThread = thread;
      return this;
    }

    public Builder<T> setObserveThread(int thread) {
      this.observeThread = thread;
      return this;
    }

    public Builder<T> setBackpressure(boolean backpressure) {
      this.backpressure = backpressure;
      return this;
    }

    public Builder<T> setAutoCancel(boolean autoCancel) {
      this.autoCancel = autoCancel;
      return this;
    }

    public Builder<T> setCompleteOnNext(boolean completeOnNext) {
      this.completeOnNext = completeOnNext;
      return this;
    }

    /**
     * Each call makes a new subscription, so calling execute twice registers two subscriptions
     * under the same key.
     */
    public void execute() {
      subscribe(this);
    }
  }
}
