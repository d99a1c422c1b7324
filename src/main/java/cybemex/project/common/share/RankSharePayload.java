package cybemex.project.common.share;

/**
 * What a rank share picture shows: the user's (or family's) picture and name, the rank text and
 * the score text, already formatted (see ShareHelper).
 */
public class RankSharePayload {
    public String image;
    public String name;
    public String rankIndex;
    public String rankScore;
}
