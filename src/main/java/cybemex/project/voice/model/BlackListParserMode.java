/*
 * Holds a parsed list of blacklisted users, each a VoiceBlackListMode, and prints the whole list
 * in toString.
 */
package cybemex.project.voice.model;

import com.core.contract.KeepAttr;

import java.util.List;

public class BlackListParserMode implements KeepAttr {
    public List<VoiceBlackListMode> users;

    @Override
    public String toString() {
        return "BlackListParserMode{" +
                "users=" + users +
                '}';
    }
}
