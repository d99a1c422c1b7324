/*
 * Describes one blacklisted user by id, name, an int sex code and an image string; toString quotes
 * the string fields and prints sex as a bare number.
 */
package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

public class VoiceBlackListMode implements KeepAttr {
    public String id;
    public String name;
    public int sex;
    public String image;

    @Override
    public String toString() {
        return "VoiceBlackListMode{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", sex=" + sex +
                ", image='" + image + '\'' +
                '}';
    }
}
