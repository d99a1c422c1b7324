/*
 * Runs runnables away from the caller, either on a lazily created single-thread executor or
 * through RxJava schedulers, and can also run them on the main thread or directly. Every variant
 * that takes a TaskCallback calls onComplete before the runnable, onCancel after it succeeds, and
 * onError when it fails.
 */
package com.garteria;

import com.toolkit.callback.TaskCallback;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ThreadUtils {
  /**
   * Stays null until the first execute() call, which installs a single-thread executor that runs
   * tasks one at a time in submission order; a value assigned earlier is used instead.
   */
  public static Executor executor = null;

  public static void execute(Runnable runnable) {
    execute(runnable, null);
  }

  public static void execute(Runnable runnable, TaskCallback callback) {
    Executor current;
    // Locking the class means that concurrent first calls create only one executor.
    synchronized (ThreadUtils.class) {
      if (executor == null) {
        executor = Executors.newSingleThreadExecutor();
      }
      current = executor;
    }
    // If the runnable throws, onError replaces onCancel. If onComplete itself throws, the runnable
    // never runs and onError is called.
    current.execute(() -> {
      try {
        if (callback != null) {
          callback.onComplete();
        }
        runnable.run();
        if (callback != null) {
          callback.onCancel();
        }
      } catch (Exception e) {
        e.printStackTrace();
        if (callback != null) {
          callback.onError(e);
        }
      }

    });
  }

  public static void executeRx(Runnable runnable) {
    executeRx(runnable, null);
  }

  public static void executeRx(Runnable runnable, TaskCallback callback) {
    // The runnable runs on the io scheduler, while onStart, and so callback.onComplete,
    // runs on the calling thread during subscribe().
    Observable.just(runnable).observeOn(rx.schedulers.Schedulers.io()).onBackpressureBuffer().subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Runnable>() {
      @Override
      public void onNext(Runnable runnable) {
        runRunnable(runnable);
      }

      @Override
      public void onStart() {
        if (callback != null) {
          callback.onComplete();
        }
      }

      @Override
      public void onCompleted() {
        if (callback != null) {
          callback.onCancel();
        }
      }

      @Override
      public void onError(Throwable e) {
        if (callback != null) {
          callback.onError(e);
        }
      }

      // A null item is skipped, so only the callback events fire.
      public void runRunnable(Runnable runnable) {
        if (runnable == null) {
          return;
        }
        runnable.run();
      }
    });
  }

  public static void executeRxOnMain(Runnable runnable) {
    executeRxOnMain(runnable, null);
  }

  /**
   * No scheduler is set, so the runnable runs synchronously on the calling thread, with no
   * callback and no error handling.
   */
  public static void executeRxDirect(Runnable runnable) {
    Observable.just(runnable).onBackpressureBuffer().subscribe(runnable1 -> runnable.run());
  }

  /**
   * Both the start and the delivery are moved to the main thread; onStart, and so onComplete,
   * still runs on the calling thread.
   */
  public static void executeRxOnMain(Runnable runnable, TaskCallback callback) {
    Observable.just(runnable).onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Runnable>() {
      @Override
      public void onNext(Runnable runnable) {
        runRunnable(runnable);
      }

      @Override
      public void onStart() {
        if (callback != null) {
          callback.onComplete();
        }
      }

      @Override
      public void onCompleted() {
        if (callback != null) {
          callback.onCancel();
        }
      }

      @Override
      public void onError(Throwable e) {
        if (callback != null) {
          callback.onError(e);
        }
      }

      public void runRunnable(Runnable runnable) {
        if (runnable == null) {
          return;
        }
        runnable.run();
      }
    });
  }
}
