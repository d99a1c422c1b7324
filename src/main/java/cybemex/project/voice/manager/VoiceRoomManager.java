/*
 * Starts BackGroundMediaService with an intent whose media type and duration are set through
 * IntentDataHelper; each call sends one more start request to the service.
 */
package cybemex.project.voice.manager;

import android.content.Context;
import android.content.Intent;

import cybemex.project.common.utils.IntentDataHelper;
import cybemex.project.game.service.BackGroundMediaService;

public class VoiceRoomManager {

    public static void playSound(Context context, String mediaType, int mediaDurTime) {
        Intent service = new Intent(context, BackGroundMediaService.class);
        IntentDataHelper.setMediaType(service, mediaType);
        IntentDataHelper.setMediaDurTime(service, mediaDurTime);
        context.startService(service);
    }

}
