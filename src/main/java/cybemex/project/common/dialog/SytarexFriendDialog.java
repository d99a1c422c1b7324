package cybemex.project.common.dialog;

import android.text.TextUtils;

/**
 * The friend list the user picks friends from to invite them into a room. Holds, for now, the
 * friend entries of the list as the backend sends them (/friend/list, /block/list/all).
 */
public class SytarexFriendDialog {

    /** A friend entry; two entries are equal when their ids are. */
    public static class FriendItem {
        public String id;
        public String name;
        public String image;
        public int sex;
        public int game_status;
        public String room_id;
        public FriendItemGame game;
        public boolean hasCheck = false;
        public long created_at;
        /** "state:detail", e.g. "2:abc"; see turnToGameStatus. */
        public String status;

        @Override
        public boolean equals(Object o) {
            return o instanceof FriendItem && TextUtils.equals(id, ((FriendItem) o).id);
        }

        @Override
        public int hashCode() {
            return id == null ? 0 : id.hashCode();
        }

        /**
         * The number before ':' in a status of exactly two parts; 1 otherwise (empty, one part,
         * or not a number).
         */
        public int turnToGameStatus() {
            int result = 1;
            if (!TextUtils.isEmpty(status)) {
                String[] array = status.split(":");
                try {
                    if (array.length == 2) {
                        result = Integer.parseInt(array[0]);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }

    public static class FriendItemGame {
        public int win;
        public int lose;
        public int level;
        public int experience;
    }
}
