/*
 * Declares a start and stop contract for a room socket manager, started with the room's
 * EnterRoomResult.
 */
package cybemex.project.voice.manager.socketmanager;

import com.common.lifecycle.Destroyable;
import com.common.api.Keepable;

import cybemex.project.common.model.EnterRoomResult;

public interface IVoiceRoomSocketManager extends Destroyable, Keepable {

    public void ShutDown();

    public void Start(EnterRoomResult result);
}
