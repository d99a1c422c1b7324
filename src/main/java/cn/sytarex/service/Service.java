package cn.sytarex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Foreground handling done through reflection. The constructor resolves startForeground and
 * stopForeground, or else setForeground.
 */
public abstract class Service extends android.app.Service {
	
	/**
	 * Below this level a caller's notification is ignored and a placeholder is posted instead.
	 */
	private static final int MIN_SDK_FOREGROUND = 18;

	private static final Class<?>[] START_FOREGROUND_PARAMS = new Class[] {
			int.class, Notification.class };
	private static final Class<?>[] STOP_FOREGROUND_PARAMS = new Class[] { boolean.class };
	private static final Class<?>[] SET_FOREGROUND_PARAMS = new Class[] { boolean.class };

	private int NOTIFICATION_ID = 2147383647;
 
	/**
	 * Methods request to start application in foreground. Startup relies on
	 * reflection.
	 * */
	private Method startForegroundMethod;

	/**
	 * Methods request to stop application from foreground. Startup relies on
	 * reflection.
	 * */
	private Method stopForegroundMethod;

	/**
	 * Methods used to set application in foreground or background. Startup
	 * relies on reflection.
	 */
	private Method setForegroundMethod;

	/**
	 * Throws IllegalStateException when neither method pair exists, so the service cannot be
	 * created at all.
	 */
	public Service() {
		try {
			startForegroundMethod = getClass().getMethod("startForeground",
					START_FOREGROUND_PARAMS);
			stopForegroundMethod = getClass().getMethod("stopForeground",
					STOP_FOREGROUND_PARAMS);
		} catch (NoSuchMethodException e) {
			// Running on an older SDK, fall back to
			// setForeground(boolean).
			startForegroundMethod = stopForegroundMethod = null;
			try {
				setForegroundMethod = getClass().getMethod("setForeground",
						SET_FOREGROUND_PARAMS);
			} catch (NoSuchMethodException exception) {
				throw new IllegalStateException(
						"OS doesn't have Service.startForeground OR Service.setForeground!");
			}
		}
	}

	/**
	 * @param methodInvoked
	 *            method to invoke on service.
	 * @param suppliedParams
	 *            parameters to pass to method.
	 */
	protected void invokeSafely(Method methodInvoked, Object[] suppliedParams) {
		try {
			methodInvoked.invoke(this, suppliedParams);
		} catch (InvocationTargetException exception) {
			Log.w("Compated Service", "Unable to invoke method", exception);
		} catch (IllegalAccessException exception) {
			Log.w("Compated Service", "Unable to invoke method", exception);
		}
	}

	/**
	 * Switch to the foreground or background. Delegates to the new Android
	 * APIs, if available, otherwise it calls the old APIs.
	 * 
	 * @param switchToForeground
	 *            {@code true} to switch to the foreground, {@code false} to
	 *            switch to the background.
	 * @param notification
	 *            if {@code switchToForeground}, a {@link Notification} to use
	 *            in the foreground Status Bar entry.
	 */
	protected void setForegroundState(final boolean switchToForeground,
			Notification notification) {
		if (switchToForeground) {
			startForegroundCompat(notification);
		} else {
			stopForegroundCompat();
		}
	}

	/**
	 * Method invoked when the application is to be put in foreground.
	 * 
	 * @param notification
	 *            the notification associated with the Status Bar entry. It is
	 *            only used on API 18 and above; may be null.
	 */
	private void startForegroundCompat(Notification notification) {
		if (startForegroundMethod != null) {
			// Build the parameter list of Service.startForeground(int,
			// Notification).
			Object[] parameters = new Object[2];
			// Autoboxed to Integer; reflection unboxes it for the int parameter.
			parameters[0] = NOTIFICATION_ID;
			// Below API 18 or without a notification, a placeholder
			// notification is used.
			if (Build.VERSION.SDK_INT < MIN_SDK_FOREGROUND || notification == null) {
				// Built whenever the SDK is below 18 or no notification is given. It gets an empty
				// broadcast intent as its content intent.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						this);
				builder.setContentIntent(PendingIntent.getBroadcast(this, 0,
						new Intent(), 0));
				parameters[1] = builder.getNotification();
			} else {
				parameters[1] = notification;
			}

			// Invoke the "startForeground" method on the service. This brings
			// the service into the foreground.
			invokeSafely(startForegroundMethod, parameters);

			// Cancel any notification posted with the same id.
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.cancel(NOTIFICATION_ID);
			}
		} else if (setForegroundMethod != null) {
			// Fall back to Service.setForeground(boolean)
			Object[] parameters = new Object[1];
			parameters[0] = Boolean.TRUE;
			invokeSafely(setForegroundMethod, parameters);
		}
	}

	/**
	 * Method invoked when the application is to be put in background.
	 */
	private void stopForegroundCompat() {
		// One array serves both branches. For stopForeground, true asks for the foreground
		// notification to be removed.
		Object[] parameters = new Object[1];
		parameters[0] = Boolean.TRUE;

		if (stopForegroundMethod != null) {
			// Invoke the "stopForeground" method on the service to move it
			// back into the background.
			invokeSafely(stopForegroundMethod, parameters);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.cancel(NOTIFICATION_ID);
			}
		} else if (setForegroundMethod != null) {
			// Fall back to Service.setForeground(boolean)
			invokeSafely(setForegroundMethod, parameters);
		}
	}

	@Override
	public void onDestroy() {
		// Every destroy leaves the foreground state, even if it was never entered.
		setForegroundState(false, null);
	}
	
}
