/*
 * Holds a room's game settings: type, user and level bounds, an experience map, game switches such
 * as sheriff, bombs and night speech, undercover options, and export request details.
 */
package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import cybemex.project.common.model.EnterRoomResult;

public class VoiceRoomConfigBean implements KeepAttr, Serializable {
    public String type;
    public int max_user;
    public int min_user;
    public int lock_start;
    public boolean has_sheriff;
    public boolean kill_all;
    //自由配置
    public int max_level;
    public int min_level;
    public int level;
    public Map<String, Integer> experience;
    /**
     * 配置导出请求结构 and level_limitations
     * {@link cybemex.project.common.model.EnterRoomResult.ExportConfig}
     */
    public EnterRoomResult.ExportConfig export_request;
    public List<Integer> level_limitations;
    /**
     * 能否放炸弹 can boom
     */
    public boolean can_boom;
    /**
     * 能否砍人 can cut someone
     */
    public boolean can_cut_speaker;
    /**
     * 死亡后是否显示职业
     */
    public boolean show_role_if_dead;
    public UnderCoverConfig undercover;
    public boolean night_speak = false;

    public int active_count;
    /**
     * can_save_self is an int, not a boolean like the other switches.
     */
    public int can_save_self;

    /**
     * Serializable as well as KeepAttr, so the parent bean, itself Serializable, can still be
     * written with Java serialization when undercover is set.
     */
    public static class UnderCoverConfig implements KeepAttr, Serializable {
        public boolean has_ghost;
        public boolean more_undercover;
        public boolean can_guess;
        public boolean configed;
        public boolean configing;
    }

    public static class ExportConfig implements KeepAttr, Serializable {
        public int level;
        /**
         * cost uses EnterRoomResult.ExportCostConfig rather than the nested ExportCostConfig
         * declared in this class.
         */
        public EnterRoomResult.ExportCostConfig cost;
    }

    public static class ExportCostConfig implements KeepAttr, Serializable {
        public String type;
        public int value;
    }
}
