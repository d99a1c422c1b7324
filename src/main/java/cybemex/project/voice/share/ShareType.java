/*
 * Marks where a share comes from; ShareBuilder changes its output only for FROM_TYPE_VOICE.
 */
package cybemex.project.voice.share;

public enum ShareType {

    FROM_TYPE_GAME("FROM_GAME"),
    FROM_TYPE_SETTING("FROM_SETTING"),
    FROM_TYPE_VOICE("FROM_VOICE");

    private String value;

    ShareType(String value) {
        this.value = value;
    }


}
