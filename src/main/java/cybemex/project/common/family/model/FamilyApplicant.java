package cybemex.project.common.family.model;

/**
 * A user who asked to join the family: user id, name, image, sex and the time of the request.
 */
public class FamilyApplicant {
    public String user_id;
    public String name;
    public String image;
    public int sex;
    public long time;
}
