package cybemex.project.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.garteria.Logger;
import com.garteria.RxHelper;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.engine.GlobalSocketEngine;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.model.ServerMessageEvent;
import cybemex.project.minigame.MiniGameGlobalServiceHandler;
import cybemex.project.voice.privateroom.PrivateRoomGlobalServiceHandler;

/**
 * Runs while a user is logged in (started by NativeJSModule after the RN login, stopped on
 * permissionExit): it keeps the global (lobby) socket open and hands each message of that socket
 * to the handler that cares about its type (mini-game and private-room invites). On login it also
 * fetches the gift catalogue, which the gift panels and the gift history read.
 */
public class GlobalService extends Service implements GlobalService2 {

    private static final String TAG = "GlobalService";

    private final List<BaseGlobalServiceHandler> mHandlers = new ArrayList<>();

    public static void start(Context context) {
        if (context != null) {
            context.startService(new Intent(context, GlobalService.class));
        }
    }

    public static void stop(Context context) {
        if (context != null) {
            context.stopService(new Intent(context, GlobalService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandlers.add(new MiniGameGlobalServiceHandler(this));
        mHandlers.add(new PrivateRoomGlobalServiceHandler(this));
        RxHelper.create(this, ServerMessageEvent.class)
                .setFilter(ServerMessageEvent::isGlobal)
                .setCallback(this::dispatch)
                .execute();
        GlobalSocketEngine.INSTANCE.clearState();
        GlobalSocketEngine.INSTANCE.initWithOutServer();
        GiftsSupervisor.RefreshAndCheckGiftManifestData(null);
    }

    private void dispatch(ServerMessageEvent event) {
        if (event.payload == null) {
            return;
        }
        for (BaseGlobalServiceHandler handler : mHandlers) {
            if (handler.isCareType(event.type)) {
                Logger.debug(TAG, "dispatch: " + event.type);
                handler.handleMessage(event.payload.optString("type"), event.payload.toString());
            }
        }
    }

    @Override
    public void sendMessage(String type, String payload) {
        GlobalSocketEngine.INSTANCE.sendMessage(type, payload);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        RxHelper.register(this);
        for (BaseGlobalServiceHandler handler : mHandlers) {
            handler.destroy();
        }
        mHandlers.clear();
        GlobalSocketEngine.INSTANCE.destroy();
        super.onDestroy();
    }
}
