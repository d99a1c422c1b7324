/*
 * Shows the player's own role. The title comes from MessageUtils, and initRoleMessage maps the
 * role key to an image, a skill text and a goal text in the inflated layout. A single button
 * closes the dialog.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;

import cybemex.project.common.utils.MessageUtils;

public class WereWolfIdentityDialog extends WereWolfBaseDialog {

    private ImageView roleImageView;
    private TextView skill_message;
    private TextView point_message;
    /**
     * The goal text shared by the good-side keys seer, people, witch, hunter, guard and magician.
     * bad_people_point is shared by werewolf, werewolf_king and demon.
     */
    private final static int good_people_point = R.string.goodman_point;
    private final static int bad_people_point = R.string.badman_point;

    public WereWolfIdentityDialog(@NonNull Context context, String roleMessage) {
        super(context);
        setTitle(MessageUtils.getRoleIdentityDialogTitle());
        View view = View.inflate(context, R.layout.layout_werewolf_role_identity, null);
        roleImageView = view.findViewById(R.id.id_werewolf_role_imageview);
        skill_message = view.findViewById(R.id.id_werewolf_role_skill);
        point_message = view.findViewById(R.id.id_werewolf_role_target);
        setDialogContentView(view);
        initRoleMessage(roleMessage);
        setButtonType(0);
        getOneButton().setOnClickListener(view1 -> {
            dismiss();
        });
    }

    private void initRoleMessage(String roleMessage) {
        // A null or empty role leaves the layout's default image and texts untouched.
        if (TextUtils.isEmpty(roleMessage)) return;
        // Only a positive resource id is applied, so a role with no image (0 or less) keeps the
        // default background. getRoleImage is called once to test and once to set.
        if (MessageUtils.getRoleImage(roleMessage) > 0) {
            roleImageView.setBackgroundResource(MessageUtils.getRoleImage(roleMessage));
        }
        // Keys are compared exactly and case-sensitively. A key matching none of the branches,
        // such as "Seer", sets neither text, though an image may already have been set above.
        // Cupid alone gets its own goal text.
        if (roleMessage.equals("seer")) {
            skill_message.setText(R.string.skill_seek);
            point_message.setText(good_people_point);
        } else if (roleMessage.equals("people")) {
            skill_message.setText(R.string.skill_people);
            point_message.setText(good_people_point);
        } else if (roleMessage.equals("witch")) {
            skill_message.setText(R.string.skill_witch);
            point_message.setText(good_people_point);
        } else if (roleMessage.equals("hunter")) {
            skill_message.setText(R.string.skill_hunter);
            point_message.setText(good_people_point);
        } else if (roleMessage.equals("werewolf")) {
            skill_message.setText(R.string.skill_wolf);
            point_message.setText(bad_people_point);
        } else if (roleMessage.equals("cupid")) {
            skill_message.setText(R.string.skill_cupid);
            point_message.setText(R.string.point_cupid);
        } else if (roleMessage.equals("guard")) {
            // From guard onward, the skill text is resolved through MessageUtils.getString and
            // passed to setText as a String rather than as a resource id.
            skill_message.setText(MessageUtils.getString(R.string.role_guard_skill));
            point_message.setText(good_people_point);
        } else if (roleMessage.equals("werewolf_king")) {
            skill_message.setText(MessageUtils.getString(R.string.role_werewolf_king_skill));
            point_message.setText(bad_people_point);
        } else if (roleMessage.equals("demon")) {
            skill_message.setText(MessageUtils.getString(R.string.werewolf_role_demon_skill));
            point_message.setText(bad_people_point);
        } else if (roleMessage.equals("magician")) {
            skill_message.setText(MessageUtils.getString(R.string.werewolf_role_magician_skill));
            point_message.setText(good_people_point);
        }
    }
}
