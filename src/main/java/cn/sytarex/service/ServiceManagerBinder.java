/*
 * Binder base for a name-keyed component registry, so the registry can be returned from a bound
 * service.
 */
package cn.sytarex.service;

import android.os.Binder;

public abstract class ServiceManagerBinder extends Binder {
	abstract void putService(String classname, ServiceComponent service);
	
	abstract ServiceComponent getService(String classname);
}
