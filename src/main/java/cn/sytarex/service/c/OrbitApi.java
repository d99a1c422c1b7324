/*
 * Declares the requests a caller can queue with the service. Each request method returns an int
 * id, and the outcome comes back through the ResultCallback where one is taken. cancelMessage
 * takes one of those ids, clearSession drops the stored login, and the trailing constants name
 * broadcast actions and one extra key.
 */
package cn.sytarex.service.c;

import cn.sytarex.sdk.model.ContactInfo;
import cn.sytarex.service.ResultCallback;

import java.util.ArrayList;

public interface OrbitApi {

    int fetchStandbyRelay(ResultCallback callback);

    int createConference(String category, String type, ResultCallback callback);

    int fetchAudioServer(String roomName, ResultCallback callback);

    int createConferenceDetailed(String title, String descriptionString, String category, String type, String from, long duration, String password, ArrayList<String> list, ArrayList<ContactInfo> friendsanddepts, String speaker, boolean isLookback, String imageName, ResultCallback callback);

    int requestDefaultAppToken(ResultCallback ResultCallback);

    /**
     * In OrbitService this returns true only when the request was still waiting in the queue and
     * is removed.
     */
    boolean cancelMessage(int id);

    void clearSession();

    int pushMessage(String accessToken, ArrayList<String> peerIds, String peerTag, String payload, String ppush);

    int connectMediaServer(ResultCallback callback);

    int registerPeer(String peerId, String typeValue, ResultCallback callback);

    int requestRegisterCode(String target, ResultCallback callback);

    int unregisterPeer(String peerId, String typeValue, ResultCallback callback);

    int fetchCustomAudioServer(String roomName, ResultCallback callback);

    int createCustomConference(String ownerId, String password, ResultCallback callback);

    /**
     * OrbitService broadcasts ACTION_NEED_LOGIN when a tourist-mode request fails on an expired
     * authorization; interface fields are implicitly public, static and final.
     */
    public final static String ACTION_CONFERENCE_UPDATED = "cn.cybemex.ACTION_CONFERENCE_UPDATED";
    public final static String UPDATED_COUNT_KEY = "updated_count";
    public final static String ACTION_NEED_LOGIN = "cn.cybemex.ACTION_NEED_LOGIN";
    public final static String ACTION_FILE_UPDATED = "cn.cybemex.ACTION_FILE_UPDATED";
    public final static String ACTION_FILE_FINISH = "cn.cybemex.ACTION_FILE_FINISH";

}
