/*
 * Lets a user edit a private voice room's name, introduction, tag and password, then sends the
 * edited values over the room socket when the title bar's back action is used. Launch stores a
 * PayLoad with TransportHelper under TAG, and onCreate reads it back; without one, the screen
 * closes at once. onCreate fills the fields from the payload, then asks VoiceRoomApi for the room
 * config and fills the tag grid from its tags. If a preset matches the payload's tag, that preset
 * is selected; otherwise the screen switches to a custom tag edited with a text field and color
 * picker. The fields color, tag and password hold the current choice; grid clicks and updateCurTag
 * change them, and handleSave reads them.
 */
package cybemex.project.voice.privateroom

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.R
import com.garteria.ToastUtils
import com.garteria.transport.TransportHelper
import com.garteria.transport.Transportable
import com.garteria.view.ColorPickerView
import com.garteria.view.CornerTextView
import com.common.StringUtils
import com.toolkit.callback.ResultCallback
import com.toolkit.callback.ValueCallback
import cybemex.project.common.engine.RoomSocketEngineHelper
import cybemex.project.common.tool.DialogManager
import cybemex.project.common.utils.MessageUtils
import cybemex.project.common.utils.Utils
import cybemex.project.common.view.TitleView
import cybemex.project.voice.api.VoiceRoomApi
import cybemex.project.voice.dialog.RoomPasswordDialog
import cybemex.project.voice.model.VoiceRoomConfigAPI
import cybemex.project.voice.privateroom.model.PrivateRoomTagItem

class PrivateRoomSettingActivity : PrivateRoomBaseActivity(), View.OnClickListener {

    /**
     * Values handed over by Launch; each defaults to an empty string, and onCreate treats an empty
     * tag or color as no saved tag.
     */
    class PayLoad : Transportable {
        var roomId = ""
        var roomType = ""
        var title = ""
        var description = ""
        var color = ""
        var tag = ""
        var password = ""
    }


    private lateinit var titleView: TitleView
    private lateinit var colorPicker: ColorPickerView
    private lateinit var tagText: CornerTextView
    private lateinit var tagEditText: EditText
    private lateinit var tagContainer: View
    /**
     * True while the custom tag editor is active; handleSave then takes the tag from tagEditText
     * instead of the grid selection.
     */
    private var customTagEnable = false
    private lateinit var tagGridView: GridView
    private lateinit var adapter: Adapter
    private lateinit var roomNameEditText: EditText
    private lateinit var roomIntroduceEditText: EditText
    private lateinit var roomPasswordView: View
    private lateinit var roomPasswordText: TextView
    private val dialogTag = "PrivateRoomSettingPasswordDialog"

    /**
     * Current tag color as hex digits. Picker values come from Integer.toHexString without a '#',
     * so opaque red 0xFFFF0000 becomes "ffff0000"; colors from the payload or the grid are kept as
     * given.
     */
    private var color = ""
    private var tag = ""
    private var roomName = ""
    private var roomIntroduce = ""
    private var password = ""
    private val dialogManager = DialogManager()

    companion object {

        val TAG = "PrivateRoomSettingActivity"

        // Stores the payload in TransportHelper before starting the activity, so onCreate can read
        // it under the same TAG.
        fun Launch(activity: Activity, payload: PayLoad) {
            val intent = Intent(activity, PrivateRoomSettingActivity::class.java)
            TransportHelper.putTransportable(TAG, payload)
            activity.startActivity(intent)
        }

    }

    private var payload: PayLoad? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When no payload was stored, the activity closes before setContentView, so no view is
        // looked up and none of the lateinit views are set.
        payload = TransportHelper.getTransport(TAG) as PayLoad?
        if (payload == null) {
            closeActivity()
            return
        }

        Utils.setWindowStatusBarColor(this, R.color.personal_info_back_color)
        setContentView(R.layout.layout_private_room_setting)
        titleView = findViewById(R.id.title) as TitleView
        // The title's back action is the only exit that saves, since onBackPressed is empty.
        titleView.setActionBack {
            handleSave()
        }
        titleView.setTitle(R.string.str_private_room_setting_title)

        // Params

        roomNameEditText = findViewById(R.id.edittext_room_name) as EditText
        roomNameEditText.setText(payload!!.title)
        roomName = payload!!.title

        roomIntroduceEditText = findViewById(R.id.edittext_room_introduce) as EditText
        roomIntroduceEditText.setText(payload!!.description)
        roomIntroduce = payload!!.description

        tagText = findViewById(R.id.tag_text) as CornerTextView
        tagEditText = findViewById(R.id.edit_room_tag) as EditText
        tagContainer = findViewById(R.id.tag_text_container)

        roomPasswordView = findViewById(R.id.container5)
        roomPasswordText = findViewById(R.id.room_password) as TextView
        roomPasswordText.setText(payload!!.password)
        roomPasswordView.setOnClickListener(this)
        password = payload!!.password

        val data = ArrayList<PrivateRoomTagItem>()
        tagGridView = findViewById(R.id.room_tag_gridview) as GridView
        adapter = Adapter(this, data)
        tagGridView.adapter = adapter
        // Picking a preset clears every selection, marks the clicked one, leaves custom mode
        // without resetting it, and makes the item's text and color current.
        tagGridView.setOnItemClickListener({ _, _, position, _ ->
            adapter.clearState()
            adapter.click(position)
            enableCustomTag(false, false)
            val item = adapter.getItem(position)
            if (item != null) {
                updateCurTag(item.text, item.color);
            }
        })


        colorPicker = findViewById(R.id.color_picker) as ColorPickerView

        colorPicker.setIndicatorColor(Color.GRAY)
        colorPicker.setOrientation(ColorPickerView.Orientation.HORIZONTAL)
        colorPicker.setOnColorPickerChangeListener(object : ColorPickerView.ColorPickerListener {
            override fun onStartTracking(view: ColorPickerView?) {

            }

            override fun onStopTracking(view: ColorPickerView?) {

            }

            override fun onColorChanged(view: ColorPickerView?, newColor: Int) {
                runOnUiThreadSafely {
                    // Stores the picked ARGB value as hex without '#'. The preview border is
                    // recolored by adding the '#' back; a string that parseColor rejects only logs
                    // the exception.
                    color = Integer.toHexString(newColor)
                    printLog("select color $color")
                    try {
                        tagText.setBorderColor(Color.parseColor("#" + color))
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        })

        // color is still empty here, so it briefly takes the picker's value; the payload's color
        // then replaces it just below.
        if (color.isBlank()) {
            color = "${Integer.toHexString(colorPicker.getColor())}"
        }

        tag = payload!!.tag

        color = payload!!.color

        tagText.setText(MessageUtils.getString(R.string.str_private_room_tag_custom))

        tagContainer.setOnClickListener {
            if (!customTagEnable) {
                enableCustomTag(true, true)
            }
        }

        // Fills the tag grid from the room's default config, handling the reply on the UI thread.
        // A null result makes the !! throw, so the catch logs it, the grid stays empty, and tag
        // and color stay as the payload set them.
        VoiceRoomApi.requestRoomConfig(payload!!.roomId, payload!!.roomType, object : ResultCallback<VoiceRoomConfigAPI> {
            override fun onResult(result: VoiceRoomConfigAPI?, e: Exception?) {
                runOnUiThreadSafely {
                    try {
                        val tags = result!!.default_config.tags
                        // The loop variables tag and color shadow the fields only inside this
                        // loop; after it, tag and color again mean the payload values.
                        for (tag in tags) {
                            val color = tag.color;
                            val text = tag.text;
                            val privateRoomTagItem = PrivateRoomTagItem(color, text)
                            data.add(privateRoomTagItem)
                        }
                        adapter.notifyDataSetChanged()


                        if (data.size > 0) {


                            // A saved tag is matched on exact text and color, so "#ff3366" and
                            // "ff3366" count as different. An unmatched saved tag falls back to
                            // custom mode with its own values shown.
                            if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(color)) {
                                var customTag = true
                                for (item in data) {
                                    if (TextUtils.equals(item.color, color) &&
                                            TextUtils.equals(item.text, tag)) {
                                        item.isSelected = true
                                        updateCurTag(item.text, item.color)
                                        customTag = false
                                    }
                                }

                                adapter.notifyDataSetChanged()
                                if (customTag) {
                                    enableCustomTag(true, false)
                                    updateCustomTag(tag, color)
                                }

                            } else {
                                // With no saved tag, the first preset is selected and made
                                // current.
                                enableCustomTag(false, false);
                                adapter.click(0)
                                adapter.notifyDataSetChanged()
                                val item = adapter.getItem(0)
                                if (item != null) {
                                    updateCurTag(item.text, item.color)
                                }
                            }

                        } else {
                            // With no presets, custom mode is turned on showing the payload's tag
                            // and color, which may both be empty.
                            enableCustomTag(true, false);
                            updateCustomTag(tag, color)
                        }


                    } catch (ex: Exception) {
                        ex.printStackTrace();
                    }

                }

            }
        })
    }

    /**
     * Shows a tag in the custom editor and preview. Any '#' is stripped and one is added back, so
     * both "#ff0000" and "ff0000" parse; a blank color leaves the border unchanged.
     */
    private fun updateCustomTag(tag: String, tagColor: String) {
        tagEditText.setText(tag)
        tagText.setText(tag);
        if (!tagColor.isBlank()) {
            val color = tagColor.replace("#", "");
            try {
                tagText.setBorderColor(Color.parseColor("#" + color))
            } catch (ex: Exception) {
                ex.printStackTrace();
            };
        }
    }

    /**
     * Sets the tag and color that handleSave sends; it updates no views.
     */
    private fun updateCurTag(tag: String, tagColor: String) {
        color = tagColor;
        this.tag = tag;
        printLog("update Tag:" + this.tag + " , TagColor:" + color);
    }


    /**
     * enable turns on the picker and text field and clears the grid selection. toDefault also
     * empties the tag and takes the picker's current color, so tapping the custom box starts a
     * fresh tag. Disabling only greys out the editor and keeps its text.
     */
    private fun enableCustomTag(enable: Boolean, toDefault: Boolean) {
        customTagEnable = enable
        if (customTagEnable) {
            adapter.clearState()
            colorPicker.setEnable(true)
            tagEditText.setEnabled(true)
            tagContainer.setBackgroundResource(R.drawable.drawable_private_room_tag_clicked)
            if (toDefault) {
                // 重置默认值
                val color = Integer.toHexString(colorPicker.getColor())
                updateCurTag("", color);
                updateCustomTag(tag, color)
                try {
                    tagText.setBorderColor(Color.parseColor("#" + color))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        } else {
            colorPicker.setEnable(false)
            tagEditText.setEnabled(false)
            tagContainer.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Ignores the system back key, so leaving goes through the title back action and handleSave.
     */
    override fun onBackPressed() {

    }


    private fun printLog(log: String) {
        Log.i("PrivateRoomSetting", log)
    }


    /**
     * Shows the tag items as bordered labels. It holds the same list that onCreate fills, so items
     * added there appear after notifyDataSetChanged.
     */
    class Adapter(mContext: Context, mData: MutableList<PrivateRoomTagItem>) : BaseAdapter() {
        var mContext = mContext
        var mData = mData
        override fun getItem(position: Int): PrivateRoomTagItem? {
            return mData[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return mData.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var viewHolder: ViewHolder
            var view: View? = convertView
            // Inflates a row once and keeps its views in a ViewHolder on the view's tag; recycled
            // rows reuse it.
            if (view == null) {

                viewHolder = ViewHolder()
                view = View.inflate(mContext, R.layout.layout_private_room_tag, null)
                viewHolder.text = view!!.findViewById(R.id.tag_text) as CornerTextView
                viewHolder.textContainer = view.findViewById(R.id.tag_text_container)
                view.tag = viewHolder
            } else {
                viewHolder = view.tag as ViewHolder
            }
            val item = getItem(position)
            if (item != null) {
                try {
                    viewHolder.text!!.setText(item.text)
                    try {
                        // The '#' is removed and re-added so colors with or without it parse; a
                        // bad string leaves a recycled row with the border from its earlier bind.
                        var tagColor = "";
                        tagColor = item.color
                        if (!item.color.isNullOrBlank()) {
                            tagColor = item.color.replace("#", "");
                        }
                        viewHolder.text!!.setBorderColor(Color.parseColor("#" + tagColor));
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    if (item.isSelected) {
                        viewHolder.textContainer!!.setBackgroundResource(R.drawable.drawable_private_room_tag_clicked)
                    } else {
                        viewHolder.textContainer!!.setBackgroundColor(Color.TRANSPARENT)
                    }
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }
            }
            return view
        }

        /**
         * Only sets the flag; the grid click handler clears other selections first with
         * clearState, so one item ends up selected.
         */
        fun click(position: Int) {
            mData?.get(position)?.isSelected = true
            notifyDataSetChanged()
        }

        fun clearState() {
            for (item in mData) {
                item.isSelected = false
            }
            notifyDataSetChanged()
        }


    }

    class ViewHolder {
        var text: CornerTextView? = null
        var textContainer: View? = null
    }


    /**
     * Closing also destroys any password dialog held by dialogManager.
     */
    override fun closeActivity() {
        super.closeActivity()
        dialogManager.destroy()
    }

    /**
     * 更新主题
     */
    fun handleSave() {
        // In custom mode the tag comes from the text field; otherwise it stays as the grid
        // selection or payload set it.
        roomName = roomNameEditText.text.toString()
        roomIntroduce = roomIntroduceEditText.text.toString()
        if (customTagEnable) {
            tag = tagEditText.text.toString()
        }

        // A blank tag is sent as is; a non-blank one must pass StringUtils.isValid, or a toast
        // shows and the screen stays open.
        if (tag.isBlank() || StringUtils.isValid(tag)) {
            RoomSocketEngineHelper.sendUpdateTheme(roomName, roomIntroduce, color, tag, password)
            closeActivity()
        } else {
            ToastUtils.showLong(R.string.str_private_room_tag_input_error)
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.container5 -> {
                // The dialog is always pre-filled with the payload's password, not one chosen
                // earlier on this screen. Its callback updates the password field that handleSave
                // sends, and the label.
                val defaultPassword = payload!!.password
                val dialog = RoomPasswordDialog(this, defaultPassword, object : ValueCallback<String> {
                    override fun func(arg: String) {
                        password = arg
                        roomPasswordText.setText(password)
                    }
                })
                // Registered under dialogTag so closeActivity can destroy it.
                dialogManager.putAndShow(dialogTag, dialog)
            }
        }
    }
}
