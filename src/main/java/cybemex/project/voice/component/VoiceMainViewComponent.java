/*
 * Declares what the room controller uses from the main voice-room view: showing data, pause and
 * resume, the title-editing entry and dialog, server messages and responses, seating members and
 * looking them up by seat or id, the like count and the game socket state; destroy comes from
 * Destroyable.
 */
package cybemex.project.voice.component;

import android.view.View;

import com.common.lifecycle.Destroyable;

import java.util.List;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.ServerMessageEventOver;
import cybemex.project.common.model.ServerResponseEventOver;

public interface VoiceMainViewComponent extends Destroyable {

    void displayData();

    void onPause();

    void onResume();

    /**
     * The controller sets this to open the title dialog with the room's current title and type.
     */
    void setOnChangeTitleClickedListener(View.OnClickListener onChangeTitleClickedListener);

    /*
     显示自己正在修改 Title
     */
    void showChangeTitleUI(String topic, String freQ);

    /*
      隐藏自己在修改 Title
     */
    void hideChangeTitleUI();

    /*
    收到其他人修改Title
     */
    void saveTitle(String title, String fer);

    void handleServerResponseEvent(ServerResponseEventOver event);

    void handleServerEvent(ServerMessageEventOver event);

    void updateMasterUI();

    void initMembers(EnterRoomResult.EnterRoomMessage enterRoom);

    void initLikeCount(int count);

    EnterRoomResult.EnterRoomUserItem findUserByPosition(int position);

    EnterRoomResult.EnterRoomUserItem findUserById(String id);

    List<EnterRoomResult.EnterRoomUserItem> getOnLineMembers();

    void updateSocketState(boolean connected);

    void onReEnter();
}
