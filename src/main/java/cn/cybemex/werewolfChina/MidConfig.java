package cn.cybemex.werewolfChina;

import android.content.Context;

import cn.sytarex.service.ServiceComponent;
import cn.sytarex.service.ServiceConstants;
import cn.sytarex.service.c.OrbitService;
import cn.sytarex.service.config.Config;
import cn.sytarex.service.connection.UDPCheckerService;
import cn.sytarex.service.loader.ThumbService;

import java.util.HashMap;

/**
 * This app's service config, found by ConfigFactory as "<package>.MidConfig". SytarexService creates
 * one instance of each listed sub-service, by name.
 */
public class MidConfig extends Config {

    public MidConfig(Context context) {
        super(context);
    }

    /**
     * Thumbnails (PortraitLoader), rooms and tokens (ServiceCaller.getOrbitCaller, and
     * UDPCheckerService by name) and the TURN UDP check (ServiceCaller.getUdpCheckerCaller).
     */
    @Override
    public HashMap<String, Class<? extends ServiceComponent>> getRequireServices() {
        HashMap<String, Class<? extends ServiceComponent>> services = new HashMap<String, Class<? extends ServiceComponent>>();
        services.put(ServiceConstants.THUMB_SERVICE, ThumbService.class);
        services.put(ServiceConstants.ORBIT_SERVICE, OrbitService.class);
        services.put(ServiceConstants.UDP_CHECKER, UDPCheckerService.class);
        return services;
    }

    @Override
    public String getActionPrefix() {
        return mContext.getPackageName();
    }
}
