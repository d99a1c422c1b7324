/*
 * Response wrapper listing servers: a media server address, a relay server list, live and server
 * types, a message server and a standby relay.
 */
package cn.sytarex.sdk.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class GetAudioServerResult extends ResponseResult implements Serializable {
    public TurnServerList data;

    public class TurnServerList implements Serializable {
        public int type;
        public String mediaserver;
       public ArrayList<AudioServerInfo> turnservers;

        public String live_type; // 为 rtmp 表示是百度直播模式
       public String server_type;
       public MsgServerInfo msg_server;
       public AudioServerInfo standby_relay;

       /**
        * TextUtils.equals is null-safe and case-sensitive, so this is true only when live_type is
        * exactly rtmp; null or RTMP give false.
        */
       public boolean isBaiduRtmp(){
           return TextUtils.equals(live_type, "rtmp");
       }
    }
}
