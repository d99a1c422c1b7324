package cybemex.project.minigame.event;

/**
 * A message for the mini-game socket; the mini-game screen sends it as event type with the JSON
 * text payload.
 */
public class MiniGameMessageEvent {

    private final String type;
    private final String payload;

    public MiniGameMessageEvent(String type, String payload) {
        this.type = type;
        this.payload = payload;
    }

    public String getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }
}
