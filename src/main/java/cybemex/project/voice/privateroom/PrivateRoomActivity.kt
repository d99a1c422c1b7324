/*
 * Shows the private room held by VoiceRoomCommander's PrivateRoomContext and passes the user's
 * actions to it, to RoomSocketEngineHelper or to other screens. onCreate builds the sub views over
 * the content root, draws the current room, then binds itself as observer. The context then calls
 * back on room, seat, speaking, chat, plane, audio and forced-leave events, and each callback
 * redraws only the views it touches. Leaving destroys the context, while minimizing only closes
 * the screen. The like view's state is kept in the context under RESTORE_LIKE from one screen to
 * the next.
 */
package cybemex.project.voice.privateroom

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.R
import com.garteria.ToastUtils
import com.toolkit.callback.ResultCallback
import cybemex.project.common.api.ApiManager
import cybemex.project.common.engine.RoomSocketEngineHelper
import cybemex.project.common.model.EnterRoomResult
import cybemex.project.common.model.UpLoadTokenResult
import cybemex.project.common.tool.DialogManager
import cybemex.project.common.tool.WrapImagePicker
import cybemex.project.voice.activity.VoiceOnlineUsersActivity
import cybemex.project.voice.activity.VoiceRoomBackGroundActivity
import cybemex.project.voice.dialog.VoiceDialogSendGift
import cybemex.project.voice.dialog.VoiceInviteFriendDialog
import cybemex.project.voice.manager.VoiceEmotionManager
import cybemex.project.voice.manager.VoiceRoomCommander
import cybemex.project.voice.privateroom.model.PrivateRoomMemberData
import cybemex.project.voice.privateroom.model.PrivateRoomPaperPlane
import cybemex.project.voice.privateroom.view.PrivateRoomLikeView
import cybemex.project.voice.privateroom.view.PrivateRoomLikeViewImpl
import cybemex.project.voice.privateroom.view.PrivateRoomMembersView
import cybemex.project.voice.privateroom.view.PrivateRoomMessageView
import cybemex.project.voice.privateroom.view.PrivateRoomPaperPlaneView
import cybemex.project.voice.privateroom.view.PrivateRoomPaperPlaneViewImpl
import cybemex.project.voice.privateroom.view.PrivateRoomSpeakView
import cybemex.project.voice.privateroom.view.PrivateRoomTitleView
import cybemex.project.voice.model.VoiceToOnlineBridgeBean
import cybemex.project.voice.utils.TransferClassHelper
import cybemex.thirdparty.qiniu.QiNiuManager
import java.io.File

/**
 * The private room screen. It shows the PrivateRoomContext that VoiceRoomCommander holds (made
 * from the enter reply): title, seats, chat, speak bar, like button and paper planes. Minimizing
 * only closes the screen; the context, its socket and audio stay until the user leaves.
 */
class PrivateRoomActivity : PrivateRoomBaseActivity(), PrivateRoomObserver, PrivateRoomContextObserver {

    companion object {

        private const val RESTORE_LIKE = "private_room_like"

        fun launch(context: Context) {
            val intent = Intent(context, PrivateRoomActivity::class.java)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK; from an Activity it opens in the current task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private var mContext: PrivateRoomContext? = null
    private val mDialogManager = DialogManager()
    private lateinit var mTitleView: PrivateRoomTitleView
    private val mMembersView = PrivateRoomMembersView()
    private lateinit var mMessageView: PrivateRoomMessageView
    private lateinit var mSpeakView: PrivateRoomSpeakView
    private lateinit var mLikeView: PrivateRoomLikeView
    private lateinit var mPaperPlaneView: PrivateRoomPaperPlaneView
    private val mImagePicker = WrapImagePicker()
    private var mViewsReady = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = VoiceRoomCommander.ContextManager.GetPrivateRoomContext()
        // Without a room context the screen closes before any view is built. mViewsReady stays
        // false, so onDestroy never reads the lateinit views, which would throw while unset.
        if (context == null) {
            closeActivity()
            return
        }
        mContext = context
        setContentView(R.layout.layout_private_room)
        val root = findViewById<View>(android.R.id.content) as ViewGroup

        mTitleView = PrivateRoomTitleView(root, this)
        mTitleView.setRoomId(context.getRoomId())
        if (!context.isMiniEnable()) {
            mTitleView.goneMiniMode()
        }
        mMembersView.init(root, context, this)
        mMessageView = PrivateRoomMessageView(root, mDialogManager, context.getChatMessageList(), this)
        mSpeakView = PrivateRoomSpeakView(root, this)
        mLikeView = PrivateRoomLikeViewImpl(root, this)
        // The safe cast gives null when nothing was saved under RESTORE_LIKE or the saved object
        // has another type.
        mLikeView.restore(context.getRestoreData(RESTORE_LIKE) as? PrivateRoomLikeViewImpl.RestoreData)
        mPaperPlaneView = PrivateRoomPaperPlaneViewImpl(findViewById(R.id.paper_plane_container), this)
        // the tool box
        findViewById<View>(R.id.tool_paper_plane).setOnClickListener { onSendPaperPlane() }
        findViewById<View>(R.id.tool_temp_picture).setOnClickListener { onSendTempPicture() }
        findViewById<View>(R.id.tool_background).setOnClickListener { onChangeBackGround() }
        mImagePicker.bindCallBack(object : WrapImagePicker.EmptyImagePickerObserver() {
            override fun onPicked(path: String?) {
                sendTempPicture((path ?: return).replace("file://", ""))
            }
        })
        // Set only after every lateinit view exists, for onDestroy to check.
        mViewsReady = true

        refreshRoom()
        // every seat, also those an earlier screen of this room has drawn
        mMembersView.refreshAll()
        refreshSelfState()
        mMessageView.refresh()
        // The argument is inverted: true shows the disconnected state.
        mTitleView.audioWifiState(!context.isAudioConnected())

        // The observer is bound after the first full draw, so callbacks only update views already
        // filled.
        context.bindObserver(this)
        // The audio engine is opened only when the context was not minimized by an earlier screen
        // of this room. The flag is then cleared because the room is on screen again.
        if (!context.getMinimize()) {
            context.openAudioEngine()
        }
        context.setMinimize(false)
    }

    private fun refreshRoom() {
        val context = mContext ?: return
        mTitleView.updateTitle(context.isMaster())
        if (TextUtils.isEmpty(context.getTag())) {
            mTitleView.defaultTag()
        } else {
            mTitleView.updateTag(context.getTag(), context.getRoomIntroduce(), context.getTagColor())
        }
        mTitleView.setOnlineNumber(context.getOnlineNumber())
        mTitleView.setLikeNumber(context.getLikeCount())
    }

    private fun refreshSelfState() {
        val context = mContext ?: return
        // Checked in order: off a seat gives hand mode; on a seat but banned shows the ban;
        // otherwise free style is on or off as the context says.
        if (!context.isSelfUpSeat()) {
            mSpeakView.turnIntoSpeakByHand()
        } else if (context.isSelfBanMic()) {
            mSpeakView.turnIntoBanMic(true)
        } else {
            mSpeakView.turnIntoFreeStyle(context.isSelfFreeStyle())
        }
    }

    private fun leaveRoom() {
        // Unlike onMinimize, this ends the room context itself before releasing the room's screens
        // and closing this one.
        VoiceRoomCommander.ContextManager.DestroyPrivateRoomContext(null)
        VoiceRoomCommander.ActivityManager.ReleaseActivities()
        closeActivity()
    }

    override fun onBackPressed() {
        // A null context compares unequal to true, so back then leaves the room.
        if (mContext?.isMiniEnable() == true) {
            onMinimize()
        } else {
            onExit()
        }
    }

    override fun onDestroy() {
        // Unbinding first keeps callbacks away from views being torn down. The like view's state
        // is stored before that view is destroyed, under the same key onCreate restores from.
        mContext?.unBindObserver(this)
        if (mViewsReady) {
            mContext?.restoreData(RESTORE_LIKE, mLikeView.getRestore())
            mTitleView.destroy()
            mMembersView.destroy()
            mMessageView.destroy()
            mSpeakView.destroy()
            mLikeView.destroy()
            mPaperPlaneView.destroy()
        }
        mDialogManager.destroy()
        mImagePicker.destroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the picker can read the picked image and call onPicked.
        mImagePicker.onActivityResult(this, requestCode, resultCode, data)
    }

    //========================================context observer======================================
    override fun onRoomRefresh() {
        refreshRoom()
        mMembersView.refreshAll()
        refreshSelfState()
        mMessageView.refresh()
    }

    override fun onSeatChanged(position: Int) {
        // Only this seat is redrawn, but the title and speak bar refresh too, since the online
        // count and the user's own seat can change with it.
        mMembersView.refresh(position)
        refreshRoom()
        refreshSelfState()
    }

    override fun onSpeaking(position: Int, isSpeaking: Boolean) {
        mMembersView.speak(position, isSpeaking)
    }

    override fun onChatMessage() {
        mMessageView.refresh()
    }

    override fun onPaperPlane(paperPlane: PrivateRoomPaperPlane) {
        mPaperPlaneView.addPaperPlane(paperPlane)
    }

    override fun onAudioStateChanged(connected: Boolean) {
        mTitleView.audioWifiState(!connected)
    }

    override fun onForceLeave(message: String?) {
        // An empty message skips the toast; the room is left either way.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShort(message)
        }
        leaveRoom()
    }

    //========================================title======================================
    override fun onManageRoom() {
        val context = mContext ?: return
        // Only the master gets the settings screen, filled from the context's current values.
        if (!context.isMaster()) {
            return
        }
        val payload = PrivateRoomSettingActivity.PayLoad()
        payload.roomId = context.getRoomId()
        payload.roomType = context.getRoomType()
        payload.title = context.getRoomTitle()
        payload.description = context.getRoomIntroduce()
        payload.color = context.getTagColor()
        payload.tag = context.getTag()
        payload.password = context.getRoomPassword()
        PrivateRoomSettingActivity.Launch(this, payload)
    }

    override fun onInvite() {
        mDialogManager.putAndShow(VoiceInviteFriendDialog::class.java.name, VoiceInviteFriendDialog(this))
    }

    override fun onMinimize() {
        mContext?.setMinimize(true)
        closeActivity()
    }

    override fun onOnlineNumber() {
        val context = mContext ?: return
        // the list numbers the seats as the room's lines do, from 1, and the room has 6
        val users = roomUsers(context.getAllMembersForShow()).onEach { it.position += 1 }
        // roomUsers builds new items, so the +1 leaves the context's members untouched; for
        // example, a member at 0 is listed as 1. No seat is being forced, hence false with
        // newPosition -1.
        val bean = VoiceToOnlineBridgeBean(context.getRoomTitle(), users, false, -1)
        bean.maxChairNumber = PrivateRoomTools.MAX_POSITION_REAL
        VoiceOnlineUsersActivity.Launch(this, bean)
    }

    /** The members as the voice room's screens and dialogs take a room's users. */
    private fun roomUsers(members: List<PrivateRoomMemberData>) = members.map {
        // Builds one new item per member, copying id, name, avatar, sex, position and enter time;
        // other fields keep their defaults.
        val user = EnterRoomResult.EnterRoomUserItem()
        user.id = it.memberId
        user.name = it.memberName
        user.avatar = it.memberIcon
        user.sex = it.memberSex
        user.position = it.memberPosition
        user.enter_time = it.memberEnterTime
        user
    }

    override fun onExit() {
        leaveRoom()
    }

    override fun onManageTag() {
        onManageRoom()
    }

    //========================================seats======================================
    override fun onMemberClick(position: Int) {
        val member = mContext?.getMember(position) ?: return
        // Tapping one's own seat does nothing; any other member opens that member's main page.
        if (!member.isMemberSelf) {
            RoomSocketEngineHelper.openUserMainPage(member.memberId)
        }
    }

    override fun onEmptySeatClick(position: Int) {
        // With a null context the comparison gives null, not false, so nothing is sent; nothing is
        // sent for the user's own seat either.
        if (mContext?.isSelfPosition(position) == false) {
            PrivateRoomTools.ExecActionUpSeat(position)
        }
    }

    override fun onLockedSeatClick(position: Int) {
        if (mContext?.isMaster() == true) {
            // Seats are 0-based here and 1-based in the message, so tapping seat 2 sends unlock
            // for 3.
            RoomSocketEngineHelper.sendPositionMessage("unlock", position + 1)
        }
    }

    //========================================speak======================================
    override fun onSwitchToHand(): Boolean = true

    override fun onSwitchToMouse(): Boolean {
        val context = mContext ?: return false
        // Mouth mode needs a seat and no ban, while hand mode is always allowed.
        return context.isSelfUpSeat() && !context.isSelfBanMic()
    }

    override fun onShowGiftDialog() {
        val context = mContext ?: return
        // the voice room's gift dialog reads its members as TransferClassHelper writes them
        val members = roomUsers(context.getAllMembersWithOutMySelf()).map { TransferClassHelper.EnterRoomUser2GameMemberData(it) }
        mDialogManager.putAndShow(VoiceDialogSendGift::class.java.name, VoiceDialogSendGift(this, members))
    }

    /**
     * A null context counts as off seat, so the emotion is refused.
     */
    override fun onBeforeSendEmotion(): Boolean = mContext?.isSelfUpSeat() == true

    override fun onSendEmotion(emotion: VoiceEmotionManager.Emotions.Emotion) {
        val context = mContext ?: return
        // Sent with the user's own seat, and also drawn on that seat here.
        RoomSocketEngineHelper.sendEmotion(emotion.mark, emotion.url, context.getSelfPosition())
        mMembersView.emotion(context.getSelfPosition(), emotion)
    }

    override fun onLike() {
        RoomSocketEngineHelper.sendLikeRoom()
    }

    //========================================paper plane and tool box======================================
    override fun onPaperPlaneReplay(privateRoomPaperPlane: PrivateRoomPaperPlane?) {
        if (privateRoomPaperPlane != null) {
            // A replied plane switches the speak bar to hand mode; null does nothing.
            mSpeakView.turnIntoSpeakByHand()
        }
    }

    /** The members to send to are ticked in a list; the plane goes with the words written under it. */
    override fun onSendPaperPlane() {
        val context = mContext ?: return
        val members = context.getAllMembersWithOutMySelf()
        // With nobody else in the room the dialog is not shown.
        if (members.isEmpty()) {
            ToastUtils.showShort(R.string.private_room_plane_no_member)
            return
        }
        // chosen[i] follows members[i]. The dialog's ticks write into it and the send button keeps
        // the ticked members, so with no tick the plane goes to an empty list.
        val chosen = BooleanArray(members.size)
        val message = EditText(this)
        message.setHint(R.string.private_room_plane_hint)
        val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.private_room_paper_plane)
                .setMultiChoiceItems(members.map { it.memberName }.toTypedArray(), chosen) { _, which, checked -> chosen[which] = checked }
                .setView(message)
                .setPositiveButton(R.string.private_room_send) { _, _ ->
                    RoomSocketEngineHelper.sendPaperPlane(context.getSelfMember(), members.filterIndexed { i, _ -> chosen[i] },
                            message.text.toString().trim(), false)
                }
                .setNegativeButton(R.string.action_cancel, null)
                .create()
        mDialogManager.putAndShow(PrivateRoomPaperPlane::class.java.name, dialog)
    }

    override fun onSendTempPicture() {
        mImagePicker.startPick(this)
    }

    /** As the room's other pictures go: an upload token, the upload, then the picture's URL to the room. */
    private fun sendTempPicture(path: String) {
        val roomId = mContext?.getRoomId() ?: return
        ApiManager.getUploadToken(roomId, ResultCallback<UpLoadTokenResult> { result, e ->
            runOnUiThreadSafely {
                // Without a token, the error's message is shown and nothing is uploaded.
                if (result == null) {
                    ToastUtils.showLong(e?.message)
                    return@runOnUiThreadSafely
                }
                QiNiuManager.UpLoadImage(path, null, result.token, { key, info, response ->
                    val url = response?.optString("url")
                    // Both a good upload result and a non-empty url are needed; otherwise only a
                    // failure toast is shown.
                    if (info?.isOK == true && !url.isNullOrEmpty()) {
                        // kept where the message list looks for a picture's copy, so the sender's own line shows it from here
                        File(path).copyTo(File(PrivateRoomController.tempPicturePath(), url.hashCode().toString()), true)
                        // The upload key and url go to the room as an image chat message.
                        RoomSocketEngineHelper.sendImageChatMessage(key, url)
                    } else {
                        ToastUtils.showLong(R.string.str_upload_failed)
                    }
                }, null)
            }
        })
    }

    override fun onChangeBackGround() {
        val context = mContext ?: return
        // The background screen gets the room id and type, which name the room whose background it
        // changes.
        VoiceRoomBackGroundActivity.Launch(this, context.getRoomId(), context.getRoomType())
    }
}
