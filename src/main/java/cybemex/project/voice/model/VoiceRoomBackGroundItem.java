package cybemex.project.voice.model;

/**
 * One cell of the room background screen: a default (blurred avatar), custom (uploaded) or system
 * background, or the "add" placeholder ending the custom list.
 */
public class VoiceRoomBackGroundItem {
    public String url = "";
    public String localUrl = "";
    public String id = "";
    public String type = "";
    /** A bundled drawable, or -1 when the image comes from url or localUrl. */
    public int resourceId = -1;
    public boolean selected;
    public boolean bgNeedBlur;
    public boolean addPlaceHolder;
    public boolean loading;

    public boolean isAddPlaceHolder() {
        return addPlaceHolder;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
