/*
 * Lets a user choose a voice room background from three grids (default, custom uploads and system
 * images) and sends the choice to the room on leaving. onCreate reads the room id and type, starts
 * loadRoomBackgrounds with an OnCreateResultCallback, and binds an ImagePickerObserver to the
 * WrapImagePicker. Each grid has its own Adapter over VoiceRoomBackGroundItem entries, and each
 * click handler clears the other two adapters and stores the chosen item in mSelectItem. A custom
 * upload is gated by mCurUpLoadingItem and UpLoadTimeController, and uploadItemFinish or
 * uploadItemFailed ends it. The title back button either closes directly or goes through
 * saveChange.
 */
package cybemex.project.voice.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView

import com.R
import com.garteria.ImageLoader
import com.garteria.Logger
import com.garteria.ToastUtils
import com.garteria.view.ScreenUtils
import com.tbruyelle.rxpermissions.RxPermissions

import cybemex.project.common.activity.SafeActivity
import cybemex.project.common.engine.RoomSocketEngineHelper
import cybemex.project.common.tool.WrapImagePicker
import cybemex.project.common.utils.MessageUtils
import cybemex.project.common.utils.Utils
import cybemex.project.common.view.ActionSheetDialog
import cybemex.project.common.view.TitleView
import cybemex.project.voice.api.VoiceRoomApi
import cybemex.project.voice.manager.VoiceRoomCommander
import cybemex.project.voice.model.VoiceRoomBackGroundItem
import cybemex.project.voice.privateroom.PrivateRoomTools

class VoiceRoomBackGroundActivity : SafeActivity() {

    companion object {

        /**
         * Public to read but privately settable; onCreate passes both sizes to the image picker
         * through initImageConfig before any pick can start.
         */
        var UPLOAD_WIDTH: Int = PrivateRoomTools.DEFAULT_BACKGROUND_WIDTH
            private set
        var UPLOAD_HEIGHT: Int = PrivateRoomTools.DEFAULT_BACKGROUND_HEIGHT
            private set

        /**
         * Returns without starting anything if either argument is empty; the "room_id" and "type"
         * extras are the keys onCreate reads back.
         */
        fun Launch(context: Context, roomId: String, roomType: String) {
            if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(roomType))
                return
            val intent = Intent(context, VoiceRoomBackGroundActivity::class.java)
            intent.putExtra("room_id", roomId)
            intent.putExtra("type", roomType)
            context.startActivity(intent)
        }
    }

    /**
     * The three adapters, mUpLoadTimeController, mRoomId and mRoomType are lateinit, so the grid
     * listeners that use them must not fire before they are assigned.
     */
    internal lateinit var mDefaultAdapter: Adapter
    internal lateinit var mCustomAdapter: Adapter
    internal lateinit var mSystemAdapter: Adapter
    internal lateinit var mDefaultGridView: GridView
    internal lateinit var mCustomGridView: GridView
    internal lateinit var mSystemGridView: GridView
    private lateinit var mPermission: RxPermissions
    private var mActionSheetDialog: ActionSheetDialog? = null
    /**
     * Set by closeActivity before finishing, so anything holding this activity can see it is
     * closing.
     */
    internal var mUpLoadCancel: Boolean = false
    /**
     * Non-null while an upload is in progress; a tap on the add placeholder is refused with a
     * toast until uploadItemFinish or uploadItemFailed clears it.
     */
    internal var mCurUpLoadingItem: VoiceRoomBackGroundItem? = null
    /**
     * The single choice that saveChange sends; null means nothing has been chosen yet.
     */
    internal var mSelectItem: VoiceRoomBackGroundItem? = null
    /** The custom image long-pressed for deletion (the choice to apply stays mSelectItem). */
    internal var mDeleteItem: VoiceRoomBackGroundItem? = null
    /**
     * The last custom image whose upload finished; uploadItemFailed puts it back in slot 0 for
     * "privacy" rooms.
     */
    internal var mFirstCustomUpLoadItem: VoiceRoomBackGroundItem? = null
    /**
     * When true, the title back button closes without sending anything; when false it goes through
     * saveChange.
     */
    internal var mCanExit = true
    internal lateinit var mUpLoadTimeController: UpLoadTimeController
    internal lateinit var mRoomId: String
    internal lateinit var mRoomType: String
    private lateinit var mTitle: TitleView
    private val mImagePicker = WrapImagePicker()

    /**
     * Caches the cell's child views on the inflated view's tag so recycled cells skip
     * findViewById.
     */
    private class ViewHolder {
        var check: ImageView? = null
        var progress: View? = null
        var progressContainer: View? = null
        var add: View? = null
        var background: ImageView? = null
    }


    /**
     * Selection state lives on each item's selected flag, not in the adapter, and every change
     * calls notifyDataSetChanged so the grid redraws.
     */
    internal class Adapter(private val mContext: Context, private val mData: MutableList<VoiceRoomBackGroundItem>) : BaseAdapter() {
        /**
         * Does nothing if the item is already selected, so a repeat tap does not toggle it off;
         * since selected is false here, the negation always sets it to true.
         */
        fun select(position: Int) {
            if (mData[position].selected) return
            mData[position].selected = !mData[position].selected
            notifyDataSetChanged()
        }

        fun clearSelected() {
            for (style in mData) {
                style.selected = false
            }
            notifyDataSetChanged()
        }

        /**
         * Marks the given object directly without checking its position, which is how
         * uploadItemFinish selects an item it holds by reference.
         */
        fun select(item: VoiceRoomBackGroundItem) {
            item.selected = true
            notifyDataSetChanged()
        }

        /**
         * Overwrites index 0 instead of inserting, so the list keeps its size; it needs a
         * non-empty list.
         */
        fun replaceFirst(item: VoiceRoomBackGroundItem) {
            mData[0] = item
            notifyDataSetChanged()
        }

        fun addFirst(item: VoiceRoomBackGroundItem) {
            mData.add(0, item)
            notifyDataSetChanged()
        }

        fun add(item: VoiceRoomBackGroundItem) {
            mData.add(item)
            notifyDataSetChanged()
        }


        /**
         * Clears isLoading before removing, so the item object no longer reads as loading wherever
         * else it is still held.
         */
        fun remove(item: VoiceRoomBackGroundItem) {
            item.isLoading = false
            mData.remove(item)
            notifyDataSetChanged()
        }

        /**
         * Scans for entries whose id matches the given item; on each match it clears the given
         * item's own isLoading flag and redraws.
         */
        fun uploadDone(item: VoiceRoomBackGroundItem?) {
            item?.let {
                for (member in mData) {
                    if (TextUtils.equals(it.id, member.id)) {
                        it.isLoading = false
                        notifyDataSetChanged()
                    }
                }
            }
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var holder: ViewHolder?
            var convertView = convertView
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.layout_private_room_background_item, null)
                holder = ViewHolder()
                holder.background = convertView!!.findViewById(R.id.item_background_iv) as ImageView
                holder.check = convertView.findViewById(R.id.item_check) as ImageView
                holder.add = convertView.findViewById(R.id.item_add)
                holder.progress = convertView.findViewById(R.id.progress)
                holder.progressContainer = convertView.findViewById(R.id.progress_container)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            val data = getItem(position)

            // An add placeholder shows only the add view and returns early, so none of the image
            // or progress code below runs for it.
            if (data.isAddPlaceHolder) {
                // just show add

                holder.check?.visibility = View.GONE
                holder.add?.visibility = View.VISIBLE
                holder.background?.visibility = View.GONE
                holder.progress?.visibility = View.GONE
                holder.progressContainer?.visibility = View.GONE
                return convertView
            } else {
                holder.check?.visibility = View.VISIBLE
                holder.add?.visibility = View.GONE
                holder.background?.visibility = View.VISIBLE
            }

            // A resourceId of -1 means a URL image: a non-empty localUrl wins, otherwise url is
            // used, blurred when bgNeedBlur is set. Any other resourceId is a bundled drawable,
            // again blurred or loaded plain. Every path loads at the fixed 80dp square size.
            if (data.resourceId == -1) {
                if (TextUtils.isEmpty(data.localUrl)) {
                    if (data.bgNeedBlur) {
                        val url = data.url ?: ""
                        VoiceRoomCommander.BackGroundManager.BlurBackGround(url, holder.background!!, null, mWidth, mHeight)
                    } else {
                        ImageLoader.load(holder.background!!.context, data.url, holder.background!!, mWidth, mHeight)
                    }
                } else {
                    ImageLoader.load(holder.background!!.context, data.localUrl, holder.background!!, mWidth, mHeight)
                }
            } else {
                if (data.bgNeedBlur) {
                    VoiceRoomCommander.BackGroundManager.BlurBackGround(data.resourceId, holder.background!!, null, mWidth, mHeight)
                } else {
                    ImageLoader.load(holder.background!!.context, data.resourceId, holder.background!!, mWidth, mHeight)
                }
            }
            // While loading, the progress views show and the check is forced to the unchecked icon
            // whatever the selected flag says.
            if (data.isLoading) {
                holder.progress!!.visibility = View.VISIBLE
                holder.progressContainer!!.visibility = View.VISIBLE
                holder.check!!.setImageResource(R.drawable.ico_private_room_check_false)
            } else {
                holder.progress!!.visibility = View.GONE
                holder.progressContainer!!.visibility = View.GONE
                if (data.selected) {
                    holder.check!!.setImageResource(R.drawable.ico_private_room_check_true)
                } else {
                    holder.check!!.setImageResource(R.drawable.ico_private_room_check_false)
                }
            }

            return convertView
        }

        override fun getItem(position: Int) = mData[position]

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount() = mData.size

        companion object {

            /**
             * Shared by all three adapters, so every cell image is requested at 80dp in pixels for
             * the current screen density.
             */
            val mWidth = ScreenUtils.dpToPx(80f)
            val mHeight = ScreenUtils.dpToPx(80f)
        }

    }

    override fun onActivityWindowInitFinish() {

    }

    /**
     * Order: flag the cancel, unregister from the commander, then finish, which also dismisses the
     * sheet and releases the picker.
     */
    override fun closeActivity() {
        mUpLoadCancel = true
        VoiceRoomCommander.ActivityManager.UnRegisterActivity(this)
        finish();
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPermission = RxPermissions(this)
        VoiceRoomCommander.ActivityManager.RegisterActivity(this)
        Utils.setWindowStatusBarColor(this, R.color.personal_info_back_color)
        mImagePicker.initImageConfig(UPLOAD_WIDTH, UPLOAD_HEIGHT)
        mRoomId = intent.getStringExtra("room_id")
        mRoomType = intent.getStringExtra("type")
        setContentView(R.layout.layout_private_room_background)
        mTitle = findViewById(R.id.title) as TitleView
        mTitle.setTitle(R.string.str_private_room_background_title)
        // With mCanExit false, the title back button only closes when saveChange finds a
        // selection; otherwise the user stays on the page with a toast.
        mTitle.setActionBack {
            if (mCanExit) {
                this.closeActivity()
            } else {
                saveChange()
            }
        }


        mDefaultGridView = findViewById(R.id.default_gridview) as GridView
        mCustomGridView = findViewById(R.id.custom_bg_gridview) as GridView
        mSystemGridView = findViewById(R.id.backgroud_gridview) as GridView

        //复原默认
        mDefaultGridView.setOnItemClickListener { parent, view, position, id ->
            mDefaultAdapter.select(position)
            mSelectItem = mDefaultAdapter.getItem(position)
            mCustomAdapter.clearSelected()
            mSystemAdapter.clearSelected()
        }

        // Returning true consumes the long press so the item click does not also fire. A selected
        // item is refused with a toast, and items that are loading or are the add placeholder are
        // ignored.
        mCustomGridView.setOnItemLongClickListener { parent, view, position, id ->
            mDeleteItem = mCustomAdapter.getItem(position)
            if (mDeleteItem?.selected == true) {
                ToastUtils.showLong(R.string.str_private_room_background_selected_delete_error)
            } else if (mDeleteItem != null && mDeleteItem?.isLoading == false && mDeleteItem?.isAddPlaceHolder == false) {

                beginDeletePhoto()
            }
            true
        }

        // A tap on an item that is still uploading does nothing; the add placeholder starts a pick
        // only when no upload is running and the controller still allows one.
        mCustomGridView.setOnItemClickListener { parent, view, position, id ->
            val item = mCustomAdapter.getItem(position)
            if (item.isLoading) {
                return@setOnItemClickListener
            }
            if (item.isAddPlaceHolder) {
                if (mCurUpLoadingItem != null) {
                    ToastUtils.showLong(R.string.str_upload_cur_is_uploading)
                } else if (mUpLoadTimeController.canUpLoad()) {
                    beginSelectUpLoadPhoto()
                } else {
                    ToastUtils.showLong(R.string.str_upload_time_limit)
                }
            } else {
                mCustomAdapter.clearSelected()
                mCustomAdapter.select(position)
                mSelectItem = mCustomAdapter.getItem(position)
                mDefaultAdapter.clearSelected()
                mSystemAdapter.clearSelected()
            }
        }

        //系统背景
        mSystemGridView.setOnItemClickListener { parent, view, position, id ->
            mSystemAdapter.clearSelected()
            mSystemAdapter.select(position)
            mSelectItem = mSystemAdapter.getItem(position)
            mDefaultAdapter.clearSelected()
            mCustomAdapter.clearSelected()
        }

        VoiceRoomApi.loadRoomBackgrounds(mRoomId, OnCreateResultCallback(this))
        mImagePicker.bindCallBack(ImagePickerObserver(this))
    }

    /**
     * Ends an upload that succeeded: the uploaded item becomes the only selection and the saved
     * choice, is remembered for restoring later, and clearing mCurUpLoadingItem allows the next
     * upload. It does nothing if no upload is running.
     */
    internal fun uploadItemFinish() {
        mCurUpLoadingItem?.let { it ->
            mCustomAdapter.uploadDone(it)
            mSystemAdapter.clearSelected()
            mCustomAdapter.clearSelected()
            mDefaultAdapter.clearSelected()
            mCustomAdapter.select(it)
            mSelectItem = it
            mFirstCustomUpLoadItem = it
            mCurUpLoadingItem = null
        }
    }

    /**
     * For a "privacy" room that already has a finished upload, the earlier image goes back into
     * slot 0 and is selected again. Otherwise the failed item is removed from the custom grid.
     * mCurUpLoadingItem is cleared either way.
     */
    internal fun uploadItemFailed() {
        mCurUpLoadingItem?.let { it ->
            val oldItem = mFirstCustomUpLoadItem
            if (TextUtils.equals(mRoomType, "privacy") && oldItem != null) {
                // restore the previously uploaded custom background
                mCustomAdapter.replaceFirst(oldItem)
                mSystemAdapter.clearSelected()
                mCustomAdapter.clearSelected()
                mDefaultAdapter.clearSelected()
                mCustomAdapter.select(oldItem)
            } else {
                mCustomAdapter.remove(it)
            }
            mCurUpLoadingItem = null
        }
    }

    /**
     * Sends the selected item's url, type and id over the room socket, then closes; with no
     * selection it only shows a toast and stays open.
     */
    private fun saveChange() {
        mSelectItem?.let {
            val url = it.url
            val type = it.type
            RoomSocketEngineHelper.sendUpdateBackGround(url, type, it.id)
            closeActivity()
        } ?: let {
            ToastUtils.showLong(R.string.str_private_room_background_need_selected)
        }
    }

    /**
     * Left empty, so the system back key is ignored and the title back button is the only way out.
     */
    override fun onBackPressed() {

    }

    /**
     * Calls super first, then dismisses any showing sheet and destroys the picker, so every route
     * to finish releases them.
     */
    override fun finish() {
        super.finish()
        if (mActionSheetDialog?.isShowing == true) {
            mActionSheetDialog?.dismiss()
        }
        mImagePicker.destroy()
    }

    fun beginSelectUpLoadPhoto() {
        mImagePicker.startPick(this)
    }

    /**
     * The sheet is built once and reused on later long presses; a sheet that is already showing is
     * dismissed before it is shown again.
     */
    fun beginDeletePhoto() {
        if (mActionSheetDialog?.isShowing == true) {
            mActionSheetDialog?.dismiss()
        }
        if (mActionSheetDialog == null) {
            mActionSheetDialog = ActionSheetDialog(this).builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(MessageUtils.getString(R.string.delete), ActionSheetDialog.SheetItemColor.Blue, DeletePhotoClickListener(this))
        }
        mActionSheetDialog?.show()
    }

    /**
     * Passes every result to the picker, which started the pick and handles its own request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mImagePicker.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * upload_limit of -1 means no limit. Otherwise uploads are allowed while upload_times is below
     * the limit: with a limit of 3 and 2 uploads, canUpLoad is true; after upLoadSuccess raises
     * the count to 3, it is false.
     */
    class UpLoadTimeController(var upload_limit: Int, var upload_times: Int) {

        fun upLoadSuccess() {
            upload_times++
        }

        fun canUpLoad(): Boolean {
            return upload_limit == -1 || (upload_times < upload_limit)
        }
    }

    /**
     * Logs under the activity's class name as the tag.
     */
    internal fun printLog(info: String) {
        Logger.log("VoiceRoomBackGroundActivity", info)
    }
}
