/*
 * Shared string keys: socket event names, room configuration fields and game-type identifiers,
 * which GameTypeUtils switches on and GameMessageFilter compares with TextUtils.equals.
 */
package cybemex.project.game;

public class GameConstants {


	// EXCHANGE
	public static final String EXCHANGE_RESULT = "exchange_result";


	// OBSERVER
	public static final String OBSERVER_LEAVE = "observer_leave";
	public static final String OBSERVER_JOIN = "observer_join";

	/**
	 * Game-type identifiers. Together with NORMAL_GUARD and HIGH_KING these are the nine cases
	 * GameTypeUtils lists in each per-type switch, so a type added here gets those methods'
	 * defaults (white background, default shape, empty name, allowed) until it is listed there.
	 */
	public static final String SIMPLE = "simple";
	public static final String NORMAL = "normal";
	public static final String PRE_SIMPLE = "pre_simple";
	public static final String PRE_SIMPLE_NEW = "pre_simple_new";
	public static final String SIMPLE_6 = "simple_6";
	public static final String SIMPLE_9 = "simple_9";
	public static final String SIMPLE_10 = "simple_10";

	public static final String WEREWOLF_FRIEND_REQUEST = "werewolf_friend_request";
	public static final String NORMAL_GUARD = "normal_guard";
	public static final String HIGH_KING = "high_king";

	/**
	 * GameMessageFilter.isWerewolfType also accepts this as a werewolf game type, alongside the
	 * literals werewolf and werewolf_king.
	 */
	public static final String DEMON = "demon";

	public static final String MAGICIAN = "magician";

	public static final String ROLE_GOD = "role_god";

	public static final String ROLE_NOT_GOD = "role_not_god";

	public static final String CODE_YNLS = "YNLS";
	public static final String CODE_YNLM = "YNLM";
	public static final String CODE_LLLW = "LLLW";

	public static final String CODE_LLLE = "LLLE";


	// update room
	public static final String UPDATE_CONFIG_EVENT = "update_config";
	public static final String LEVEL = "level";
	// cut_speaker
	public static final String CAN_CUT_SPEAKER = "can_cut_speaker";
	// people_parts
	public static final String PEOPLE_PARTS = "people_parts";
	// werewolf_parts
	public static final String WEREWOLF_PARTS = "werewolf_parts";

	//DEMON CHECK
	public static final String DEMON_CHECK = "demon_check";
	public static final String DEMON_CHECK_RESULT = "demon_check_result";

	public static final String EXCHANGE = "exchange";

}
