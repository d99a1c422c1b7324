// Stand-in for WebRTC's StatsObserver: receives the reports of PeerConnection.getStats.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
