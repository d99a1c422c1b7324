/*
 * Plain holder for an award's type, image string and count.
 */
package cybemex.project.common.model;

public class AwardInfo {
    public String type;
    public String img;
    public int count;
}
