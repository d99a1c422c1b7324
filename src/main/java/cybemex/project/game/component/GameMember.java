/*
 * Outer Serializable class whose only content is a nested record holding one member's position,
 * avatar URL, user id, name, role, status and sex.
 */
package cybemex.project.game.component;

import java.io.Serializable;

public class GameMember implements Serializable {

    public static class MemberRecord {

        public int position;

        public String avatarUrl;

        public String userId;

        public String userName;

        public String role;

        public int status;

        public int sex;
    }
}
