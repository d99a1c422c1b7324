// Stand-in for the app's WebRTC build's voiceengine CustomRecorder: only the type, which the media
// config names as the bound of a recorder class it stores (nothing here records).
package org.webrtc.voiceengine;

public interface CustomRecorder {
}
