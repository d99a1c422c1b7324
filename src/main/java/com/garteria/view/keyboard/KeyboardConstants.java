/*
 * Mode numbers passed to onModeChange, a hide key code and the character rows of the letter,
 * symbol and number layouts, indexed by page such as lowercase then uppercase.
 */
package com.garteria.view.keyboard;

/**
 * Constants shared among keyboard layout and controllers.
 */
public interface KeyboardConstants {


  // mode constants
  int MODE_LETTERS = 0;
  int MODE_SYMBOLS = 1;
  int MODE_NUMBERS = 2;
  int MODE_PHONE = 3;

  int KEYCODE_HIDE = 4;
  String LETTER_ROWS[] = {"qwertyuiopasdfghjklzxcvbnm",
                          "QWERTYUIOPASDFGHJKLZXCVBNM"};
  String SYMBOL_ROWS[] = {"1234567890()$&@-/:;.,\"?!`",
                          "{}[]%^*+=_#\\|~<>\u20ac\u00a3\u00a5\u00b7.,?!'"};
  String[] NUMBER_ROWS = {"1234567890"};

}
