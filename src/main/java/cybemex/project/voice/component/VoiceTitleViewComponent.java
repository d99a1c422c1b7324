/*
 * Declares the title-bar operations a room screen calls on its title component: setters for room
 * id, title, count, connection state and password, click hooks, a server event entry point and
 * getters. Cleanup comes from Destroyable.
 */
package cybemex.project.voice.component;

import android.view.View;

import com.common.lifecycle.Destroyable;

import cybemex.project.common.model.ServerMessageEventOver;

public interface VoiceTitleViewComponent extends Destroyable {

    void setRoomId(String roomId);

    void updateTitle(String title, String titleType);

    void updateOnLineNumber(int number);

    void updateWifiState(boolean isConnected);

    void onBackPressed(View.OnClickListener onClickListener);

    void onOnLineNumberClicked(View.OnClickListener onClickListener);

    void onSettingClicked(View.OnClickListener onClickListener);

    void onShareClicked(View.OnClickListener onClickListener);

    void displayData();

    void handleServerEvent(ServerMessageEventOver serverMessageEventOver);

    void setPassword(String psw);

    /**
     * The parameter order is id, topic, password, type, which differs from updateTitle's
     * title-then-type pair.
     */
    void init(String roomId, String topic, String psw, String topicType);

    void updateMasterUI();

    String getTitle();

    String getTitleType();

    int getOnLineNumber();


}
