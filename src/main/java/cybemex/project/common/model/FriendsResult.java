/*
 * Wraps a list of friend items from the friend dialog and prints it through toString.
 */
package cybemex.project.common.model;

import java.util.ArrayList;

import cybemex.project.common.dialog.SytarexFriendDialog;

public class FriendsResult {
    public ArrayList<SytarexFriendDialog.FriendItem> list;

    @Override
    public String toString() {
        return "FriendsResult{" +
                "list=" + list +
                '}';
    }
}
