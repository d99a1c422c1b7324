/*
 * Groups small static holder classes that carry values between game components: each is filled
 * through its constructor and read through getters, and only EventToggleData and TypedValue3 have
 * setters. Several classes have no members at all, so only their type tells them apart. None of
 * the constructors checks its arguments, so nulls and any int values are stored as given.
 */
package cybemex.project.game.data;

import org.json.JSONObject;

public class GameModels {

    public static class EmptyModel {
    }

    public static class StringHolder {
        /**
         * Public field, so callers can read or overwrite the message directly as well as through
         * getMessage.
         */
        public String mMessage;

        public StringHolder(String message) {
            mMessage = message;
        }

        public String getMessage() {
            return mMessage;
        }
    }

    /**
     * Result bundle of a success flag, a message and a JSON result, all fixed at construction;
     * getResult returns the same JSONObject reference, so changes made through it show up in later
     * calls.
     */
    public static class PayloadData {
        private boolean success;
        private String message;
        private JSONObject result;

        public PayloadData(boolean success, String message, JSONObject result) {
            this.success = success;
            this.message = message;
            this.result = result;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }

        public JSONObject getResult() {
            return result;
        }
    }

    public static class JsonHolder {
        private JSONObject jsonObject;

        public JsonHolder(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }
    }

    public static class IndexHolder {
        /**
         * The -1 initializer is always replaced by the constructor argument, so an instance holds
         * -1 only when -1 is passed in.
         */
        private int index = -1;

        public IndexHolder(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public static class EmptyPayload {
    }

    public static class EmptyKeyValue {

    }

    public static class TypedValue2 {
        private int value;
        private String werewolf;

        public TypedValue2(int value, String werewolf) {
            this.value = value;
            this.werewolf = werewolf;
        }

        public String getWerewolf() {
            return werewolf;
        }

        public int getValue() {
            return value;
        }
    }

    public static class CountHolder {
        private int count;

        public CountHolder(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }


    public static class PairData {
        /**
         * Same pattern: the -1 default is overwritten in the only constructor, so getX returns
         * exactly the x given.
         */
        private int mNum_of_player_x = -1;
        private int mNum_of_player_y;

        public PairData(int x, int y) {
            mNum_of_player_x = x;
            mNum_of_player_y = y;
        }

        public int getX() {
            return mNum_of_player_x;
        }

        public int getY() {
            return mNum_of_player_y;
        }
    }

    public static class EmptyServerMessage {
    }

    public static class EmptyKeyResult {
    }

    public static class EventToggleData {
        /**
         * The false default is overwritten by the constructor; both fields can change afterwards
         * through the setters.
         */
        private boolean isOpen = false;
        private int mCurrentViewId;

        public EventToggleData(boolean addEventIsOpen, int mCurrentEventViewId) {
            this.isOpen = addEventIsOpen;
            this.mCurrentViewId = mCurrentEventViewId;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }

        public int getmCurrentViewId() {
            return mCurrentViewId;
        }

        public void setmCurrentViewId(int mCurrentViewId) {
            this.mCurrentViewId = mCurrentViewId;
        }
    }

    public static class TypedValue {
        private int value;

        public TypedValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class TypedValue3 {
        /**
         * extra is not set by the constructor, so getExtra returns null until setExtra is called.
         */
        private String extra;
        private int value;
        private String name;
        private String werewolf;

        public TypedValue3(int value, String name, String werewolf) {
            this.value = value;
            this.name = name;
            this.werewolf = werewolf;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public String getWerewolf() {
            return werewolf;
        }
    }
}
