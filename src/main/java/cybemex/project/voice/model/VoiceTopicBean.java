package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.io.Serializable;

public class VoiceTopicBean implements KeepAttr, Serializable {
    public String title;
    public String type;
    public String url;

    /**
     * Theme is not Serializable, so serializing a topic with theme set fails.
     */
    public static class Theme {
        public String background;
        public int version;
    }

    public Theme theme;
}
