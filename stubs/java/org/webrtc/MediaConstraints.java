// Stand-in for WebRTC's MediaConstraints: mandatory and optional key/value lists; PeerConnection
// reads OfferToReceiveAudio/OfferToReceiveVideo from them when it builds an offer.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        final String key;
        final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<KeyValuePair>();
    public final List<KeyValuePair> optional = new ArrayList<KeyValuePair>();

    /** True when a mandatory or optional pair with this key has the value "true". */
    boolean isTrue(String key) {
        List<KeyValuePair> all = new ArrayList<KeyValuePair>(mandatory);
        all.addAll(optional);
        for (KeyValuePair pair : all) {
            if (pair.key.equals(key)) {
                return "true".equals(pair.value);
            }
        }
        return false;
    }
}
