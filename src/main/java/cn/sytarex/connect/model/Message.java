/*
 * A generic message with an action, a type and a nested Data payload; Data may hold a UserInfo
 * describing one participant. Mute and video flags exist at two levels: isMute and isVideo read
 * the top-level fields, while Data.getMute and Data.getVideo read the nested ones. Callers must
 * therefore read whichever level the received message actually fills.
 */
package cn.sytarex.connect.model;

public class Message extends BaseModel {
    private String action;
    private String type;
    private Data data;
    private boolean mute;
    private boolean video;

    public Data getData() {
        if (data == null) {
            return null;
        }
        return data;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isVideo() {
        return video;
    }

    public class UserInfo {
        String client_id;
        String uuid;
        String id;
        String role;
        String name;
        String head_image;
        boolean mute;
        boolean videoActivate;
        boolean is_pad_user;

        public String getName() {
            return name;
        }

        public String getUuid() {
            return uuid;
        }

        /**
         * Returns the is_pad_user flag, so the result is only true or false, not a type code.
         */
        public boolean getUserType() {
            return is_pad_user;
        }

        public String getClientID() {
            return client_id;
        }

    }

    public class Data {
        boolean mute;
        boolean video;
        String uuid;
        UserInfo userInfo;
        int userCount;
        boolean accept;

        public String getUuid() {
            return uuid;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public boolean getMute() {
            return mute;
        }

        public boolean getVideo() {
            return video;
        }

        /**
         * This is the only setter on Data; every other field here is read-only.
         */
        public void setAccept(boolean accept) {
            this.accept = accept;
        }

        public int getUserCount() {
            return userCount;
        }
    }

}
