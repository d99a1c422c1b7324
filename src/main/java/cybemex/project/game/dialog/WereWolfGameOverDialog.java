/*
 * Builds the end-of-game summary. The constructor picks a layout by team count, seeds a share
 * builder with the user's icon, name and game type, and binds the views; initDataAndView then
 * decides win or loss, groups members by team and fills up to three PartyHolder sections. Each
 * section lists its team in a GridView fed by MemberAdapter, whose MemberViewHolder rows show
 * head, seat, name and role and mark the viewing player. Share buttons route through onClick to
 * per-channel methods that set the global share media type, check that the target app is installed
 * and hand the prepared builder to GameShareFactory.
 */
package cybemex.project.game.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytarex.support.ShareChannels;

import com.R;
import com.garteria.ImageLoader;
import com.garteria.ThreadUtils;
import com.garteria.view.ScreenUtils;
import com.utils.IoUtils;
import com.datasource.GlobalUserState;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cybemex.project.FeatureFlags;
import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.model.GameOverResult;
import cybemex.project.common.utils.GameShareFactory;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.ShareMedia;
import cybemex.project.common.utils.ShareTools;
import cybemex.project.common.utils.Utils;
import cybemex.project.game.WereWolfGameContext;
import cybemex.project.game.model.WereWolfDialogController;
import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.werewolfres.GameTypeUtils;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Also acts as a WereWolfDialogController, so callers can show it through showDialog.
 */
public class WereWolfGameOverDialog extends SafeDialog implements View.OnClickListener, WereWolfDialogController {

    /**
     * Team key of the winning side from the result; on a loss that team is taken out of
     * mMembersMap for part 3.
     */
    private String mWinTeamType;
    /**
     * Team key holding the viewing player's seat, or empty when no role item matches that seat.
     */
    private String mSelfTeamType;
    private WereWolfGameContext mWolfGameContext;
    private Activity mActivity;
    private RxPermissions permissions;
    private GameOverResult mGameOverResult;
    /**
     * Maps each team key to its members; entries are removed as they are placed in part 1 and, on
     * a loss, in part 3.
     */
    private Map<String, List<WereWolfSelectMember>> mMembersMap;
    /**
     * All members passed in; seat lookups search this list, and the result roles are written into
     * their memberRole fields.
     */
    private List<WereWolfSelectMember> mMember;
    /**
     * Share payload filled in the constructor and initDataAndView and read when any share is sent.
     */
    private GameShareFactory.Builder builder;
    private ImageView mTitleImageView;
    private TextView mExperience;
    private Button mConfirm;
    /**
     * Part 1 is the player's own team; parts 2 and 3 hold the other teams.
     */
    private PartyHolder mParty1;
    private PartyHolder mParty2;
    private PartyHolder mParty3;

    private TextView shareTitle;
    private View shareWeChat;
    private View shareWeChatFriend;
    private View shareQQ;
    private View shareLine;
    private View shareFaceBook;
    private View shareWhatsApp;

    public WereWolfGameOverDialog(@NonNull WereWolfGameContext wereWolfGameContext, GameOverResult result, List<WereWolfSelectMember> members) {
        super(wereWolfGameContext.getAndroidContext(), R.style.DarkDialog);
        mWolfGameContext = wereWolfGameContext;
        mActivity = wereWolfGameContext.getActivity();
        mGameOverResult = result;
        mMember = members;
        permissions = new RxPermissions(mActivity);
        // A result with exactly two team entries uses the two-team layout. setContentView has to
        // run before the findViewById calls below.
        if (result.roles.size() == 2) {
            setContentView(R.layout.layout_werewolf_gameover_2);
        } else {
            setContentView(R.layout.layout_werewolf_gameover);
        }
        builder = new GameShareFactory.Builder();
        builder.setImageUrl(GlobalUserState.getGlobalState().getUserIcon());
        builder.setUserName(GlobalUserState.getGlobalState().getUserName());
        builder.setGameType(getGameTypeStringForShare(mGameOverResult.roles));

        mTitleImageView = (ImageView) findViewById(R.id.id_werewolf_gameover_title);
        mExperience = (TextView) findViewById(R.id.id_werewolf_gameover_experience);
        mConfirm = (Button) findViewById(R.id.id_werewolf_gameover_confirm);
        mParty1 = new PartyHolder(findViewById(R.id.id_werewolf_gameover_part1));
        mParty2 = new PartyHolder(findViewById(R.id.id_werewolf_gameover_part2));
        mParty3 = new PartyHolder(findViewById(R.id.id_werewolf_gameover_part3));
        shareTitle = (TextView) findViewById(R.id.id_werewolf_gameover_call_friend);
        shareWeChat = findViewById(R.id.share_wechat);
        shareWeChatFriend = findViewById(R.id.share_wechat_friend);
        shareQQ = findViewById(R.id.share_qq);
        shareLine = findViewById(R.id.share_line);
        shareFaceBook = findViewById(R.id.share_facebook);
        shareWhatsApp = findViewById(R.id.share_whatsapp);

        // Line and Facebook start visible and WhatsApp hidden. The overseas flag check further
        // down can hide them again, so it must stay after these calls.
        shareLine.setVisibility(View.VISIBLE);
        shareFaceBook.setVisibility(View.VISIBLE);
        shareWhatsApp.setVisibility(View.GONE);

        // Needs the views and the builder to exist already, because it writes share text into
        // both.
        initDataAndView();

        mConfirm.setOnClickListener(this);
        shareWeChat.setOnClickListener(this);
        shareWeChatFriend.setOnClickListener(this);
        shareQQ.setOnClickListener(this);
        shareLine.setOnClickListener(this);
        shareFaceBook.setOnClickListener(this);
        shareWhatsApp.setOnClickListener(this);

        if (FeatureFlags.isOverseasShareDisabled()) {
            shareFaceBook.setVisibility(View.GONE);
            shareLine.setVisibility(View.GONE);
            shareWhatsApp.setVisibility(View.GONE);
        }

        // -2 is Android's WRAP_CONTENT value, giving full screen width and content height. The
        // window then dims what is behind it at 0.85.
        resizeDialog(ScreenUtils.getScreenWidth(), -2);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.85f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void initDataAndView() {
        mMembersMap = new HashMap<>();
        int personalPosition = mWolfGameContext.getPersonalPosition();
        mWinTeamType = mGameOverResult.win_type;
        mSelfTeamType = "";
        boolean isWinner = false;
        // Winner positions in the result are one below the context's personal position: seat 5 is
        // looked up as 4. The item.position + 1 checks below use the same offset.
        if (mGameOverResult.winners.contains(personalPosition - 1)) {
            isWinner = true;
            builder.setWin(true);
        } else {
            builder.setWin(false);
        }
        if (isWinner) {
            builder.setGameMessage(MessageUtils.getString(R.string.gameover_share_win_text));
            shareTitle.setText(R.string.gameover_share_title_win);
        } else {
            builder.setGameMessage(MessageUtils.getString(R.string.gameover_share_lose_text));
            shareTitle.setText(R.string.gameover_share_title_lose);
        }
        if (isWinner) {
            // The experience map is read with the key "win" or "lose" to match the outcome.
            mExperience.setText(MessageUtils.getString(R.string.game_over_experience, "" + String.valueOf(mGameOverResult.experience.get("win"))));
        } else {
            mExperience.setText(MessageUtils.getString(R.string.game_over_experience, "" + String.valueOf(mGameOverResult.experience.get("lose"))));
        }
        // For each team, finds the member for each role item and stamps the result role onto it.
        // It also records which team holds the player's seat. Items with no matching member are
        // left out of the team's list.
        IoUtils.forEachTeam(mGameOverResult.roles, (s, list) -> {
            List<WereWolfSelectMember> target = new ArrayList<>();
            for (GameOverResult.GameOverResultRoleItem item : list) {
                if ((item.position + 1) == personalPosition) {
                    mSelfTeamType = s;
                }
                WereWolfSelectMember member = getMemberFromMembers(item.position + 1);
                if (null != member) {
                    member.memberRole = item.role;
                    target.add(member);
                }
            }
            mMembersMap.put(s, target);
        });
        // The title image comes from the win or lose set by team key. A key other than people,
        // third_party or werewolf leaves the image as it was.
        if (isWinner) {
            if (TextUtils.equals(mSelfTeamType, "people")) {
                mTitleImageView.setBackgroundResource(R.drawable.ico_werewolf_goodman_win_cn_tw);
            } else if (TextUtils.equals(mSelfTeamType, "third_party")) {
                mTitleImageView.setBackgroundResource(R.drawable.ico_werewolf_thirdpart_win_cn_tw);
            } else if (TextUtils.equals(mSelfTeamType, "werewolf")) {
                mTitleImageView.setBackgroundResource(R.drawable.ico_werewolf_wolf_win_cn_tw);
            }
        } else {
            if (TextUtils.equals(mSelfTeamType, "people")) {
                mTitleImageView.setBackgroundResource(R.drawable.ico_werewolf_goodman_lose_cn_tw);
            } else if (TextUtils.equals(mSelfTeamType, "third_party")) {
                mTitleImageView.setBackgroundResource(R.drawable.ico_werewolf_thirdpart_lose_cn_tw);
            } else if (TextUtils.equals(mSelfTeamType, "werewolf")) {
                mTitleImageView.setBackgroundResource(R.drawable.ico_werewolf_wolf_lose_cn_tw);
            }
        }
        // Removing the player's own team (part 1) leaves only the other teams in the map for parts
        // 2 and 3.
        // A user on no team has no part 1.
        List<WereWolfSelectMember> nonWinMembers = mMembersMap.remove(mSelfTeamType);
        // Part 1 takes the win style exactly when the player won, and its title comes from
        // mSelfTeamType even when that is empty.
        mParty1.setVisible(nonWinMembers != null);
        mParty1.setWinStyle(isWinner);
        mParty1.setTitle(MessageUtils.getTeamName(mSelfTeamType));
        if (nonWinMembers != null) {
            mParty1.setMembers(nonWinMembers);
        }

        // Only the other teams remain in the map here; which of parts 2 and 3 each one gets
        // depends on the outcome and on how many teams are left.
        if (isWinner) {
            //do not show win
            if (mMembersMap.size() > 1) {
                mParty2.setVisible(true);
                mParty3.setVisible(true);
                // highlighted marks a slot as taken. The first team visited lands in part 2 and
                // every later team in part 3, so with three or more other teams the last one
                // visited is what part 3 shows.
                IoUtils.forEachTeam(mMembersMap, (s, list) -> {
                    PartyHolder holder = null;
                    if (!mParty2.isHighlighted()) {
                        holder = mParty2;
                    } else {
                        holder = mParty3;
                    }
                    holder.setWinStyle(false);
                    holder.setMembers(list);
                    holder.setTitle(MessageUtils.getTeamName(s));
                    holder.setHighlighted(true);
                });
            } else {
                // With one other team it goes into part 2 in the lose style; with none left, part
                // 2 is shown but nothing is written to it.
                mParty2.setVisible(true);
                mParty3.setVisible(false);
                IoUtils.forEachTeam(mMembersMap, (s, list) -> {
                    mParty2.setWinStyle(false);
                    mParty2.setTitle(MessageUtils.getTeamName(s));
                    mParty2.setMembers(list);
                    mParty2.setHighlighted(true);
                });
            }
        } else {
            if (mMembersMap.size() > 1) {
                mParty2.setVisible(true);
                mParty3.setVisible(true);
                // The winning team is taken out first and shown in part 3 in the win style, so the
                // loop below sees only the other teams. Each of them is written to part 2, and the
                // last one visited is what stays there.
                List<WereWolfSelectMember> winMembers = mMembersMap.remove(mWinTeamType);
                mParty3.setTitle(MessageUtils.getTeamName(mWinTeamType));
                mParty3.setWinStyle(true);
                mParty3.setMembers(winMembers);
                mParty3.setHighlighted(true);
                IoUtils.forEachTeam(mMembersMap, (s, list) -> {
                    mParty2.setWinStyle(false);
                    mParty2.setTitle(MessageUtils.getTeamName(s));
                    mParty2.setMembers(list);
                    mParty2.setHighlighted(true);
                });
            } else {
                // On a loss, the single remaining team goes into part 2 in the win style.
                mParty2.setVisible(true);
                mParty3.setVisible(false);
                IoUtils.forEachTeam(mMembersMap, (s, list) -> {
                    mParty2.setWinStyle(true);
                    mParty2.setTitle(MessageUtils.getTeamName(s));
                    mParty2.setMembers(list);
                    mParty2.setHighlighted(true);
                });
            }
        }
    }

    /**
     * Returns the first member whose memberPosition equals the given seat, or null when none does.
     * Result items are matched here with position + 1.
     */
    private WereWolfSelectMember getMemberFromMembers(int targetPosition) {
        for (WereWolfSelectMember member : mMember) {
            if (member.memberPosition == targetPosition) {
                return member;
            }
        }
        return null;
    }

    /**
     * Clears the activity and result references this dialog holds when SafeDialog calls its
     * release hook.
     */
    @Override
    protected void release() {
        mActivity = null;
        mGameOverResult = null;
    }

    /**
     * Prefers the name from GameTypeUtils. Only when that is empty does it count every role item
     * across all teams, skipping null lists. For example, 4 + 4 + 4 = 12 picks the normal format
     * and 3 + 3 = 6 the simple one, with the count filled in either way.
     */
    private String getGameTypeStringForShare(Map<String, List<GameOverResult.GameOverResultRoleItem>> roles) {
        String gameTypeMsg = GameTypeUtils.getGameTypeName();
        if (TextUtils.isEmpty(gameTypeMsg)) {
            int playerCount = 0;
            if (roles != null) {
                for (Map.Entry<String, List<GameOverResult.GameOverResultRoleItem>> entry : roles.entrySet()) {
                    List<GameOverResult.GameOverResultRoleItem> value = entry.getValue();
                    if (value != null) {
                        for (GameOverResult.GameOverResultRoleItem item : value) {
                            playerCount++;
                        }
                    }
                }
            }
            if (playerCount == 12) {
                gameTypeMsg = MessageUtils.getString(R.string.gameover_gametype_normal, Integer.toString(playerCount));
            } else {
                gameTypeMsg = MessageUtils.getString(R.string.gameover_gametype_simple, Integer.toString(playerCount));
            }
        }
        return gameTypeMsg;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_werewolf_gameover_confirm) {
            this.dismiss();
        } else if (id == R.id.share_wechat) {
            shareWechat();
        } else if (id == R.id.share_wechat_friend) {
            shareWeChatFriend();
        } else if (id == R.id.share_qq) {
            shareQQ();
        } else if (id == R.id.share_line) {
            shareLine();
        } else if (id == R.id.share_facebook) {
            shareFaceBook();
        } else if (id == R.id.share_whatsapp) {
        }
    }

    /**
     * The share media type is set globally before the install check, so it changes even when the
     * app is missing. QQ first requests WRITE_EXTERNAL_STORAGE and shares and reports success only
     * after a grant. A denial shows a toast, and with no RxPermissions instance nothing happens.
     */
    private void shareQQ() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.QQ);
        if (ShareChannels.isShareTargetInstalled(mActivity, "share_through_qq")) {
            if (permissions != null) {
                permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((aBoolean) -> {
                            if (aBoolean) {
                                shareSoftware(SHARE_MEDIA.QQ);
                                ShareTools.shareSuccessReported("share_to_weixin_qq");
                            } else {
                                Toast.makeText(mActivity, R.string.permission_read_store_error, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        } else {
            Toast.makeText(mActivity, R.string.share_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every channel ends here, so the builder contents at click time are what gets shared.
     */
    private void shareSoftware(SHARE_MEDIA media) {
        GameShareFactory.shareGameOver(mActivity, builder, media);
    }

    /**
     * Facebook, like both WeChat channels, shares without a storage permission request, running
     * the share through ThreadUtils.executeRxOnMain.
     */
    private void shareFaceBook() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.FACEBOOK);
        if (ShareChannels.isShareTargetInstalled(mActivity, "share_through_facebook")) {
            ThreadUtils.executeRxOnMain(() -> {
                shareSoftware(SHARE_MEDIA.FACEBOOK);
            });
        } else {
            Toast.makeText(mActivity, R.string.share_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same permission flow as QQ, but a grant runs the share through
     * ThreadUtils.executeRxOnMain and reports nothing.
     */
    private void shareLine() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.LINE);
        if (ShareChannels.isShareTargetInstalled(mActivity, "share_through_line")) {
            if (permissions != null) {
                permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((aBoolean) -> {
                            if (aBoolean) {
                                ThreadUtils.executeRxOnMain(() -> {
                                    shareSoftware(SHARE_MEDIA.LINE);
                                });
                            } else {
                                Toast.makeText(mActivity, R.string.permission_read_store_error, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        } else {
            Toast.makeText(mActivity, R.string.share_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void shareWechat() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN);
        if (ShareChannels.isShareTargetInstalled(mActivity, "share_through_weixin")) {
            ThreadUtils.executeRxOnMain(() -> {
                shareSoftware(SHARE_MEDIA.WEIXIN);
            });
        } else {
            Toast.makeText(mActivity, R.string.share_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the same install key as shareWechat but shares to WEIXIN_CIRCLE.
     */
    private void shareWeChatFriend() {
        ShareMedia.getShareMedia().setShareMediaType(SHARE_MEDIA.WEIXIN_CIRCLE);
        if (ShareChannels.isShareTargetInstalled(mActivity, "share_through_weixin")) {
            ThreadUtils.executeRxOnMain(() -> {
                shareSoftware(SHARE_MEDIA.WEIXIN_CIRCLE);
            });
        } else {
            Toast.makeText(mActivity, R.string.share_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showDialog(int position) {
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Wraps one team section of the layout: title, win/lose icon and member grid. The highlighted
     * flag changes nothing on screen; initDataAndView uses it to tell whether part 2 is already
     * taken.
     */
    public static class PartyHolder {

        private TextView titleText;
        private ImageView icon;
        private GridView memberGrid;
        private View root;
        private boolean highlighted;


        public PartyHolder(View root) {
            this.root = root;
            this.titleText = (TextView) root.findViewById(R.id.id_werewolf_gameover_part_name);
            this.icon = (ImageView) root.findViewById(R.id.id_werewolf_gameover_part_iv);
            this.memberGrid = (GridView) root.findViewById(R.id.id_werewolf_gameover_gridview);
        }

        /**
         * Each call builds a new adapter and resizes the grid for the member count, passing 51 dp
         * and 66 dp to the sizing helper.
         */
        public void setMembers(List<WereWolfSelectMember> list) {
            MemberAdapter adapter = new MemberAdapter(root.getContext(), list);
            memberGrid.setAdapter(adapter);
            Utils.customGridViewAndChildHeightAndWidth(memberGrid, list.size(), ScreenUtils.dpToPx(51.0F), ScreenUtils.dpToPx(66.0F));
        }

        public void setVisible(boolean visible) {
            if (visible) {
                root.setVisibility(View.VISIBLE);
            } else {
                root.setVisibility(View.GONE);
            }
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public void setTitle(String title) {
            titleText.setText(title);
        }

        /**
         * Sets both the title color and the icon, so one call fully restyles a section as winner
         * or loser.
         */
        public void setWinStyle(boolean win) {
            if (win) {
                titleText.setTextColor(titleText.getContext().getResources().getColor(R.color.werewolf_gameover_win_part_title));
                icon.setImageResource(R.drawable.ico_werewolf_gameover_win);
            } else {
                titleText.setTextColor(titleText.getContext().getResources().getColor(R.color.werewolf_gameover_lose_part_title));
                icon.setImageResource(R.drawable.ico_werewolf_gameover_lose);
            }
        }

        public void setIconVisible(boolean visible) {
            if (visible) {
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Serves one team's members to the grid by index; each item id is simply its position.
     */
    public static class MemberAdapter extends BaseAdapter {

        private Context context;
        private List<WereWolfSelectMember> members;

        public MemberAdapter(Context context, List<WereWolfSelectMember> list) {
            this.context = context;
            this.members = list;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        public WereWolfSelectMember getMember(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_werewolf_gameover_item, null);
                holder = new MemberViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }
            WereWolfSelectMember member = getMember(position);
            holder.loadHead(member.memberImage);
            holder.setName(member.memberName);
            holder.setPosition(member.memberPosition);
            holder.setRole(member.memberRole);
            // The viewing player is recognised when a member's memberPosition equals its
            // myselfPosition.
            if (member.memberPosition == member.myselfPosition) {
                holder.markMyself();
            } else {
                holder.clearMyself();
            }
            return convertView;
        }

    }

    /**
     * Holds one grid row's views plus the defaults read from the freshly inflated layout, which
     * clearMyself restores after markMyself has changed them.
     */
    public static class MemberViewHolder {
        private CircleImageView headImage;
        private TextView positionText;
        private TextView nameText;
        private TextView roleText;
        private ColorStateList defaultPositionColors;
        private Drawable defaultPositionBackground;
        private int defaultBorderColor;

        public MemberViewHolder(View view) {
            headImage = (CircleImageView) view.findViewById(R.id.id_werewolf_dialog_member_head);
            positionText = (TextView) view.findViewById(R.id.id_werewolf_dialog_member_position);
            nameText = (TextView) view.findViewById(R.id.id_werewolf_dialog_member_name);
            roleText = (TextView) view.findViewById(R.id.id_werewolf_dialog_member_role);
            // Captured before any markMyself call, so these are the layout's own color, background
            // and border.
            defaultPositionColors = positionText.getTextColors();
            defaultPositionBackground = positionText.getBackground();
            defaultBorderColor = headImage.getBorderColor();
        }

        private void clearMyself() {
            positionText.setTextColor(defaultPositionColors);
            positionText.setBackgroundDrawable(defaultPositionBackground);
            headImage.setBorderColor(defaultBorderColor);
        }

        public void setName(String memberName) {
            nameText.setText(memberName);
        }

        public void setPosition(int memberPosition) {
            positionText.setText(Integer.toString(memberPosition));
        }

        public void markMyself() {
            positionText.setTextColor(positionText.getContext().getResources().getColor(R.color.werewolf_dialog_member_myself_text));
            positionText.setBackgroundResource(R.drawable.drawable_werewolf_member_my_position);
            headImage.setBorderColor(headImage.getContext().getResources().getColor(R.color.werewolf_dialog_member_myself));
        }

        /**
         * The role key written onto the member in initDataAndView becomes display text through
         * MessageUtils.getRole.
         */
        public void setRole(String memberRole) {
            roleText.setText(MessageUtils.getRole(memberRole));
        }

        public void loadHead(String headUrl) {
            ImageLoader.load(headImage.getContext(), headUrl, headImage, R.drawable.default_head);
        }
    }
}
