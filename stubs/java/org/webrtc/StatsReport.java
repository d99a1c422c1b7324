// Stand-in for WebRTC's StatsReport: one named set of values that PeerConnection.getStats delivers.
package org.webrtc;

import java.util.Arrays;

public class StatsReport {

    public static class Value {
        public final String name;
        public final String value;

        public Value(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return name + ": " + value;
        }
    }

    public final String id;
    public final String type;
    public final double timestamp;
    public final Value[] values;

    public StatsReport(String id, String type, double timestamp, Value[] values) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.values = values;
    }

    @Override
    public String toString() {
        // Unlike WebRTC, which wraps each value as "[name: value]" and puts ", " after every one,
        // this stub prints the values the way Arrays.toString does.
        return "id: " + id + ", type: " + type + ", timestamp: " + timestamp + ", values: " + Arrays.toString(values);
    }
}
