package cybemex.project.common.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.R;
import com.quavonor.share.GameShareView;
import com.quavonor.share.ShareUtilsActivity;
import com.quavonor.share.SpyShareView;
import com.quavonor.share.VoiceShareActivity;
import com.quavonor.share.WereWolfShareActivity;

import java.util.HashMap;
import java.util.Map;

import cybemex.project.common.utils.GameShareFactory;
import cybemex.project.voice.model.VoiceDeedShareBean;
import cybemex.project.voice.model.VoiceSAFBean;

/**
 * The share providers, by name. A provider opens its share screen (the "data" extra carries the
 * ShareBridgeData) and draws the share images: "werewolf" opens WereWolfShareActivity, "voice"
 * VoiceShareActivity, any other name the plain ShareUtilsActivity; the lobby's shares (a message,
 * a mini-game) always open ShareUtilsActivity, which implements them.
 */
public class SharePoolManager {

    private static final Map<String, ShareProvider> PROVIDERS = new HashMap<>();

    static {
        PROVIDERS.put("werewolf", new ShareProvider(WereWolfShareActivity.class));
        PROVIDERS.put("voice", new ShareProvider(VoiceShareActivity.class));
    }

    private static final ShareProvider DEFAULT = new ShareProvider(ShareUtilsActivity.class);

    public static ShareProvider getProvider(String name) {
        ShareProvider provider = name == null ? null : PROVIDERS.get(name);
        return provider != null ? provider : DEFAULT;
    }

    public static class ShareProvider {

        private final Class<? extends Activity> shareActivity;

        ShareProvider(Class<? extends Activity> shareActivity) {
            this.shareActivity = shareActivity;
        }

        public void share(Context context, ShareBridgeData data) {
            Intent intent = new Intent(context, shareActivity);
            intent.putExtra("data", data);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        public void shareMiniGame(Activity activity, ShareBridgeData data) {
            DEFAULT.share(activity, data);
        }

        public void shareMessage(Activity activity, ShareBridgeData data) {
            DEFAULT.share(activity, data);
        }

        /** The game-over card (GameShareView) as a bitmap. */
        public Bitmap createShareBitmap(Activity activity, GameShareFactory.Builder builder) {
            return new GameShareView(builder, activity).toBitmap();
        }

        /** The "who is the spy" result card (SpyShareView) as a bitmap. */
        public Bitmap buildSpyGameOverImage(Activity activity, VoiceSAFBean bean) {
            SpyShareView view = new SpyShareView(activity);
            view.setData(bean);
            return view.captureBitmap();
        }

        /** The voice-room deed card: its title, the room's title and id and its owner's name, on a square. */
        public Bitmap buildVoiceDeedImage(Activity activity, VoiceDeedShareBean bean) {
            int size = activity.getResources().getDisplayMetrics().widthPixels;
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.rgb(0xF5, 0xE6, 0xC8));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(0x5A, 0x3A, 0x10));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size / 12f);
            String[] lines = {activity.getString(R.string.str_voice_deed_card_title), bean.roomTitle,
                    activity.getString(R.string.str_voice_deed_card_room, bean.roomId),
                    activity.getString(R.string.str_voice_deed_card_owner, bean.ownerName)};
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i] == null ? "" : lines[i], size / 2f, size * (i + 1.5f) / 5f, paint);
            }
            return bitmap;
        }
    }
}
