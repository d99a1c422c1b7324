package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;

public class VoiceTopicBean implements KeepAttr, Serializable {
    public String title;
    public String type;
    public String url;

    /**
     * Theme is Serializable, so a topic with theme set can be serialized.
     */
    public static class Theme implements Serializable {
        public String background;
        public int version;
    }

    public Theme theme;
}
