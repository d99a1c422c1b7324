/*
 * Static gate for game messages. A volatile enabled switch, visible across threads, also yields a
 * View visibility, and a separate check recognises the three werewolf game types.
 * shouldHandleMessage rejects empty, join and leave events, and keeps the rest only when they lack
 * a position or name the local player's seat.
 */
package cybemex.project.game.werewolfres;

import android.text.TextUtils;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.PersonalDataHolder;
import cybemex.project.game.GameConstants;

import org.json.JSONObject;

public class GameMessageFilter {

	private volatile static boolean enabled = true;

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enable) {
		GameMessageFilter.enabled = enable;
	}

	public static boolean isWerewolfType(String gameType) {
		return TextUtils.equals(gameType, "werewolf") ||
				TextUtils.equals(gameType, "werewolf_king") ||
				TextUtils.equals(gameType, GameConstants.DEMON);
	}

	public static int getVisibilityByEnabled() {
		return isEnabled() ? View.VISIBLE : View.GONE;
	}

	public static boolean shouldHandleMessage(String event, JSONObject message) {
		boolean result = true;
		if (!TextUtils.isEmpty(event)) {
			if (TextUtils.equals(event, "join") || TextUtils.equals(event, "leave")) {
				result = false;
			} else {
				try {
					if (message.has("position")) {
						// The helper's value is shifted by one before the comparison, so a helper
						// result of 2 matches self position 3. A null message fails at has and is
						// rejected by the catch.
						int position = RoomSocketEngineHelper.getPositionFromJSON(message) + 1;
						result = position == PersonalDataHolder.getInstance().getSelfPosition();
					} else {
						result = true;
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					result = false;
				}
			}
		} else {
			result = false;
		}
		return result;
	}
}
