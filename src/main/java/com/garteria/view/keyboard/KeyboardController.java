package com.garteria.view.keyboard;

import android.widget.EditText;

/**
 * Abstracts keyboard display methods allowing keyboard presentation to occur activity-wide
 * or with a popup-window.
 */
public interface KeyboardController {

  void hide();

  void show(EditText targetView);

  void setOnDoneListener(PopupKeyboardController.OnDoneListener listener);

  /**
   * In PopupKeyboardController, show and hide act after a delay, so right after either call this
   * can still report the old state.
   */
  boolean isShowing();

  void clearText();

}
