/*
 * Looks up localized strings through ResourceProvider and maps four role codes to their display
 * text.
 */
package cybemex.project.game.util;

import com.R;
import com.garteria.ResourceProvider;

public class WereWolfStringUtils {
    public static String getString(int id) {
        return ResourceProvider.get().getString(id);
    }

    /**
     * The extra arguments are passed on as format arguments for the resource string.
     */
    public static String getFormattedString(int id,Object... args){
        return ResourceProvider.get().getString(id,args);
    }

    /**
     * Any code other than the four listed gives an empty string, and a null code throws
     * NullPointerException in the switch.
     */
    public static String getRoleText(String roleString) {
        String roleText = "";
        switch (roleString) {
            case "YNLS":
                roleText = getString(R.string.werewolf_role_ynls);
                break;
            case "YNLM":
                roleText = getString(R.string.werewolf_role_ynlm);
                break;
            case "LLLE":
                roleText = getString(R.string.werewolf_role_llle);
                break;
            case "LLLW":
                roleText = getString(R.string.werewolf_role_lllw);
                break;
        }
        return roleText;
    }
}
