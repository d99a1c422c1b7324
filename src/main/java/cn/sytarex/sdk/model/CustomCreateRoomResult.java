package cn.sytarex.sdk.model;

public class CustomCreateRoomResult extends ResponseResult {
    public CustomCreateRoomResultDetail data;

    /**
     * Inner class, so it needs an enclosing CustomCreateRoomResult to be constructed.
     */
    public class CustomCreateRoomResultDetail {
        public String id;
        public String name;
        public String category;
    }

}
