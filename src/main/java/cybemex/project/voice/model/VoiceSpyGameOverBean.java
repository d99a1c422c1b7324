package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;
import java.util.List;

public class VoiceSpyGameOverBean implements KeepAttr, Serializable {
    public String win_type;

    public Roles roles;//角色

    public List<Integer> winners;//胜利名单

    public Experience experience;//经验

    public VoiceWords words;//词

    /**
     * Roles and Experience are Serializable, so a bean with either field set can be
     * written with Java serialization.
     */
    public static class Roles implements Serializable {
        public List<RoleInfo> people;       //平民人员
        public List<RoleInfo> undercover;   //卧底人员
    }

    /**
     * RoleInfo is Serializable, as is its Roles holder.
     */
    public static class RoleInfo implements Serializable {
        public String detail;//角色
        public int position;//位置
        public String role;
        public String status;
    }

    public static class Experience implements Serializable {
        public int espace;
        public int lose;
        public int win;
    }
}
