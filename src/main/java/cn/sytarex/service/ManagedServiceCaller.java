/*
 * Once the manager is ready, stores it, builds a ServiceCaller from the context's config, then
 * calls onConnected, so both fields are set before the subclass runs.
 */
package cn.sytarex.service;

import cn.sytarex.service.config.ConfigFactory;

public abstract class ManagedServiceCaller implements
		ServiceManager.ManagerReadyListener {

	protected ServiceManager manager;
	protected ServiceCaller caller;

	@Override
	public void onManagerReady(ServiceManager manager) {
		this.manager = manager;
		caller = ConfigFactory.getConfig(manager.getContext())
				.getServiceCaller(manager);
		onConnected();
	}

	public abstract void onConnected();

}
