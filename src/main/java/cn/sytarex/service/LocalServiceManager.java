/*
 * In-process registry of service components keyed by name, held in an unsynchronized HashMap.
 * Putting under an existing name replaces the earlier component, and an unknown name returns null.
 */
package cn.sytarex.service;

import android.content.Context;

import java.util.HashMap;

public class LocalServiceManager extends ServiceManagerBinder {
	private final HashMap<String, ServiceComponent> services = new HashMap<String, ServiceComponent>();

	@Override
	public ServiceComponent getService(String name) {
		return services.get(name);
	}

	@Override
	public void putService(String name, ServiceComponent binder) {
		services.put(name, binder);
	}

	public void removeService(String name) {
		services.remove(name);
	}
	
	public LocalServiceManager(Context context) {
		
	}

	public void clearAll() {
		services.clear();
	}

}
