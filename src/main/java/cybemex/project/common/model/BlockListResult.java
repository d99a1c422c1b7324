/*
 * One page of blocked users, with limit, skip and total counts for paging.
 */
package cybemex.project.common.model;

import java.util.ArrayList;

import cybemex.project.common.dialog.SytarexFriendDialog;

public class BlockListResult {
    public ArrayList<SytarexFriendDialog.FriendItem> users;
    public int limit;
    public int skip;
    public int total;
}
