/*
 * Common base for the virtual keyboards: it is the click listener for every key, turning a String
 * tag into one character and an Integer tag into a key code for handleKeyAction, which a subclass
 * can extend by calling this version first, as AlphabetKeyboard does. It holds the parent view,
 * the listener and the keyboardLayout that subclasses build.
 */
package com.garteria.view.keyboard;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class of the virtual keyboards.
 */
public abstract class BaseKeyboard implements View.OnClickListener, KeyboardConstants {

  protected ViewGroup keyboardLayout;
  protected ViewGroup parentView;
  protected KeyActionListener keyListener;

  public BaseKeyboard(ViewGroup parentView, KeyActionListener listener) {
    this.parentView = parentView;
    this.keyListener = listener;
  }

  public ViewGroup getKeyboardLayout() {
    return keyboardLayout;
  }

  public ViewGroup getParentView() {
    return parentView;
  }

  @Override
  public void onClick(View view) {
    Object tag = view.getTag();
    // Only the first character of a String tag is sent; views with other tags or none are ignored.
    if (tag instanceof String) {
      keyListener.onCharacter(((String) tag).charAt(0));

    } else if(tag instanceof Integer) {
      handleKeyAction(view, (Integer) tag);

    }
  }

  public boolean handleKeyAction(View view, int keyCode) {
    boolean handled = true;
    switch (keyCode) {
      case KeyboardConstants.KEYCODE_HIDE:
        keyListener.onHide();
        // hiding is reported as not handled
      default:
        handled = false;
        break;

      case KeyEvent.KEYCODE_SPACE:
        keyListener.onCharacter(' ');
        break;

      case KeyEvent.KEYCODE_ENTER:
        keyListener.onDone();
        break;

      case KeyEvent.KEYCODE_DEL:
        keyListener.onBackspace();
        break;

    }
    return handled;
  }

  public abstract void resetState();

  public abstract void onHidden();
}
