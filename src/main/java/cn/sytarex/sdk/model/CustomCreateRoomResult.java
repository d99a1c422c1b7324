/*
 * Response wrapper whose payload gives the created room's id, name and category.
 */
package cn.sytarex.sdk.model;

import java.io.Serializable;

public class CustomCreateRoomResult extends ResponseResult implements Serializable {
    public CustomCreateRoomResultDetail data;

    /**
     * Non-static inner class; direct construction needs an enclosing instance.
     */
    public class CustomCreateRoomResultDetail implements Serializable {
        public String id;
        public String name;
        public String category;
    }

}
