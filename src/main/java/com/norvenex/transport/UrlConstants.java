package com.norvenex.transport;

/**
 * Paths of the backend's pages that are shared as links; they follow ApiPaths.getBaseUrl().
 */
public class UrlConstants {

    /** Invitation into a voice room: formatted with the room id, then the password. */
    public static final String VOICE_INVITE_PATH = "/share_audio/?roomid=%s&type=audio&password=%s";
}
