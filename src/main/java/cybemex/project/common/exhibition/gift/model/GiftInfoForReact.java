package cybemex.project.common.exhibition.gift.model;

/**
 * A gift's name and image as the React Native page reads them (sent as json): the image is the
 * cached file's path, or "local" for an image packed in the app.
 */
public class GiftInfoForReact {
    public String gift_name = "";
    public String gift_image = "";
}
