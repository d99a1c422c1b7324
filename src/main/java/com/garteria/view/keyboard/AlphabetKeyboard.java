/*
 * Letter keyboard built on BaseKeyboard: the constructor wraps an inflated layout in a vertical
 * LinearLayout, collects the 26 letter buttons in the order of the alphabet string and routes
 * every key's click to BaseKeyboard.onClick. Letter buttons carry String tags that become
 * characters; control keys carry Integer key codes that reach handleKeyAction. The shift key flips
 * a shared flag, swaps its icon and rewrites each letter's tag and label, and resetState returns
 * all of these to lowercase.
 */
package com.garteria.view.keyboard;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garteria.view.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import cn.sytarex.toolkit.R;

/**
 * Alphabet virtual keyboard.
 */
public class AlphabetKeyboard extends BaseKeyboard {

  /**
   * Letters in keyboard order; position i matches the i-th button added in inflateKeys.
   */
  private static final String alphabet = "qwertyuiopasdfghjklzxcvbnm";
  /**
   * True while keys show and send capitals; read by refreshKeyCase.
   */
  private boolean shifted = false;
  private Context context;
  /**
   * Must hold exactly the 26 letter buttons, since the tag and label loops index alphabet by list
   * position.
   */
  private List<MaterialButton> letterButtons = new ArrayList<>();

  public AlphabetKeyboard(ViewGroup parentView, KeyActionListener listener) {
    super(parentView, listener);
    context = parentView.getContext();
    keyboardLayout = new LinearLayout(context);
    ((LinearLayout) keyboardLayout).setOrientation(LinearLayout.VERTICAL);
    // keyboardLayout has to be set first: inflateKeys takes its context from it and buildLayout
    // adds the keys into it.
    buildLayout();
  }

  /**
   * The tag is what BaseKeyboard.onClick sends, so a shifted q key delivers 'Q'.
   */
  private void setKeyTags(boolean shifted) {
    if (!shifted) {
      //convert to lower case
      for (int i = 0; i < letterButtons.size(); i++) {
        letterButtons.get(i).setTag(alphabet.substring(i, i + 1).toLowerCase());
      }
    } else {
      //convert to upper case
      for (int i = 0; i < letterButtons.size(); i++) {
        letterButtons.get(i).setTag(alphabet.substring(i, i + 1).toUpperCase());
      }
    }
  }

  /**
   * Labels mirror the tags so the visible letter matches the character sent.
   */
  private void setKeyLabels(boolean shifted) {
    if (!shifted) {
      //convert to lower case
      for (int i = 0; i < letterButtons.size(); i++) {
        letterButtons.get(i).setText(alphabet.substring(i, i + 1).toLowerCase());
      }
    } else {
      //convert to upper case
      for (int i = 0; i < letterButtons.size(); i++) {
        letterButtons.get(i).setText(alphabet.substring(i, i + 1).toUpperCase());
      }
    }
  }


  private void bindKeyListeners() {
    for (MaterialButton keyButton : letterButtons) {
      // The keyboard itself is the listener, so clicks go through BaseKeyboard.onClick and its tag
      // dispatch.
      keyButton.setOnClickListener(this);
    }
  }

  public void buildLayout() {
    View keyboardView = inflateKeys();
    bindKeyListeners();
    keyboardLayout.addView(keyboardView, ScreenHelper.createKeyboardLayoutParams());
  }


  public View inflateKeys() {
    // Letters are added in the string's order q..p, a..l, z..m; the button order and the alphabet
    // string must stay aligned or tags go to the wrong keys.
    View keyboard = View.inflate(keyboardLayout.getContext(), R.layout.layout_alphabet_keyboard, null);
    MaterialButton keyqLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_q);
    letterButtons.add(keyqLabel);
    MaterialButton keywLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_w);
    letterButtons.add(keywLabel);
    MaterialButton keyeLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_e);
    letterButtons.add(keyeLabel);
    MaterialButton keyrLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_r);
    letterButtons.add(keyrLabel);
    MaterialButton keytLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_t);
    letterButtons.add(keytLabel);
    MaterialButton keyyLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_y);
    letterButtons.add(keyyLabel);
    MaterialButton keyuLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_u);
    letterButtons.add(keyuLabel);
    MaterialButton keyiLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_i);
    letterButtons.add(keyiLabel);
    MaterialButton keyoLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_o);
    letterButtons.add(keyoLabel);
    MaterialButton keypLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_p);
    letterButtons.add(keypLabel);
    MaterialButton keyaLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_a);
    letterButtons.add(keyaLabel);
    MaterialButton keysLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_s);
    letterButtons.add(keysLabel);
    MaterialButton keydLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_d);
    letterButtons.add(keydLabel);
    MaterialButton keyfLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_f);
    letterButtons.add(keyfLabel);
    MaterialButton keygLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_g);
    letterButtons.add(keygLabel);
    MaterialButton keyhLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_h);
    letterButtons.add(keyhLabel);
    MaterialButton keyjLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_j);
    letterButtons.add(keyjLabel);
    MaterialButton keykLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_k);
    letterButtons.add(keykLabel);
    MaterialButton keylLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_l);
    letterButtons.add(keylLabel);
    MaterialButton keyzLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_z);
    letterButtons.add(keyzLabel);
    MaterialButton keyxLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_x);
    letterButtons.add(keyxLabel);
    MaterialButton keycLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_c);
    letterButtons.add(keycLabel);
    MaterialButton keyvLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_v);
    letterButtons.add(keyvLabel);
    MaterialButton keybLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_b);
    letterButtons.add(keybLabel);
    MaterialButton keynLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_n);
    letterButtons.add(keynLabel);
    MaterialButton keymLabel = (MaterialButton)keyboard.findViewById(R.id.keyboard_m);
    letterButtons.add(keymLabel);

    final MaterialButton doneLabel = (MaterialButton) keyboard.findViewById(R.id.keyboard_done);
    // Control keys get Integer tags, so onClick sends them to handleKeyAction instead of emitting
    // a character.
    doneLabel.setTag(KeyEvent.KEYCODE_ENTER);
    doneLabel.setOnClickListener(this);

    final MaterialButton shiftLabel = (MaterialButton) keyboard.findViewById(R.id.keyboard_shift);
    // This tag also lets toggleShift and resetState find the shift key with findViewWithTag.
    shiftLabel.setTag(KeyEvent.KEYCODE_SHIFT_LEFT);
    shiftLabel.setOnClickListener(this);

    final MaterialButton backLabel = (MaterialButton) keyboard.findViewById(R.id.keyboard_delete);
    backLabel.setTag(KeyEvent.KEYCODE_DEL);
    backLabel.setOnClickListener(this);
    // A long press deletes forward instead; returning true consumes it so no click follows.
    backLabel.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        keyListener.onForwardDelete();
        return true;
      }
    });
    final MaterialButton closeLabel = (MaterialButton) keyboard.findViewById(R.id.keyboard_hide);
    // KEYCODE_BACK has the value 4, equal to KEYCODE_HIDE, so the base class hides the keyboard
    // for this key.
    closeLabel.setTag(KeyEvent.KEYCODE_BACK);
    closeLabel.setOnClickListener(this);

    final MaterialButton spaceBarLabel = (MaterialButton) keyboard.findViewById(R.id.keyboard_space);
    spaceBarLabel.setTag(KeyEvent.KEYCODE_SPACE);
    spaceBarLabel.setOnClickListener(this);

    final MaterialButton switchNumLabel = (MaterialButton) keyboard.findViewById(R.id.keyboard_number);
    // The numbers and symbols keys ask the listener to switch mode rather than emit text.
    switchNumLabel.setTag(KeyEvent.KEYCODE_NUM);
    switchNumLabel.setOnClickListener(this);

    final MaterialButton switchSymLabel = (MaterialButton) keyboard.findViewById(R.id.keyboard_symbols);
    switchSymLabel.setTag(KeyEvent.KEYCODE_SYM);
    switchSymLabel.setOnClickListener(this);

    return keyboard;
  }

  public void toggleShift() {
    // Looks the key up by the boxed Integer tag set in inflateKeys.
    final MaterialButton shiftLabel = (MaterialButton) keyboardLayout.findViewWithTag(KeyEvent.KEYCODE_SHIFT_LEFT);
    shifted = !shifted;

    // The icon shows the case the next press would switch to: the lowercase icon while shifted.
    if (shifted) {
      //convert to upper case
      shiftLabel.setBitmap(((BitmapDrawable)keyboardLayout.getContext().getResources().getDrawable(R.drawable.keyboard_lowercase)).getBitmap());

    } else {
      //convert to lower case
      shiftLabel.setBitmap(((BitmapDrawable)keyboardLayout.getContext().getResources().getDrawable(R.drawable.keyboard_uppercase)).getBitmap());
    }

  }

  public void refreshKeyCase() {
    // Both branches pass the current flag, so tags and labels follow whatever toggleShift left.
    if (shifted) {
      setKeyTags(shifted);
      setKeyLabels(shifted);

    } else {
      setKeyTags(shifted);
      setKeyLabels(shifted);
    }

  }

  @Override
  public boolean handleKeyAction(View view, int keyCode) {
    boolean handled = true;
    // Space, enter and delete are handled by the base first; close returns false there and falls
    // to the default here.
    if(super.handleKeyAction(view, keyCode)) return true;

    switch (keyCode) {
      case KeyEvent.KEYCODE_SHIFT_LEFT:
        // The flag must flip before refreshKeyCase reads it.
        toggleShift();
        refreshKeyCase();
        break;
      case KeyEvent.KEYCODE_SYM:
        keyListener.onModeChange(MODE_SYMBOLS);
        break;
      case KeyEvent.KEYCODE_NUM:
        keyListener.onModeChange(MODE_NUMBERS);
        break;
      default:
        // Unknown codes report false so callers know nothing happened.
        handled = false;
    }
    return handled;
  }

  @Override
  public void resetState() {
    // Returns the tags, labels and shift icon to lowercase.
    shifted = false;
    // Puts the uppercase icon back to match shifted being false.
    final MaterialButton shiftLabel = (MaterialButton) keyboardLayout.findViewWithTag(KeyEvent.KEYCODE_SHIFT_LEFT);
    shiftLabel.setBitmap(((BitmapDrawable)keyboardLayout.getContext().getResources().getDrawable(R.drawable.keyboard_uppercase)).getBitmap());
    // Rewrites every letter's tag and label to lowercase.
    refreshKeyCase();
  }

  @Override
  public void onHidden() {

  }

}
