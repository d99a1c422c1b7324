/*
 * Builds the text for a werewolf game's chat log and status board. Each method turns a server
 * payload, either a raw JSONObject parsed with Gson or a model that has already been parsed, into
 * a string taken from Android string resources. Server seats are 0-based, so the code adds one
 * before formatting a seat label. Every resource lookup goes through the static bindContext, so
 * setBindContext must run before any string method is called. Separately, GetOnlineMessage parses
 * a "state:time" marker into an OnlineModel that holds a relative last-seen label.
 */
package cybemex.project.common.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.sytarex.support.JsonUtils;

import com.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cybemex.project.common.PersonalDataHolder;
import cybemex.project.common.model.ApplyResult;
import cybemex.project.common.model.DeathInfo;
import cybemex.project.common.model.GameOverResult;
import cybemex.project.common.model.LinkResult;
import cybemex.project.common.model.OnlineModel;
import cybemex.project.common.model.StartResult;
import cybemex.project.common.model.VoteResultInfo;
import cybemex.project.game.WereWolfGameContext;
import cybemex.project.game.werewolfres.GameMessageFilter;

import org.json.JSONObject;

public class MessageUtils {


    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000, which fits in an int before being
     * widened to long. TWO_DAYS and THREE_DAYS multiply that long value, giving 172,800,000 and
     * 259,200,000, and HOUR is 3,600,000. getOnlineMessage uses these as the bucket edges.
     */
    public static final long ONE_DAY_TIME = 24 * 60 * 60 * 1000;
    public static final long TWO_DAYS = ONE_DAY_TIME * 2;
    public static final long THREE_DAYS = ONE_DAY_TIME * 3;
    public static final long HOUR = 60 * 60 * 1000;
    /**
     * Every string method here reads this static Context, which MainApplication.onCreate sets
     * through setBindContext.
     */
    private static Context bindContext;

    /**
     * Builds a seat label by string concatenation with a fixed Chinese suffix rather than from a
     * resource, so it does not follow the locale. Callers pass seats that are already 1-based.
     */
    public static String getGameMemberPositionString(int position) {
        return position + "号玩家";
    }

    /**
     * Bracketed seat label: seat 3 becomes "[3]". getGameOverSystemMessage uses it at the start of
     * each roster row.
     */
    public static String getVoteMemberString(int position) {
        return "[" + position + "]";
    }

    /**
     * Parses the start payload into StartResult and writes two fixed header strings. It then adds
     * one line per role whose count is nonzero, in the role map's iteration order. A null role_map
     * yields only the header.
     */
    public static String getGameStartSystemMessage(JSONObject data) {
        String messageStr = data.toString();
        StartResult message = JsonUtils.getGson().fromJson(messageStr, StartResult.class);
        StringBuilder target = new StringBuilder();
        target.append(getString(R.string.game_start));
        target.append(getString(R.string.game_start_p1));
        Map<String, Integer> roleMap = message.role_map;
        if (roleMap != null) {
            Set<Map.Entry<String, Integer>> entries = roleMap.entrySet();
            Iterator<Map.Entry<String, Integer>> iterator = entries.iterator();
            Map.Entry<String, Integer> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                String key = entry.getKey();
                Integer value = entry.getValue();

                // The Integer is unboxed here, so zero counts are skipped. For example,
                // {"seer":1,"guard":0} adds only the seer line. The count goes in as a string and
                // the full role name comes from getRole.
                if (value != 0) {
                    target.append("\n");
                    target.append(bindContext.getString(R.string.system_message_start_role_map, Integer.toString(value), getRole(key)));
                }
            }
        }
        return target.toString();
    }

    /**
     * Short role names for the board. An unknown type returns "", so that entry shows only its
     * two-space separator. Here cupid uses role_cupid, not a "_simple" resource.
     * getRealRoleForMember differs from this method both in the cupid and werewolf_king resources
     * and in returning null for unknown roles.
     */
    public static String getRoleForBoard(String type) {
        if (type.equals("seer")) {
            return getString(R.string.role_seer_simple);
        } else if (type.equals("werewolf")) {
            return getString(R.string.role_wolf_simple);
        } else if (type.equals("hunter")) {
            return getString(R.string.role_hunter_simple);
        } else if (type.equals("witch")) {
            return getString(R.string.role_witch_simple);
        } else if (type.equals("people")) {
            return getString(R.string.role_people_simple);
        } else if (type.equals("cupid")) {
            return getString(R.string.role_cupid);
        } else if (type.equals("guard")) {
            return getString(R.string.role_guard_simple);
        } else if (type.equals("werewolf_king")) {
            return getString(R.string.role_werewolf_king);
        } else if (type.equals("magician")) {
            return getString(R.string.werewolf_role_magician);
        } else if (type.equals("demon")) {
            return getString(R.string.werewolf_role_demon);
        } else {
            return "";
        }

    }

    /**
     * One-line board summary of the role setup. A count above 1 is formatted through
     * werewolf_game_start_for_board with the role name first and the count second. A count of
     * exactly 1 shows only the role name, and 0 or less is left out. Each entry is followed by two
     * spaces, so the result ends with trailing spaces. Example: {"werewolf":3,"seer":1} gives the
     * formatted wolf text, two spaces, the seer name, and two spaces. A null map gives "".
     */
    public static String getGameStartSystemMessageForBoard(Map<String, Integer> roleMap) {
        StringBuilder target = new StringBuilder();
        if (roleMap != null) {
            Set<Map.Entry<String, Integer>> entries = roleMap.entrySet();
            Iterator<Map.Entry<String, Integer>> iterator = entries.iterator();
            Map.Entry<String, Integer> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                String key = entry.getKey();
                Integer value = entry.getValue();
                if (value > 1) {
                    target.append(bindContext.getString(R.string.werewolf_game_start_for_board, getRoleForBoard(key), Integer.toString(value)) + "  ");
                } else if (value == 1) {
                    target.append(getRoleForBoard(key) + "  ");
                }
            }
        }
        return target.toString();
    }

    /**
     * Delegates to the map overload, so message must not be null. A null role_map still yields "".
     */
    public static String getGameStartSystemMessageForBoard(StartResult message) {
        return MessageUtils.getGameStartSystemMessageForBoard(message.role_map);
    }

    /**
     * Reads the lovers from the map keys, which are 0-based seats shifted to 1-based. A lover
     * whose seat equals the local player's sets myFirend, and any other lover overwrites
     * theOtherMemberPosition. The first key seen becomes firstLoverPosition and each later key
     * overwrites secondLoverPosition. Cupid is shown both seats, a lover is shown the partner's
     * seat, and everyone else gets "". Example: keys {2,5} with the player at seat 3 become 3 and
     * 6, so the message names seat 6.
     */
    public static String getGameLinkResultMessage(WereWolfGameContext gameContext, LinkResult linkInfo) {
        int myFirend = -1;
        int theOtherMemberPosition = -1;
        int firstLoverPosition = -1;
        int secondLoverPosition = -1;
        String target = "";
        if (linkInfo != null) {
            Map<Integer, Boolean> lovers = linkInfo.lovers;
            if (lovers != null) {

                Set<Map.Entry<Integer, Boolean>> entries = lovers.entrySet();
                Map.Entry<Integer, Boolean> entry = null;
                Iterator<Map.Entry<Integer, Boolean>> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    Integer integer = entry.getKey();
                    // 由于信息从0开始位置
                    integer = integer + 1;
                    if (gameContext.getPersonalPosition() != integer) {
                        theOtherMemberPosition = integer;
                    } else {
                        myFirend = integer;
                    }
                    // The -1 sentinel marks the first slot as unfilled. With more than two keys,
                    // the last key wins the second slot.
                    if (firstLoverPosition == -1) {
                        firstLoverPosition = integer;
                    } else {
                        secondLoverPosition = integer;
                    }
                }
            }
            //判断自己是否是邱比特
            if (gameContext.getSelfRole().equals("cupid")) {
                target = getString(R.string.system_link_result_cupid, Integer.toString(firstLoverPosition), Integer.toString(secondLoverPosition));
            } else {
                if (myFirend != -1) {
                    target = getString(R.string.system_link_result_normal, Integer.toString(theOtherMemberPosition));
                }
            }
        }
        return target;
    }

    /**
     * Runs the same lover algorithm, but takes the local seat and role from the PersonalDataHolder
     * singleton instead of a game context. The "positions" key only decides whether parsing
     * happens; the seats themselves come from the lovers field. Without that key the method
     * returns "".
     */
    public static String getGameLinkResultMessage(JSONObject data) {
        int myFirend = -1;
        int theOtherMemberPosition = -1;
        int firstLoverPosition = -1;
        int secondLoverPosition = -1;
        String target = "";

        if (data.has("positions")) {
            String jsonStr = data.toString();
            LinkResult linkInfo = JsonUtils.getGson().fromJson(jsonStr, LinkResult.class);
            Map<Integer, Boolean> lovers = linkInfo.lovers;
            if (lovers != null) {

                Set<Map.Entry<Integer, Boolean>> entries = lovers.entrySet();
                Map.Entry<Integer, Boolean> entry = null;
                Iterator<Map.Entry<Integer, Boolean>> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    Integer integer = entry.getKey();
                    // 由于信息从0开始位置
                    integer = integer + 1;
                    if (PersonalDataHolder.getInstance().getSelfPosition() != integer) {
                        theOtherMemberPosition = integer;
                    } else {
                        myFirend = integer;
                    }
                    if (firstLoverPosition == -1) {
                        firstLoverPosition = integer;
                    } else {
                        secondLoverPosition = integer;
                    }

                }
            }
            //判断自己是否是邱比特
            if (PersonalDataHolder.getInstance().getSelfRole().equals("cupid")) {
                target = getString(R.string.system_link_result_cupid, Integer.toString(firstLoverPosition), Integer.toString(secondLoverPosition));
            } else {
                if (myFirend != -1) {
                    target = getString(R.string.system_link_result_normal, Integer.toString(theOtherMemberPosition));
                }
            }
        }
        return target;
    }

    /**
     * The day number is passed to the resource as a string.
     */
    public static String getSunSetSystemMessage(int day) {
        return getString(R.string.system_sun_set, Integer.toString(day));
    }

    public static String getApplySystemMessage() {
        return getString(R.string.system_apply);
    }

    /**
     * Returns the no-sheriff text only when there is no result or its positions field is null.
     * Otherwise it returns "".
     */
    public static String getApplyResultSystemMessage(ApplyResult applyResult) {
        if (applyResult == null || applyResult.positions == null) {
            return getString(R.string.board_vote_result_no_sheriff);
        }
        return "";
    }

    /**
     * The JSON overload checks only whether the "positions" key exists. It returns "" when the key
     * is present and the no-sheriff text when it is absent.
     */
    public static String getApplyResultSystemMessage(JSONObject data) {
        if (data.has("positions")) {
            return "";
        }
        return getString(R.string.board_vote_result_no_sheriff);
    }

    /**
     * Parses into DeathInfo and delegates, so the JSON and model paths share one formatter.
     */
    public static String getDeathInfoSystemMessage(JSONObject data) {
        String json = data.toString();
        DeathInfo deathInfo = JsonUtils.getGson().fromJson(json, DeathInfo.class);
        return getDeathInfoSystemMessage(deathInfo);
    }

    /**
     * For a non-empty death_info list, writes one system_sunup_dead sentence that names every
     * killed seat. The simple labels are concatenated with no separator added here. An empty list
     * gives the no-death text, and a null deathInfo gives "". death_info itself must not be null,
     * because size() is called on it. getSystemBoardDeathInfoString repeats this logic for the
     * board.
     */
    public static String getDeathInfoSystemMessage(DeathInfo deathInfo) {
        StringBuilder target = new StringBuilder();
        if (deathInfo != null) {
            if (deathInfo.death_info.size() > 0) {
                StringBuilder killedStr = new StringBuilder();
                List<DeathInfo.DeathInfoItem> deathInfoItems = deathInfo.death_info;

                Iterator<DeathInfo.DeathInfoItem> iterator = deathInfoItems.iterator();
                while (iterator.hasNext()) {
                    DeathInfo.DeathInfoItem next = iterator.next();
                    int position = next.killed;
                    killedStr.append(getSimplePositionMessage(position + 1));
                }
                target.append(getString(R.string.system_sunup_dead, killedStr.toString()));

                // 获取每个猎人的死亡,追加猎人的信息
                StringBuilder hunterDeath = new StringBuilder();
                Iterator<DeathInfo.DeathInfoItem> iterator1 = deathInfoItems.iterator();
                while (iterator1.hasNext()) {
                    DeathInfo.DeathInfoItem next = iterator1.next();
                    // The isEmpty check comes first, so a null killed_role is skipped before
                    // equals is reached.
                    if (!TextUtils.isEmpty(next.killed_role) && next.killed_role.equals("hunter")) {
                        hunterDeath.append(getHunterSystemMessage(next.killed + 1));
                    }
                }
                if (!TextUtils.isEmpty(hunterDeath.toString())) {
                    target.append("," + hunterDeath.toString());
                }

            } else {
                target.append(getSunUpNoDeath());
            }
        }
        return target.toString();
    }

    /**
     * Formats the deaths caused when a player is taken away. For each non-null item, reason
     * "token_away" adds a killer-to-killed line. Then dead adds a death clause for killed, or, if
     * dead is false and real_dead is not -1, a death clause for the real_dead seat instead.
     * Finally, reason "linked" adds a new line announcing the lover's death. A null deathInfo or
     * list, or an empty list, returns "".
     */
    public static String getTakeAwayResultSystemMessage(DeathInfo deathInfo) {
        StringBuilder target = new StringBuilder();

        if (deathInfo != null && deathInfo.death_info != null && deathInfo.death_info.size() > 0) {
            List<DeathInfo.DeathInfoItem> entries = deathInfo.death_info;
            Iterator<DeathInfo.DeathInfoItem> iterator = entries.iterator();
            while (iterator.hasNext()) {
                DeathInfo.DeathInfoItem value = iterator.next();
                if (value == null) {
                    continue;
                }
                // reason must not be null, because equals is called on it directly. The take-away
                // line names killer first and killed second, both shifted to 1-based.
                if (value.reason.equals("token_away")) {
                    target.append(getHunterKillerMessage(value.killer + 1, value.killed + 1));
                }

                // Each death clause begins with a comma, whatever text comes before it.
                if (value.dead) {
                    target.append("," + getString(R.string.werewolf_member_dead, Integer.toString(value.killed + 1)));
                } else if (value.real_dead != -1) {
                    target.append("," + getString(R.string.werewolf_member_dead, Integer.toString(value.real_dead + 1)));
                }

                if (value.reason.equals("linked")) {
                    target.append("\n");
                    target.append(getString(R.string.system_vote_death_by_link, getSimplePositionMessage(value.killed + 1)));
                }

            }
        }
        return target.toString();
    }

    /**
     * Parses into DeathInfo and delegates to the model overload.
     */
    public static String getTakeAwayResultSystemMessage(JSONObject data) {
        String json = data.toString();
        DeathInfo info = JsonUtils.getGson().fromJson(json, DeathInfo.class);
        return getTakeAwayResultSystemMessage(info);
    }

    /**
     * Starts with the game_vote_result_p1 header and branches on type. "apply" is the sheriff
     * vote, "equal" is a tie, "death" lists who died and why, and "no_death" uses the all-quit
     * text. Any other type leaves only the header. info and its type must not be null. The JSON
     * overload repeats this branching, so changes must be made in both places.
     */
    public static String getVoteResultSystemMessage(VoteResultInfo info) {
        List<Integer> positions = info.positions;
        StringBuilder target = new StringBuilder();
        target.append(getString(R.string.game_vote_result_p1));
        if (info.type.equals("apply")) {
            // 平票
            if (info.need_pk) {
                target.append("\n");
                Iterator<Integer> iterator1 = positions.iterator();
                while (iterator1.hasNext()) {
                    Integer integer = iterator1.next();
                    target.append(getGameMemberPositionString(integer + 1) + " ");
                }
                target.append(getString(R.string.system_apply_pk_result));
            } else {
                // 无警长
                if (Utils.targetListIsNull(positions)) {
                    target.append("\n" + getString(R.string.system_apply_no_result));
                } else {
                    // 有警长
                    int singleSheriffPosition = positions.get(0) + 1;
                    target.append("\n" + getString(R.string.system_apply_vote_result, getSimplePositionMessage(singleSheriffPosition)));
                }
            }
        } else if (info.type.equals("equal")) {
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<Integer> iterator = positions.iterator();
            while (iterator.hasNext()) {
                Integer integer = iterator.next();
                stringBuilder.append(getSimplePositionMessage(integer + 1));
            }
            target.append("\n" + getString(R.string.system_vote_equal, stringBuilder.toString()));
        } else if (info.type.equals("death")) {
            List<DeathInfo.DeathInfoItem> deathInfoItems = info.death_info;

            Iterator<DeathInfo.DeathInfoItem> iterator = deathInfoItems.iterator();
            DeathInfo.DeathInfoItem next;
            while (iterator.hasNext()) {
                next = iterator.next();
                // TextUtils.equals lets a null reason simply fail to match. The "voted" check and
                // the "linked"/hunter check are separate if statements, so a voted hunter gets
                // both the voted line and the hunter hint. A linked hunter gets only the link
                // line.
                if (TextUtils.equals(next.reason, "voted")) {
                    target.append("\n");
                    target.append(getString(R.string.system_vote_death_by_voted, getSimplePositionMessage(next.killed + 1)));
                }
                if (TextUtils.equals(next.reason, "linked")) {
                    target.append("\n");
                    target.append(getString(R.string.system_vote_death_by_link, getSimplePositionMessage(next.killed + 1)));
                } else {
                    if (TextUtils.equals(next.killed_role, "hunter")) {
                        target.append("\n");
                        target.append(getHunterSystemMessage(next.killed + 1));
                    }
                }
            }
        } else if (info.type.equals("no_death")) {
            target.append("\n");
            target.append(getString(R.string.system_vote_all_quit));
        }
        return target.toString();
    }

    /**
     * The JSON overload also writes a per-target vote breakdown before the outcome. Each key is a
     * 0-based target seat and its value lists the voters. Key -1 collects voters that are
     * formatted with system_vote_quit instead of against a target. Example: {2:[0,1], -1:[3]}
     * gives one line with voters 1 and 2 against seat 3, and one quit line for seat 4. A null
     * vote_info skips the breakdown.
     */
    public static String getVoteResultSystemMessage(JSONObject data) {
        StringBuilder target = new StringBuilder();
        target.append(getString(R.string.game_vote_result_p1));

        String jsonStr = data.toString();

        VoteResultInfo info = JsonUtils.getGson().fromJson(jsonStr, VoteResultInfo.class);
        Map<Integer, List<Integer>> voteInfo = info.vote_info;
        List<Integer> positions = info.positions;
        if (voteInfo != null) {
            Set<Map.Entry<Integer, List<Integer>>> entries = voteInfo.entrySet();
            Iterator<Map.Entry<Integer, List<Integer>>> iterator = entries.iterator();
            Map.Entry<Integer, List<Integer>> entry;


            while (iterator.hasNext()) {
                entry = iterator.next();
                Integer key = entry.getKey();
                List<Integer> value = entry.getValue();
                // Integer is compared with the int literal -1, so the key is unboxed and compared
                // by value.
                if (key != -1) {
                    Integer postion = key + 1;
                    StringBuilder stringBuilder = new StringBuilder();
                    Iterator<Integer> iterator2 = value.iterator();
                    while (iterator2.hasNext()) {
                        Integer integer = iterator2.next();
                        stringBuilder.append(getSimplePositionMessage(integer + 1));
                    }
                    target.append("\n");
                    target.append(getString(R.string.system_vote_member, stringBuilder.toString(), getSimplePositionMessage(postion)));

                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    Iterator<Integer> iterator2 = value.iterator();
                    while (iterator2.hasNext()) {
                        Integer integer = iterator2.next();
                        stringBuilder.append(getSimplePositionMessage(integer + 1));
                    }
                    target.append("\n");
                    target.append(getString(R.string.system_vote_quit, stringBuilder.toString()));
                }
            }
        }

        // 如果是警长投票
        if (info.type.equals("apply")) {
            // 平票
            if (info.need_pk) {
                target.append("\n");
                Iterator<Integer> iterator1 = positions.iterator();
                while (iterator1.hasNext()) {
                    Integer integer = iterator1.next();
                    target.append(getGameMemberPositionString(integer + 1) + " ");
                }
                target.append(getString(R.string.system_apply_pk_result));
            } else {
                // 无警长
                if (Utils.targetListIsNull(positions)) {
                    target.append("\n" + getString(R.string.system_apply_no_result));
                } else {
                    // 有警长
                    int singleSheriffPosition = positions.get(0) + 1;
                    target.append("\n" + getString(R.string.system_apply_vote_result, getSimplePositionMessage(singleSheriffPosition)));
                }
            }
        } else if (info.type.equals("equal")) {
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<Integer> iterator = positions.iterator();
            while (iterator.hasNext()) {
                Integer integer = iterator.next();
                stringBuilder.append(getSimplePositionMessage(integer + 1));
            }
            target.append("\n" + getString(R.string.system_vote_equal, stringBuilder.toString()));
        } else if (info.type.equals("death")) {
            List<DeathInfo.DeathInfoItem> deathInfoItems = info.death_info;

            Iterator<DeathInfo.DeathInfoItem> iterator = deathInfoItems.iterator();
            DeathInfo.DeathInfoItem next;
            while (iterator.hasNext()) {
                next = iterator.next();
                // As in the model overload, a voted hunter gets both the voted line and the hunter
                // hint, while a linked death skips the hunter check.
                if (TextUtils.equals(next.reason, "voted")) {
                    target.append("\n");
                    target.append(getString(R.string.system_vote_death_by_voted, getSimplePositionMessage(next.killed + 1)));
                }
                if (TextUtils.equals(next.reason, "linked")) {
                    target.append("\n");
                    target.append(getString(R.string.system_vote_death_by_link, getSimplePositionMessage(next.killed + 1)));
                } else {
                    if (TextUtils.equals(next.killed_role, "hunter")) {
                        target.append("\n");
                        target.append(getHunterSystemMessage(next.killed + 1));
                    }
                }
            }
        } else if (info.type.equals("no_death")) {
            target.append("\n");
            target.append(getString(R.string.system_vote_all_quit));
        }
        return target.toString();
    }

    public static String getSunUpNoDeath() {
        return getString(R.string.system_sunup_no_dead);
    }

    /**
     * Each call replaces the stored Context, and every later lookup in this class uses the one set
     * last.
     */
    public static void setBindContext(Context bindContext) {
        MessageUtils.bindContext = bindContext;
    }

    /**
     * Hard-coded Chinese text that does not go through resources. seq is put into the text as
     * given.
     */
    public static String getPoisonMember(int seq) {
        return "本轮使用毒药毒死" + seq + "号玩家";
    }

    /**
     * Like getPoisonMember, this uses a fixed literal, and seq is put into the text unchanged.
     */
    public static String getSaveMemberString(int seq) {
        return "本轮使用灵药救了" + seq + "号玩家";
    }

    /**
     * Seer check text: the seat label plus the faction name that getManTypeString resolves from
     * manType. seq must already be 1-based.
     */
    public static String getCheckResultString(int seq, String manType) {
        return getString(R.string.system_check_result, getSimplePositionMessage(seq), getManTypeString(manType));
    }

    public static String getRoleIdentityDialogTitle() {
        return getString(R.string.game_check_myself_role);
    }

    public static String getBoardSunSetString() {
        return getString(R.string.game_waiting_other);
    }

    /**
     * Board version of the vote result. "death" puts all positions in one voted-death sentence and
     * then adds hunter hints. "equal" lists the tied seats. Any other type, null included because
     * TextUtils.equals is used, shows the all-quit text. On the death path positions and
     * death_info must not be null.
     */
    public static String getBoardVoteResult(VoteResultInfo info) {
        StringBuilder target = new StringBuilder();
        String type = info.type;
        List<Integer> positions = info.positions;
        if (TextUtils.equals(type, "death")) {
            StringBuilder builder = new StringBuilder();
            Iterator<Integer> iterator = positions.iterator();
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                builder.append(getSimplePositionMessage(next + 1));
            }
            target.append(getString(R.string.system_vote_death_by_voted, builder.toString()));
            appendDeathInfoMessage(target, info.death_info);
        } else if (TextUtils.equals(type, "equal")) {
            StringBuilder builder = new StringBuilder();
            Iterator<Integer> iterator = positions.iterator();
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                builder.append(getSimplePositionMessage(next + 1));
            }
            target.append(getString(R.string.system_vote_equal, builder.toString()));
        } else {
            target.append(getSystemBoardAllQuitVote());
        }

        return target.toString();
    }

    /**
     * Maps a faction group name to a string resource ID. Groups that
     * GameMessageFilter.isWerewolfType accepts map to badman, then "role_god" and "role_not_god"
     * map to their own strings, and any other name falls through to goodman.
     */
    public static int getManType(String groupName) {
        return GameMessageFilter.isWerewolfType(groupName) ? R.string.badman :
                TextUtils.equals(groupName, "role_god") ? R.string.werewolf_role_god :
                        TextUtils.equals(groupName, "role_not_god") ? R.string.werewolf_role_not_god : R.string.goodman;
    }

    /**
     * Every hunter hint gets its own leading comma, so the hints attach directly to the sentence
     * already in builder. getDeathInfoSystemMessage instead uses one comma before all hints. If no
     * hunter died, builder is left unchanged.
     */
    private static void appendDeathInfoMessage(StringBuilder builder, List<DeathInfo.DeathInfoItem> deathInfoItems) {
        //获取每个猎人的死亡
        StringBuilder hunterDeath = new StringBuilder();
        Iterator<DeathInfo.DeathInfoItem> iterator1 = deathInfoItems.iterator();
        while (iterator1.hasNext()) {
            DeathInfo.DeathInfoItem next = iterator1.next();
            if (!TextUtils.isEmpty(next.killed_role) && next.killed_role.equals("hunter")) {
                hunterDeath.append("," + getHunterSystemMessage(next.killed + 1));
            }
        }
        if (!TextUtils.isEmpty(hunterDeath.toString())) {
            builder.append(hunterDeath.toString());
        }
    }

    /**
     * Only the exact stage "sunset" picks the sunset text, and anything else, "sunup" included,
     * gives the sunup text. stage must not be null.
     */
    public static String getSystemBoardSunStateString(int day, String stage) {
        if (stage.equals("sunset")) {
            return bindContext.getString(R.string.board_game_sunset, Integer.toString(day));
        }
        return bindContext.getString(R.string.board_game_sunup, Integer.toString(day));
    }

    public static String getSystemBoardApplyString() {
        return bindContext.getString(R.string.board_apply);
    }

    /**
     * The start of the game is shown as the sunup of day 1 by reusing the sun-state string.
     */
    public static String getSystemBoardGameStartString() {
        return MessageUtils.getSystemBoardSunStateString(1, "sunup");
    }

    public static String getSystemBoardAssignedRoleString() {
        return bindContext.getString(R.string.board_assigned_role);
    }

    public static String getSystemBoardLinkString() {
        return MessageUtils.getString(R.string.board_link);
    }

    public static String getSystemBoardLinkResultString() {
        return bindContext.getString(R.string.board_link_result);
    }

    /**
     * isDead chooses the dead-speaker wording. seq is printed as given, with no shift.
     */
    public static String getSystemBoardSpeechString(int seq, boolean isDead) {
        if (isDead) {
            return bindContext.getString(R.string.board_speech_death, Integer.toString(seq));
        }
        return bindContext.getString(R.string.board_speech, Integer.toString(seq));
    }


    public static String getSystemBoardVoteString() {
        return bindContext.getString(R.string.board_vote);
    }

    public static String getSystemBoardApplyResultNoSheriffString() {
        return bindContext.getString(R.string.board_vote_result_no_sheriff);
    }

    /**
     * Same two passes as getDeathInfoSystemMessage. The only difference is that an empty death
     * list shows board_save_night instead of the chat's no-death text, so changes to one should be
     * mirrored in the other.
     */
    public static String getSystemBoardDeathInfoString(DeathInfo deathInfo) {
        StringBuilder target = new StringBuilder();
        if (deathInfo != null) {
            if (deathInfo.death_info.size() > 0) {
                StringBuilder killedStr = new StringBuilder();
                List<DeathInfo.DeathInfoItem> deathInfoItems = deathInfo.death_info;

                Iterator<DeathInfo.DeathInfoItem> iterator = deathInfoItems.iterator();
                while (iterator.hasNext()) {
                    DeathInfo.DeathInfoItem next = iterator.next();
                    int position = next.killed;
                    killedStr.append(getSimplePositionMessage(position + 1));
                }
                target.append(getString(R.string.system_sunup_dead, killedStr.toString()));

                // 获取每个猎人的死亡
                StringBuilder hunterDeath = new StringBuilder();
                Iterator<DeathInfo.DeathInfoItem> iterator1 = deathInfoItems.iterator();
                while (iterator1.hasNext()) {
                    DeathInfo.DeathInfoItem next = iterator1.next();
                    if (!TextUtils.isEmpty(next.killed_role) && next.killed_role.equals("hunter")) {
                        hunterDeath.append(getHunterSystemMessage(next.killed + 1));
                    }
                }
                if (!TextUtils.isEmpty(hunterDeath.toString())) {
                    target.append("," + hunterDeath.toString());
                }
            } else {
                target.append(MessageUtils.getSystemBoardSaveNightString());
            }
        }
        return target.toString();
    }

    public static String getSystemBoardSaveNightString() {
        return bindContext.getString(R.string.board_save_night);
    }



    public static String getSystemBoardTakeAwayString() {
        return MessageUtils.getString(R.string.board_take_away);
    }

    public static String getSystemBoardHandOverMessage() {
        return MessageUtils.getString(R.string.board_hand_over);
    }

    public static String getSystemBoardApplyResultString() {
        return MessageUtils.getString(R.string.board_apply_result);
    }

    /**
     * position is used as given, with no +1, unlike the vote formatters, which shift 0-based seats
     * themselves.
     */
    public static String getSystemBoardVoteSheriffString(int position) {
        return getString(R.string.system_apply_vote_result, getSimplePositionMessage(position));
    }

    public static String getSystemBoardAllQuitVote() {
        return getString(R.string.board_all_quit);
    }

    /**
     * Writes the game_over_p1 header and then the winning side for the three known win_type
     * values; any other value adds no side text. For each team key in roles, it adds a new line
     * with the team name and a colon. Under that come rows of bracketed seat, full role name and
     * end status. win_type and roles must not be null.
     */
    public static String getGameOverSystemMessage(GameOverResult info) {
        // 游戏结束，xx阵营胜利
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.game_over_p1));
        if (info.win_type.equals("people")) {
            builder.append(getString(R.string.game_people_win));
        } else if (info.win_type.equals("werewolf")) {
            builder.append(getString(R.string.game_wolf_win));
        } else if (info.win_type.equals("third_party")) {
            builder.append(getString(R.string.game_third_win));
        }

        Map<String, List<GameOverResult.GameOverResultRoleItem>> roles = info.roles;
        Set<Map.Entry<String, List<GameOverResult.GameOverResultRoleItem>>> entries = roles.entrySet();
        Iterator<Map.Entry<String, List<GameOverResult.GameOverResultRoleItem>>> iterator = entries.iterator();
        Map.Entry<String, List<GameOverResult.GameOverResultRoleItem>> next;
        while (iterator.hasNext()) {
            next = iterator.next();
            String key = next.getKey();
            List<GameOverResult.GameOverResultRoleItem> value = next.getValue();

            builder.append("\n" + getTeamName(key) + ":");
            Iterator<GameOverResult.GameOverResultRoleItem> iterator1 = value.iterator();
            GameOverResult.GameOverResultRoleItem next1;
            while (iterator1.hasNext()) {
                next1 = iterator1.next();
                String roleName = getRole(next1.role);
                // getRole returns null for an unknown role, and TextUtils.isEmpty treats null as
                // empty, so unknown roles leave no row. A known role is looked up a second time
                // when its row is appended.
                if (!TextUtils.isEmpty(roleName)) {
                    builder.append("\n");
                    builder.append(getVoteMemberString(next1.position + 1) + " ");
                    builder.append(getRole(next1.role) + " ");
                    builder.append(getOverReason(next1.status));
                }
            }
        }
        return builder.toString();
    }

    /**
     * Team key to display name. Only "people", "werewolf" and "third_party" are mapped, and any
     * other key returns null.
     */
    public static String getTeamName(String key) {
        if (key.equals("people")) {
            return getString(R.string.game_people_group);
        } else if (key.equals("werewolf")) {
            return getString(R.string.game_wolf_group);
        } else if (key.equals("third_party")) {
            return getString(R.string.game_third_group);
        }
        return null;
    }

    /**
     * Role key to drawable ID. An unknown key returns -1, which is not a resource ID, so callers
     * must check for it before loading an image. Only the ten listed keys are mapped.
     */
    public static int getRoleImage(String key) {
        if (key.equals("seer")) {
            return R.drawable.role_seek;
        } else if (key.equals("werewolf")) {
            return R.drawable.role_wolf;
        } else if (key.equals("hunter")) {
            return R.drawable.role_hunter;
        } else if (key.equals("witch")) {
            return R.drawable.role_witch;
        } else if (key.equals("people")) {
            return R.drawable.role_people;
        } else if (key.equals("cupid")) {
            return R.drawable.role_cupid;
        } else if (key.equals("guard")) {
            return R.drawable.role_guard;
        } else if (key.equals("werewolf_king")) {
            return R.drawable.role_wolf_king;
        } else if (key.equals("demon")) {
            return R.drawable.role_demo;
        } else if (key.equals("magician")) {
            return R.drawable.role_magican;
        }

        return -1;
    }

    /**
     * Full role names for the same ten keys as getRoleImage. An unknown key returns null, not the
     * "" that getRoleForBoard returns.
     */
    public static String getRole(String key) {
        if (key.equals("seer")) {
            return getString(R.string.role_seer);
        } else if (key.equals("werewolf")) {
            return getString(R.string.role_wolf);
        } else if (key.equals("hunter")) {
            return getString(R.string.role_hunter);
        } else if (key.equals("witch")) {
            return getString(R.string.role_witch);
        } else if (key.equals("people")) {
            return getString(R.string.role_people);
        } else if (key.equals("cupid")) {
            return getString(R.string.role_cupid);
        } else if (key.equals("guard")) {
            return getString(R.string.role_guard);
        } else if (key.equals("werewolf_king")) {
            return getString(R.string.role_werewolf_king);
        } else if (key.equals("demon")) {
            return getString(R.string.werewolf_role_demon);
        } else if (key.equals("magician")) {
            return getString(R.string.werewolf_role_magician);
        }
        return null;
    }

    /**
     * Final status key to display text. Nine statuses are mapped and any other key returns null.
     */
    public static String getOverReason(String key) {
        if (key.equals("alive")) {
            return getString(R.string.role_status_live);
        } else if (key.equals("killed")) {
            return getString(R.string.role_status_kiled);
        } else if (key.equals("poisoned")) {
            return getString(R.string.role_status_posion);
        } else if (key.equals("voted")) {
            return getString(R.string.role_status_voted);
        } else if (key.equals("linked")) {
            return getString(R.string.role_status_linked);
        } else if (key.equals("token_away")) {
            return getString(R.string.role_status_tokenaway);
        } else if (key.equals("leaved")) {
            return getString(R.string.role_status_leave);
        } else if (key.equals("boom")) {
            return getString(R.string.role_status_boom);
        } else if (key.equals("boom_away")) {
            return getString(R.string.role_status_boom_away);
        }

        return null;
    }

    /**
     * Two steps: getManType chooses the resource ID, and it is then resolved through the bound
     * Context.
     */
    public static String getManTypeString(String type) {
        return bindContext.getString(getManType(type));
    }

    public static String getWolfKillMessage(int seq) {
        return getString(R.string.system_wolf_kill_result, Integer.toString(seq));
    }

    /**
     * seq must already be 1-based. getDeathInfoSystemMessage and the vote formatters add one
     * before calling.
     */
    public static String getHunterSystemMessage(int seq) {
        return getString(R.string.system_hunter_hint, getSimplePositionMessage(seq));
    }

    /**
     * Argument order matters: the shooter's label comes first and the target's second, matching
     * the resource's format arguments.
     */
    public static String getHunterKillerMessage(int killer, int killed) {
        return getString(R.string.system_hunter_kill, getSimplePositionMessage(killer), getSimplePositionMessage(killed));
    }

    /**
     * isInRoom false means the player left during a game and is named by seat label. true means
     * they left the room and are named by name.
     */
    public static String getLeavingMessage(String name, int position, boolean isInRoom) {
        StringBuilder builder = new StringBuilder();
        if (!isInRoom) {
            builder.append(getGameMemberPositionString(position));
            builder.append(getString(R.string.game_gaming_leave));
        } else {
            builder.append(name);
            builder.append(getString(R.string.game_leave_room));
        }
        return builder.toString();
    }

    /**
     * The outgoing sheriff's seat label comes first and the incoming one's second.
     */
    public static String getSheriffTurnResult(int oldSherrif, int newSheriff) {
        return getString(R.string.sheriff_associate_text, getSimplePositionMessage(oldSherrif), getSimplePositionMessage(newSheriff));
    }

    public static String getSheriffResultString(int postion) {
        return getString(R.string.system_hand_over_result_sheriff, getSimplePositionMessage(postion));
    }

    public static String getHandoverResultNoSheriffSystemMessage() {
        return getString(R.string.system_hand_over_result_no_sheriff);
    }

    public static String getGiveUpPositionString(int position) {
        return getString(R.string.give_up_apply_string, getSimplePositionMessage(position));
    }

    /**
     * Central lookup used by almost every method here. It needs setBindContext to have run,
     * because bindContext is dereferenced directly.
     */
    public static String getString(int resId) {
        return bindContext.getString(resId);
    }

    /**
     * The varargs are passed to Context.getString(int, Object...), which fills the format
     * placeholders in order. That is why the numbers are converted to strings before being passed.
     */
    public static String getString(int resId, Object... args) {
        return bindContext.getString(resId, args);
    }

    /**
     * The standard localized seat label. Callers pass 1-based seats, adding one to the server's
     * 0-based values first.
     */
    public static String getSimplePositionMessage(int postion) {
        return getString(R.string.system_position, Integer.toString(postion));
    }

    public static String getKickOutMessage(String name) {
        return getString(R.string.system_kick_out, name);
    }

    /**
     * newRoomOwner is compared directly with the local player's position, with no shift, so both
     * must use the same seat base. A match gives the "you are the owner" text, and otherwise the
     * new owner's number is shown.
     */
    public static String updateRoomOwner(WereWolfGameContext gameContext, int newRoomOwner) {
        return gameContext.getPersonalPosition() == newRoomOwner ?
                getString(R.string.update_room_owner_yourself) :
                getString(R.string.update_room_owner, Integer.toString(newRoomOwner));
    }

    /**
     * Same check as the overload above, but the local seat comes from PersonalDataHolder.
     */
    public static String updateRoomOwner(int newRoomOwner) {
        return PersonalDataHolder.getInstance().getSelfPosition() == newRoomOwner ?
                getString(R.string.update_room_owner_yourself) :
                getString(R.string.update_room_owner, Integer.toString(newRoomOwner));
    }

    /**
     * A null, empty or "0" level means no limit. Any other string goes into the level resource
     * unchanged, without being parsed as a number.
     */
    public static String getLevelLimit(String joinLevel) {
        if (TextUtils.isEmpty(joinLevel)) {
            return getString(R.string.no_level_limit);
        } else if (TextUtils.equals(joinLevel, "0")) {
            return getString(R.string.no_level_limit);
        }
        return getString(R.string.level, joinLevel);
    }

    /**
     * Short role names for a member's card. Unlike getRoleForBoard, cupid and werewolf_king use
     * their own short resources, and an unknown role returns null.
     */
    public static String getRealRoleForMember(String role) {
        if (role.equals("seer")) {
            return getString(R.string.role_seer_simple);
        } else if (role.equals("werewolf")) {
            return getString(R.string.role_wolf_simple);
        } else if (role.equals("hunter")) {
            return getString(R.string.role_hunter_simple);
        } else if (role.equals("witch")) {
            return getString(R.string.role_witch_simple);
        } else if (role.equals("people")) {
            return getString(R.string.role_people_simple);
        } else if (role.equals("cupid")) {
            return getString(R.string.role_cupid_simple);
        } else if (role.equals("guard")) {
            return getString(R.string.role_guard_simple);
        } else if (role.equals("werewolf_king")) {
            return getString(R.string.short_werewolf_king);
        } else if (role.equals("magician")) {
            return getString(R.string.werewolf_role_magician_short);
        } else if (role.equals("demon")) {
            return getString(R.string.werewolf_role_demon_short);
        }

        return null;
    }

    public static String getLevelString(int level) {
        return getString(R.string.dialog_user_detail_user_level, Integer.toString(level));
    }

    /**
     * Expects "state:time", split on ':'. The first part is parsed as an int state and the second
     * as epoch milliseconds; extra parts are ignored. A nonzero state marks the model online. A
     * null or empty message returns null. A bad number or a missing second part throws inside the
     * try, so the stack trace is printed and null is returned.
     */
    public static OnlineModel GetOnlineMessage(String message) {
        OnlineModel model = null;
        if (!TextUtils.isEmpty(message)) {
            String[] result = message.split(":");
            try {
                int work = Integer.parseInt(result[0]);
                long time = Long.parseLong(result[1]);
                OnlineModel onlineModel = new OnlineModel();
                if (work != 0) {
                    onlineModel.isOnline = true; //在线
                }
                onlineModel.state = getOnlineMessage(work, time);
                model = onlineModel;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return model;
    }

    /**
     * A nonzero state always shows online. Otherwise elapsed = now - time. A negative value,
     * meaning a future timestamp, shows online. At least three days, two days or one day gives
     * that bucket. From one hour up to a day shows whole hours, rounded down: 19,800,000 ms /
     * 3,600,000 = 5. Under an hour shows the "just now" text.
     */
    private static String getOnlineMessage(int state, long time) {
        String onlineMessage = "";
        if (state != 0) {
            return getString(R.string.string_online);
        } else {
            long middle = System.currentTimeMillis() - time;
            if (middle < 0) {
                onlineMessage = getString(R.string.string_online);
            } else if (middle >= THREE_DAYS) {
                onlineMessage = getString(R.string.string_online_3_days);
            } else if (middle < THREE_DAYS && middle >= TWO_DAYS) {
                onlineMessage = getString(R.string.string_online_2_days);
            } else if (middle < TWO_DAYS && middle >= ONE_DAY_TIME) {
                onlineMessage = getString(R.string.string_online_1_days);
            } else if (middle < ONE_DAY_TIME && middle >= HOUR) {
                // The cast to int is bounded because this branch only runs for elapsed times under
                // a day, giving 1 to 23 hours.
                onlineMessage = getString(R.string.string_online_hours, Integer.toString((int) (middle / HOUR)));
            } else {
                onlineMessage = getString(R.string.string_online_just);
            }
        }
        return onlineMessage;
    }
}
