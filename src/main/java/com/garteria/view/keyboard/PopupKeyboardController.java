/*
 * Shows a KeyboardView in a non-focusable PopupWindow along the bottom of the target field's root
 * view and applies its key events to that EditText. Each edit copies the field's text into
 * currentText, rebuilds the string around the selection, writes it back with setText and places
 * the cursor. show records the target and, after 400 ms, either opens the popup in numbers mode or
 * hides it if already open. hide dismisses the popup 400 ms after it is called.
 */
package com.garteria.view.keyboard;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.sytarex.toolkit.R;

/**
 * Keyboard controller which shows the keyboard in a popup window at the bottom of the
 * target view's root {@link View}.
 */
public class PopupKeyboardController implements KeyboardConstants, KeyboardController {

  private PopupWindow popupWindow;
  private KeyboardView keyboardView;
  private KeyActionListener keyListener;
  private int popupHeight, popupWidth;
  private View targetView;
  private KeyActionListener keyActionHandler;
  private String currentText = "";
  private boolean visibleFlag = false;
  private OnDoneListener doneListener = null;
  /**
   * Field initializers run before the constructor body, so this context is ready when initPopup
   * uses it.
   */
  private Context context = ScreenHelper.getContext();


  public PopupKeyboardController() {
    // initPopup must come first, because initKeyActionHandler sets the keyboard view as content of
    // the popup it creates.
    initPopup();
    initKeyActionHandler();
  }

  @Override
  public void setOnDoneListener(OnDoneListener doneListener) {
    this.doneListener = doneListener;
  }

  private void initKeyActionHandler() {
    keyActionHandler = new KeyActionListener() {
      @Override
      public void onCharacter(final char c) {
        insertChar(c);
      }

      @Override
      public void onBackspace() {
        deleteBackward();
      }

      @Override
      public void onDone() {
        // Dismissal is delayed inside hide, so the done listener runs while the popup is still
        // visible.
        hide();
        if(doneListener != null) {
          doneListener.onDone();
        }
      }

      @Override
      public void onHide() {
        hide();
      }

      @Override
      public void onModeChange(int newMode) {
        keyboardView.setKeyBoardByType(newMode);
      }

      @Override
      public void onForwardDelete() {
        deleteForward();
      }
    };

    keyboardView = new KeyboardView(keyActionHandler);
    popupWindow.setContentView(keyboardView);
  }

  /**
   * Works on a fresh copy of the field's text. With a collapsed cursor before the end, it deletes
   * the character after the cursor, which stays in place: "abcdef" with the cursor at 2 becomes
   * "abdef". A selection is removed by deleteBackward; the cursor at the end deletes nothing.
   */
  private void deleteForward() {
    if (targetView instanceof EditText) {
      final EditText edit = (EditText) targetView;
      currentText = edit.getText().toString();

      if (!TextUtils.isEmpty(currentText)) {
        final int start = edit.getSelectionStart();
        final int end = edit.getSelectionEnd();

        if (start == end && end < currentText.length()) {
          currentText = currentText.substring(0, end) + currentText.substring(end + 1, currentText.length());
          edit.setText(currentText);
          edit.setSelection(end);
        } else if (start != end) {
          deleteBackward();
        }
      }
    }
  }

  private void deleteBackward() {
    if (targetView instanceof EditText) {
      final EditText edit = (EditText) targetView;
      currentText = edit.getText().toString();

      if (!TextUtils.isEmpty(currentText)) {
        final int start = edit.getSelectionStart();
        final int end = edit.getSelectionEnd();

        // Case order matters: the cursor at the end removes the last character, e.g. "abc" becomes
        // "ab" with the cursor at 2.
        if (start == end && end == currentText.length()) {
          // last character was deleted
          currentText = currentText.substring(0, currentText.length() - 1);
          edit.setText(currentText);
          edit.setSelection(currentText.length());

        } else if (end != start && end <= currentText.length()) {
          // selection was deleted
          currentText = currentText.substring(0, start)
                        + currentText.substring(end, currentText.length());
          edit.setText(currentText);
          // The cursor lands where the selection began: "abcdef" with 1..3 selected becomes "adef"
          // with the cursor at 1.
          edit.setSelection(start);

        } else if (end == start && end <= currentText.length()) {
          // character before cursor was deleted
          final String front = currentText.substring(0, start);
          // A cursor at 0 has an empty front and deletes nothing; "abcdef" with the cursor at 3
          // becomes "abdef" with the cursor at 2.
          if (!TextUtils.isEmpty(front)) {
            final String end2 = currentText.substring(end, currentText.length());
            currentText = front.substring(0, front.length() - 1) + end2;
            edit.setText(currentText);
            edit.setSelection(start - 1 > 0 ? start - 1 : 0);
          }

        }
      }
    }
  }

  private void insertChar(final char c) {
    if (targetView instanceof EditText) {
      final EditText edit = (EditText) targetView;
      currentText = edit.getText().toString();

      final int start = edit.getSelectionStart();
      final int end = edit.getSelectionEnd();

      // Empty text with the cursor at 0 takes this branch and becomes the single character.
      if (start == end && start == currentText.length()) {
        // at end of string, append the character
        currentText += c;
        edit.setText(currentText);
        edit.setSelection(currentText.length());

      } else if (start != end && end <= currentText.length()) {
        // character selected, replace with new
        currentText = currentText.substring(0, start)
                      + c
                      + currentText.substring(end, currentText.length());
        edit.setText(currentText);
        // Selecting 1..3 in "abcd" and typing x gives "axd" with the cursor at 2, just after the
        // new character.
        edit.setSelection(start + 1);

      } else if (start == end && end <= currentText.length()) {
        // cursor inserted somewhere in the middle of the text
        currentText = currentText.substring(0, start)
                      + c
                      + currentText.substring(end, currentText.length());
        edit.setText(currentText);
        // The cursor moves past the inserted character: "abef" with the cursor at 2 and 'c' gives
        // "abcef" with the cursor at 3.
        edit.setSelection(start + 1, start + 1);

      }
    }
  }

  private void initPopup() {
    // The popup takes 40% of the screen height, e.g. 768 px on a 1920 px screen, and the full
    // width.
    popupHeight = (int) (ScreenHelper.getScreenHeight() * 0.4F);
    popupWidth = ScreenHelper.getScreenWidth();

    popupWindow = new PopupWindow(context);
    popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
    // A non-focusable popup leaves input focus in the field's window, while touchable keeps the
    // keys clickable.
    popupWindow.setFocusable(false);
    popupWindow.setTouchable(true);
    popupWindow.setAnimationStyle(R.style.keyboard_popstyle);
    popupWindow.setWidth(popupWidth);
    popupWindow.setHeight(popupHeight);
  }

  @Override
  public void show(EditText targetView) {
    // A null window token means the field is not attached to a window, so nothing is shown.
    if (targetView.getWindowToken() != null) {
      this.targetView = targetView;
      popupWindow.setOutsideTouchable(false);
      popupWindow.setTouchInterceptor(null);
      showDelayed();
    }
  }

  private void showDelayed() {
    ScreenHelper.postDelayed(new Runnable() {
      @Override
      public void run() {
        // A show while the popup is open acts as a toggle and hides it; each opening starts on the
        // numbers layout.
        if (isShowing())
        {
          hide();
        } else {
          keyboardView.setKeyBoardByType(MODE_NUMBERS);
          popupWindow.showAtLocation(targetView.getRootView(), Gravity.BOTTOM, 0, 0);
          if (targetView instanceof EditText) {
            final EditText edit = (EditText) targetView;

            final String displayedText = edit.getText().toString();
            // An empty field resets currentText; otherwise the cursor goes to the end so typing
            // appends.
            if (TextUtils.isEmpty(displayedText)) {
              clearText();
            } else {
              currentText = displayedText;
              edit.setSelection(currentText.length(), currentText.length());
            }
          }
        }
      }
    }, 400L);
  }

  @Override
  public void hide() {
    // Does nothing without an attached target or an open popup.
    if (targetView != null && targetView.getWindowToken() != null) {
      if (popupWindow != null && popupWindow.isShowing()) {
        // isShowing stays true until this delayed dismiss runs.
        ScreenHelper.postDelayed(new Runnable() {
          @Override
          public void run() {
            popupWindow.dismiss();
          }
        }, 400L);
      }
    }
  }

  @Override
  public boolean isShowing() {
    return popupWindow != null && popupWindow.isShowing();
  }

  @Override
  public void clearText() {
    currentText = "";

    if (targetView instanceof EditText) {
      (( EditText) targetView).setText("");
    }
  }

  /**
   * Called after the done key, once hide has been requested.
   */
  public interface OnDoneListener {
    void onDone();
  }
}
