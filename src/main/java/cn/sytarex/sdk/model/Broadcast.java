/*
 * Message model with fixed action and type defaults, a connector id and a nested message holder.
 */
package cn.sytarex.sdk.model;

import cn.sytarex.connect.model.BaseModel;

public class Broadcast extends BaseModel {
    String action = "message";
    String type = "tip";
    public String connectorId;
    Data data;

    /**
     * Builds a new holder each time, so only the latest message is kept.
     */
    public void setMessage(String message){
        data = new Data();
        data.message = message;
    }

    /**
     * Returns null until setMessage has been called.
     */
    public String getMessage(){
        return data != null? data.message : null;
    }

    class Data {
        String message;
    }
}
