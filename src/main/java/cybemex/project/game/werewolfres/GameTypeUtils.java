/*
 * Maps the game type to display details: background and text colors, the my-turn drawable, a
 * localized name and whether simple-type actions are allowed, plus a wolf count by number of
 * players. The color, drawable and pre-simple helpers take the type as an argument and treat empty
 * or unknown types as defaults. isSimpleTypeAllowed and getGameTypeName instead read the current
 * type from the global user state. Only the two pre-simple types get distinct colors.
 */
package cybemex.project.game.werewolfres;

import android.graphics.Color;
import android.text.TextUtils;

import com.validation.core.Validatable;
import com.datasource.GlobalUserState;

import com.R;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.GameConstants;

/**
 * 辅助类确认游戏的类型
 */

public class GameTypeUtils {

	/**
	 * 根根据玩家人数获取到狼的人数
	 */
	public static int getWolfCountByPlayers(int playerCount) {
		int wolfCount = 0;
		// Ranges: 1–3 players give 0, 4–6 give 3 and 7–12 give 5. Zero, negatives and 13 or more
		// pass the outer test but match neither inner range, so they also give 0; for example, 8
		// players gives 5.
		if (playerCount < 1 || playerCount > 3) {
			if (playerCount >= 4 && playerCount <= 6) {
				wolfCount = 3;
			} else if (playerCount >= 7 && playerCount <= 12) {
				wolfCount = 5;
			}
		}
		return wolfCount;
	}

	public static int getGameTypeColor(String gameType) {
		int bgColor = Color.WHITE;
		if (!TextUtils.isEmpty(gameType)) {
			// Only PRE_SIMPLE and PRE_SIMPLE_NEW change the color. The other listed cases break at
			// once, and null, empty or unknown types also stay white.
			switch (gameType) {
				case GameConstants.NORMAL_GUARD:
					break;
				case GameConstants.NORMAL:
					break;
				case GameConstants.HIGH_KING:
					break;
				case GameConstants.PRE_SIMPLE:
					bgColor = Color.parseColor("#7c4e0e");
					break;
				case GameConstants.PRE_SIMPLE_NEW:
					bgColor = Color.parseColor("#7c4e0e");
					break;
				case GameConstants.SIMPLE:
					break;
				case GameConstants.SIMPLE_6:
					break;
				case GameConstants.SIMPLE_9:
					break;
				case GameConstants.SIMPLE_10:
					break;
			}
		}
		return bgColor;
	}

	public static int getGameTypeTextColor(String gameType) {
		// parseColor reads the eight-digit form as alpha followed by RGB. Every case except the
		// two pre-simple types, including empty and default, resolves to this same value.
		int textColor = Color.parseColor("#E7189780");
		if (TextUtils.isEmpty(gameType)) {
			textColor = Color.parseColor("#E7189780");
		} else {
			switch (gameType) {
				case GameConstants.NORMAL_GUARD:
					textColor = Color.parseColor("#E7189780");
					break;
				case GameConstants.NORMAL:
					textColor = Color.parseColor("#E7189780");
					break;
				case GameConstants.HIGH_KING:
					textColor = Color.parseColor("#E7189780");
					break;
				case GameConstants.PRE_SIMPLE:
					textColor = Color.parseColor("#fda929");
					break;
				case GameConstants.PRE_SIMPLE_NEW:
					textColor = Color.parseColor("#fda929");
					break;
				case GameConstants.SIMPLE:
					textColor = Color.parseColor("#E7189780");
					break;
				case GameConstants.SIMPLE_6:
					textColor = Color.parseColor("#E7189780");
					break;
				case GameConstants.SIMPLE_9:
					textColor = Color.parseColor("#E7189780");
					break;
				case GameConstants.SIMPLE_10:
					textColor = Color.parseColor("#E7189780");
					break;
				default:
					textColor = Color.parseColor("#E7189780");
					break;
			}
		}
		return textColor;
	}

	/**
	 * The two types accepted here are exactly the two that the color helpers give distinct colors.
	 */
	public static boolean isPreSimpleType(String gameType) {
		return TextUtils.equals(gameType, GameConstants.PRE_SIMPLE) || TextUtils.equals(gameType, GameConstants.PRE_SIMPLE_NEW);
	}


	public static int getMemberMyTurnShape(String gameType) {
		// All nine listed types get the pre_smple shape; only empty and unknown types keep the
		// default drawable.
		int res = R.drawable.member_myturn_shape;
		if (TextUtils.isEmpty(gameType)) {
			res = R.drawable.member_myturn_shape;
		} else {
			switch (gameType) {
				case GameConstants.NORMAL_GUARD:
					res = R.drawable.member_myturn_shape_pre_smple;
					break;
				case GameConstants.NORMAL:
					res = R.drawable.member_myturn_shape_pre_smple;
					break;
				case GameConstants.HIGH_KING:
					res = R.drawable.member_myturn_shape_pre_smple;
					break;
				case GameConstants.PRE_SIMPLE:
					res = R.drawable.member_myturn_shape_pre_smple;
					break;
				case GameConstants.PRE_SIMPLE_NEW:
					res = R.drawable.member_myturn_shape_pre_smple;
					break;
				case GameConstants.SIMPLE:
					res = R.drawable.member_myturn_shape_pre_smple;
					break;
				case GameConstants.SIMPLE_6:
					res = R.drawable.member_myturn_shape_pre_smple;
					break;
				case GameConstants.SIMPLE_9:
					res = R.drawable.member_myturn_shape_pre_smple;
					break;
				case GameConstants.SIMPLE_10:
					res = R.drawable.member_myturn_shape_pre_smple;
					break;
				default:
					res = R.drawable.member_myturn_shape;
					break;
			}
		}
		return res;
	}

	/**
	 * 当前为 simple 类型时由 validatable 决定（为空则允许），其他已知类型均不允许，未知类型允许
	 */
	public static boolean isSimpleTypeAllowed(Validatable validatable) {
		boolean allowed = true;
		// Switching on a String throws NullPointerException if the global current type is null,
		// before any case is tested.
		switch (GlobalUserState.getGlobalState().getCurGameType()) {
			case GameConstants.NORMAL_GUARD:
				allowed = false;
				break;
			case GameConstants.NORMAL:
				allowed = false;
				break;
			case GameConstants.HIGH_KING:
				allowed = false;
				break;
			case GameConstants.PRE_SIMPLE:
				allowed = false;
				break;
			case GameConstants.PRE_SIMPLE_NEW:
				allowed = false;
				break;
			case GameConstants.SIMPLE:
				allowed = validatable == null ? true : validatable.isValid();
				break;
			case GameConstants.SIMPLE_6:
				allowed = false;
				break;
			case GameConstants.SIMPLE_9:
				allowed = false;
				break;
			case GameConstants.SIMPLE_10:
				allowed = false;
				break;
		}
		return allowed;
	}

	public static String getGameTypeName() {
		String gameTypeName = "";
		// Reads the type from global state, so the same null-type switch failure applies. SIMPLE
		// and unlisted types both return the empty string, and every other name is looked up from
		// string resources at call time.
		switch (GlobalUserState.getGlobalState().getCurGameType()) {
			case GameConstants.NORMAL_GUARD:
				gameTypeName = MessageUtils.getString(R.string.string_game_type_12_guard);
				break;
			case GameConstants.NORMAL:
				gameTypeName = MessageUtils.getString(R.string.string_game_type_12_love);
				break;
			case GameConstants.HIGH_KING:
				gameTypeName = MessageUtils.getString(R.string.string_game_type_12_high_king);
				break;
			case GameConstants.PRE_SIMPLE:
				gameTypeName = MessageUtils.getString(R.string.string_game_type_6_10_normal);
				break;
			case GameConstants.PRE_SIMPLE_NEW:
				gameTypeName = MessageUtils.getString(R.string.string_game_type_6_hunk);
				break;
			case GameConstants.SIMPLE:
				gameTypeName = "";
				break;
			case GameConstants.SIMPLE_6:
				gameTypeName = MessageUtils.getString(R.string.string_game_type_6_guard);
				break;
			case GameConstants.SIMPLE_9:
				gameTypeName = MessageUtils.getString(R.string.string_game_type_9_kill_border);
				break;
			case GameConstants.SIMPLE_10:
				gameTypeName = MessageUtils.getString(R.string.string_game_type_10_kill_city);
				break;
		}
		return gameTypeName;
	}
}
