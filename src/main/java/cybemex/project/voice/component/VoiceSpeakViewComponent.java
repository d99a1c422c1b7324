/*
 * Contract the room screen uses to drive the speaking bar: first display, forwarded server events,
 * permission changes, restore and destroy.
 */
package cybemex.project.voice.component;

import com.common.lifecycle.Destroyable;

import cybemex.project.common.model.ServerMessageEventOver;

public interface VoiceSpeakViewComponent extends Destroyable {
    void displayData();
    void handleServerEvent(ServerMessageEventOver event);
    void handleSpeak(boolean canSpeak);//是否可以说话
    void restoreFormSmallWindow();
}
