/*
 * Wraps a default config that lists private room tags, each with a text and a color string, all as
 * plain fields.
 */
package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.util.ArrayList;

public class VoiceRoomConfigAPI implements KeepAttr {
    public VoiceRoomConfigDefault default_config;

    public static class VoiceRoomConfigDefault implements KeepAttr {
        public ArrayList<PrivateRoomTagItem> tags;
    }

    public static class PrivateRoomTagItem implements KeepAttr {
        public String text;
        public String color;
    }
}
