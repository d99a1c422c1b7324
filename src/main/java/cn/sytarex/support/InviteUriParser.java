/*
 * Recognises incoming Android URIs by scheme and host and pulls invite or meeting parameters out
 * of their query strings. Each public reader first runs the URI through isSupportedUri and returns
 * null when that check fails, so callers must treat null as an unrecognised link. The host and
 * scheme lists are filled once by the static initializer, but they are public mutable lists, so
 * anything added to them at run time widens what isSupportedUri accepts.
 */
package cn.sytarex.support;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class InviteUriParser {
    public static final String MEETING_TYPE = "meeting";
    public static final String OFFLINE_TYPE = "offline";
    public static final String JOIN_TYPE = "join";

    private static final String ACTION_PARAM = "action";
    private static final String INVITE_CODE_PARAM = "sytarex_code";
    private static final String ID_PARAM = "id";
    private static final String PASSWORD_PARAM = "password";

    /**
     * Hosts and schemes are compared after lower-casing, so entries in both lists must be written
     * in lower case to ever match.
     */
    public static final ArrayList<String> TRUSTED_HOSTS = new ArrayList<String>();
    public static final ArrayList<String> TRUSTED_SCHEMES = new ArrayList<String>();

    static {
        TRUSTED_HOSTS.add("www.meetspace.example");
        TRUSTED_HOSTS.add("www.meetspace-intl.example");
        TRUSTED_HOSTS.add("meetspace.example");
        TRUSTED_HOSTS.add("meetspace-intl.example");
        TRUSTED_HOSTS.add("dev.meetspace-intl.example");
        TRUSTED_HOSTS.add("dev.meetspace.example");
        TRUSTED_HOSTS.add("edu.talkroom.example");

        TRUSTED_HOSTS.add("werewolf.meetspace-intl.example");

        TRUSTED_SCHEMES.add("http");
        TRUSTED_SCHEMES.add("https");
        TRUSTED_SCHEMES.add("meetspace");
        TRUSTED_SCHEMES.add("talkroom");
        TRUSTED_SCHEMES.add("brightlab");
    }

    public static class ParsedUri {
        public String action;
        public String inviteCode;
        public String meetingId;
        public String password;
    }

    public static boolean isSupportedUri(final Uri data) {
        boolean out = false;

        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
            if (!TextUtils.isEmpty(scheme)) {
                scheme = scheme.toLowerCase();
            }
            if (!TextUtils.isEmpty(host)) {
                host = host.toLowerCase();
            }

            TRUSTED_HOSTS.contains(host);
            TRUSTED_SCHEMES.contains(scheme);
            if (TextUtils.equals("talkroom", scheme)) {
                out = true;
            } else if (TRUSTED_HOSTS.contains(host) && TRUSTED_SCHEMES.contains(scheme)) {
                out = true;
            }
        }

        return out;
    }

    public static String getAction(final Uri data) {
        String out = null;

        if (isSupportedUri(data)) {
            out = data.getQueryParameter(ACTION_PARAM);
        }

        return out;
    }

    /**
     * Fills only action and inviteCode, leaving meetingId and password null. A query parameter
     * that is absent comes back as null from getQueryParameter.
     */
    public static ParsedUri parseInviteUri(final Uri data) {
        ParsedUri out = null;

        if (isSupportedUri(data)) {
            out = new ParsedUri();
            out.action = data.getQueryParameter(ACTION_PARAM);
            out.inviteCode = data.getQueryParameter(INVITE_CODE_PARAM);
            // Without a code parameter, the last path segment is used as the code.
            if (TextUtils.isEmpty(out.inviteCode)) {
                out.inviteCode = data.getLastPathSegment();
            }
        }

        return out;
    }

    /**
     * Fills only action, meetingId and password, leaving inviteCode null. Each value is decoded by
     * getQueryParameter and is null when its parameter is absent.
     */
    public static ParsedUri parseMeetingUri(final Uri data) {
        ParsedUri out = null;

        if (isSupportedUri(data)) {
            out = new ParsedUri();
            out.action = data.getQueryParameter(ACTION_PARAM);
            out.meetingId = data.getQueryParameter(ID_PARAM);
            out.password = data.getQueryParameter(PASSWORD_PARAM);
        }

        return out;
    }

}
