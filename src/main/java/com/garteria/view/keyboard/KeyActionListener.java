package com.garteria.view.keyboard;

/**
 * A listener which receives notifications of interaction with a virtual keyboard.
 */
public interface KeyActionListener {

  /**
   * The backspace key was pressed.
   */
  void onBackspace();

  /**
   * A character was pressed when a regular key button was pressed.
   *
   * @param c the character pressed.
   */
  void onCharacter(char c);

  /**
   * The keyboard mode was change - from alphabet to number for instance.
   */
  void onModeChange(int newMode);

  /**
   * The done button was pressed.
   */
  void onDone();

  /**
   * The hide key was pressed.
   */
  void onHide();

  /**
   * The forward delete was handled.
   */
  void onForwardDelete();
}
