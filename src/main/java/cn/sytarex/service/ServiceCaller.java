/*
 * Gives typed access to components in the manager's registry, which is keyed by implementation
 * class. Each getter looks up that class and casts the component to the interface it exposes.
 */
package cn.sytarex.service;

import cn.sytarex.service.c.OrbitApi;
import cn.sytarex.service.c.OrbitService;
import cn.sytarex.service.connection.TurnServerListener;
import cn.sytarex.service.connection.UDPCheckerService;

public class ServiceCaller {

	private static final String TAG = "ServiceCaller";

	protected ServiceManager manager;

	public ServiceCaller(final ServiceManager manager) {
		this.manager = manager;
	}

	/**
	 * Runs the caller at once if the application's shared manager is connected, or queues it until
	 * then.
	 */
	public static void registerCaller(ManagedServiceCaller caller) {
		SytarexApplication.getInstance().getServiceManager().whenReady(caller);
	}

	public TurnServerListener getUdpCheckerCaller() {
		return (TurnServerListener) manager.getService(UDPCheckerService.class);
	}

	public OrbitApi getOrbitCaller() {
		return (OrbitApi) manager.getService(OrbitService.class);
	}
}
