/*
 * Gives clients access to a LocalServiceManager component registry, which is either created in
 * process or obtained by binding to SytarexService. Clients call whenReady to receive a
 * ManagerReadyListener callback once a live registry exists; listeners added before then are
 * queued and run in order on connection. getService caches components by class name in a local map
 * that is emptied on every connect and disconnect. registerService stores components under their
 * class name, so the two match.
 */
package cn.sytarex.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Two modes. The package-private constructor uses an in-process LocalServiceManager and never
 * binds. The public one binds to SytarexService and receives its binder asynchronously.
 */
public class ServiceManager {
	public static interface ManagerReadyListener {
		void onManagerReady(ServiceManager manager);
	}
	public static interface ServiceManagerListener{
		void onServiceConnected();
		void onServiceDisconnected();
	}

	public static final String ACTION_BIND = "bindServiceManager";

	private static final String TAG = "ServiceManager";

	private final Context context;
	/**
	 * These callbacks update binder and disconnected under the manager's lock, which keeps them
	 * consistent with whenReady and getAliveBinder.
	 */
	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.d(TAG, "ServiceManager disconnected");
			synchronized (ServiceManager.this) {
				disconnected = true;
				binder = null;
			}
			services.clear();
			if (listener != null) {
				listener.onServiceDisconnected();
			}
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder iBinder) {
			Log.d(TAG, "ServiceManager connected");
			synchronized (ServiceManager.this) {
				services.clear();
				// The binder must be a LocalServiceManager, which holds only when the service runs
				// in this process; otherwise the cast throws.
				binder = (LocalServiceManager) iBinder;

				if (listener != null) {
					listener.onServiceConnected();
				}

				// Listeners run while the lock is held. One that calls whenReady re-enters the
				// lock and is served at once, because the binder is now set.
				while (!pendingCallbacks.isEmpty()) {
					pendingCallbacks.removeFirst().onManagerReady(
							ServiceManager.this);
				}
			}
			try {
				ServiceManager.this.notify();
			} catch (Exception e) {
			}
		}
	};
	private final HashMap<String, ServiceComponent> services = new HashMap<String, ServiceComponent>();
	private boolean disconnected;
	private boolean bound;
	private final LinkedList<ManagerReadyListener> pendingCallbacks = new LinkedList<ServiceManager.ManagerReadyListener>();

	/**
	 * Volatile so requireBinder and waitReady can read it without the lock. Both copy it to a
	 * local first, so the null check and the later use see the same object.
	 */
	private volatile LocalServiceManager binder;
	private ServiceManagerListener listener;
	
	ServiceManager(Context context) {
		this.context = context;
		this.listener = null;
		this.binder = new LocalServiceManager(context);
	}

	public ServiceManager(Context context, ServiceManagerListener listener) {
		this.context = context;
		this.listener = listener;
		context.bindService(new Intent(context, SytarexService.class).setAction(ACTION_BIND),
				connection, Context.BIND_AUTO_CREATE);
		bound = true;
		disconnected = false;
	}

	public Context getContext() {
		return context;
	}

	private ServiceManagerBinder requireBinder() {
		LocalServiceManager tmpBinder = binder;
		checkBinder(tmpBinder);
		return tmpBinder;
	}

	private void checkBinder(ServiceManagerBinder binder) {
		if (binder == null) {
			throw new IllegalStateException("ServiceManagerService not conneceted.");
		}
		if (!binder.isBinderAlive()) {
			throw new IllegalStateException("ServiceManager has dead. binder is "
					+ (binder == null ? "null" : "not alive"));
		}
	}

	ServiceManagerBinder getBinder() {
		return requireBinder();
	}

	/**
	 * Polls every 50 ms until a binder is present, without checking that it is alive. With no
	 * connection it never returns unless interrupted.
	 */
	public void waitReady() throws InterruptedException {
		try {
			LocalServiceManager tmpBinder = binder;
			while (tmpBinder == null) {
				synchronized (this) {
					wait(50);
				}
				tmpBinder = binder;
			}
		} catch (InterruptedException e) {
			Log.w(TAG, "Meet exception in waitReady.", e);
			throw e;
		}
	}

	/**
	 * A dead binder is dropped and disconnected is set, so the next whenReady rebinds instead of
	 * only queueing.
	 */
	private synchronized ServiceManagerBinder getAliveBinder() {
		LocalServiceManager tmpBinder = binder;
		if (tmpBinder != null) {
			if (tmpBinder.isBinderAlive()) {
				return tmpBinder;
			} else {
				disconnected = true;
				binder = null;
			}
		}
		return null;
	}

	/**
	 * Null listeners are ignored, and a listener added twice is called twice. If a bind is already
	 * pending, the listener is only queued.
	 */
	public synchronized void whenReady(ManagerReadyListener listener) {
		if (listener != null) {
			if (getAliveBinder() == null) {
				if (disconnected) {
					final Intent intent = new Intent(context, SytarexService.class).setAction(ACTION_BIND);
					context.bindService(intent, connection,
							Context.BIND_AUTO_CREATE);
					bound = true;
					disconnected = false;
				}
				pendingCallbacks.add(listener);
			} else {
				listener.onManagerReady(this);
			}
		}
	}
	
	public synchronized void removeCallback(ManagerReadyListener listener) {
		pendingCallbacks.remove(listener);
	}

	void registerService(ServiceComponent service) {
			requireBinder().putService(service.getClass().getName(), service);
	}

	void clearServices() {
		ServiceManagerBinder requireBinder = requireBinder();
		if (requireBinder instanceof LocalServiceManager) {
			((LocalServiceManager) requireBinder).clearAll();
		}else{
			throw new UnsupportedOperationException("Only call this method in Service Porcess");
		}
	}

	/**
	 * Throws IllegalStateException only on a cache miss with no connected binder. A lookup that
	 * finds nothing stores null, which counts as a miss next time, so the registry is asked again.
	 */
	public ServiceComponent getService(Class clazz) {
		if (clazz == null) {
			return null;
		}
		String name = clazz.getName();
		ServiceComponent component = services.get(name);
		if (component == null) {
			component = requireBinder().getService(name);
			services.put(name, component);
		}
		return component;
	}

	public void unbind() {
		// The in-process constructor never binds, so unbindService is skipped unless a bind was
		// made.
		if(bound){
			context.unbindService(connection);
		}
	}

}
