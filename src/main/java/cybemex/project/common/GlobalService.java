package cybemex.project.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.garteria.Logger;
import com.garteria.RxHelper;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.activity.LaunchActivity;
import cybemex.project.common.engine.GlobalSocketEngine;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.model.EnterRoomPayload;
import cybemex.project.common.model.ServerMessageEvent;
import cybemex.project.common.utils.IntentDataHelper;
import cybemex.project.minigame.MiniGameGlobalServiceHandler;
import cybemex.project.minigame.model.GlobalSocketJoinRoom;
import cybemex.project.voice.privateroom.PrivateRoomGlobalServiceHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs while a user is logged in (started by NativeJSModule after the RN login, stopped on
 * permissionExit): it keeps the global (lobby) socket open and hands each message of that socket
 * to the handler that cares about its type (mini-game and private-room invites). The room an
 * accepted invite joins ("join_room": the mini-game handler posts it on RxBus, the private-room
 * handler on EventBus) is entered through LaunchActivity. On login it also fetches the gift
 * catalogue, which the gift panels and the gift history read.
 */
public class GlobalService extends Service implements IGlobalService {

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
        RxHelper.create(this, GlobalSocketJoinRoom.class)
                .setCallback(room -> LaunchActivity.startMiniGameWithRoomId(this, room.data.type, room.data.room_id))
                .execute();
        EventBus.getDefault().register(this);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinPrivateRoom(GlobalSocketJoinRoom room) {
        LaunchActivity.launch(this, IntentDataHelper.TYPE_NOTIFACTION_FROM_SYTAREX,
                EnterRoomPayload.CreateSimplePayload(room.data.room_id, "privacy", room.data.password));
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
        EventBus.getDefault().unregister(this);
        for (BaseGlobalServiceHandler handler : mHandlers) {
            handler.destroy();
        }
        mHandlers.clear();
        GlobalSocketEngine.INSTANCE.destroy();
        super.onDestroy();
    }
}
