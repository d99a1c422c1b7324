/*
 * Edits the master's spy game settings in one form and sends them over the room socket. The fields
 * start from the values held in VoiceRoomConfig.SpyConfig. The system-words button only sends a
 * request; whoever receives the reply must pass it to handleGetSystemWords, which overwrites both
 * word fields. Saving checks the words, sends all settings in one update, then closes.
 */
package cybemex.project.voice.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.R;
import com.garteria.ToastUtils;

import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.voice.api.VoiceSocketHelper;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.model.VoiceWords;

/**
 * The master's spy game settings: the two words (typed, or fetched from the server), one more
 * spy, spies become ghosts, cutting in on the mic, guessing the word. Saving sends them.
 */
public class VoiceSpySettingDialog extends SafeDialog {

    private EditText etFirst;
    private EditText etSecond;
    private CheckBox cbAddOneSpy;
    private CheckBox cbSpyToGhost;
    private CheckBox cbCanInsertMic;
    private CheckBox cbCanGuessWord;

    public VoiceSpySettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.layout_dialog_voice_spy_setting);
        etFirst = (EditText) findViewById(R.id.et_voice_spy_first);
        etSecond = (EditText) findViewById(R.id.et_voice_spy_second);
        cbAddOneSpy = (CheckBox) findViewById(R.id.cb_voice_spy_add_one);
        cbSpyToGhost = (CheckBox) findViewById(R.id.cb_voice_spy_ghost);
        cbCanInsertMic = (CheckBox) findViewById(R.id.cb_voice_spy_insert_mic);
        cbCanGuessWord = (CheckBox) findViewById(R.id.cb_voice_spy_guess_word);
        // The fields are filled from the stored config, so opening and saving without edits
        // resends the current settings.
        etFirst.setText(VoiceRoomConfig.SpyConfig.getFirst());
        etSecond.setText(VoiceRoomConfig.SpyConfig.getSecond());
        cbAddOneSpy.setChecked(VoiceRoomConfig.SpyConfig.isAddOneSpy());
        cbSpyToGhost.setChecked(VoiceRoomConfig.SpyConfig.isSetSpyToGhost());
        cbCanInsertMic.setChecked(VoiceRoomConfig.SpyConfig.isCanInsertMic());
        cbCanGuessWord.setChecked(VoiceRoomConfig.SpyConfig.isCanGuessWord());
        // No answer arrives in this listener; the fetched words come back through
        // handleGetSystemWords.
        findViewById(R.id.btn_voice_spy_system_words).setOnClickListener(v -> VoiceSocketHelper.sendSpyGetSystemWords());
        findViewById(R.id.btn_voice_spy_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_voice_spy_save).setOnClickListener(v -> save());
    }

    /**
     * Puts the words the server picked into the two fields.
     */
    public void handleGetSystemWords(VoiceWords words) {
        // A null reply leaves whatever the master typed untouched.
        if (words == null) {
            return;
        }
        etFirst.setText(words.first);
        etSecond.setText(words.second);
    }

    /**
     * Both words are trimmed. If either ends up empty, for example a field holding only spaces, a
     * toast is shown, nothing is sent and the dialog stays open.
     */
    private void save() {
        String first = etFirst.getText().toString().trim();
        String second = etSecond.getText().toString().trim();
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_spy_words_empty));
            return;
        }
        VoiceSocketHelper.sendSpySettingUpdate(cbAddOneSpy.isChecked(), cbSpyToGhost.isChecked(),
                cbCanInsertMic.isChecked(), cbCanGuessWord.isChecked(), first, second);
        // Closes only after the update has gone to the socket helper. This dialog never writes
        // VoiceRoomConfig itself.
        dismiss();
    }
}
