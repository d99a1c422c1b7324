/*
 * Shows one of three keyboard layouts at a time and passes their key events on to an outer
 * listener. The constructor builds all three keyboards under keys 0, 1 and 2, and gives each one
 * this view as both parent and listener, then shows keyboard 2. Switching swaps the child view and
 * resets the chosen keyboard. The Context comes from ScreenHelper, so ScreenHelper.init must run
 * before construction.
 */
package com.garteria.view.keyboard;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyboardView extends LinearLayout implements KeyboardConstants, KeyActionListener {

    private final Map<Integer, BaseKeyboard> keyboards = new ConcurrentHashMap<>();
    private KeyActionListener listener;
    private BaseKeyboard currentKeyboard;
    private Context context;
    /**
     * -1 matches no map key, so the first setKeyBoardByType call always installs a layout.
     */
    private int keyboardType = -1;


    public KeyboardView(KeyActionListener listener) {
        super(ScreenHelper.getContext());
        this.listener = listener;
        this.context = ScreenHelper.getContext();
        initKeyboards();
    }

    private void initKeyboards() {
        keyboards.put(0, new AlphabetKeyboard(this, this));
        keyboards.put(1, new SymbolKeyboard(this, this));
        keyboards.put(2, new NumberKeyboard(this, this));
        setKeyBoardByType(2);
    }

    /**
     * The type must be a map key; otherwise get returns null and reading its layout throws. A
     * repeated type skips the swap but still resets state.
     */
    public void setKeyBoardByType(int keyboardType) {
        if (this.keyboardType != keyboardType) {
            this.keyboardType = keyboardType;
            removeAllViews();
            currentKeyboard = keyboards.get(keyboardType);
            addView(currentKeyboard.getKeyboardLayout());
        }
        refresh();
    }

    public void refresh() {
        keyboards.get(this.keyboardType).resetState();
    }

    @Override
    public void onCharacter(char character) {
        if (listener != null)
            listener.onCharacter(character);
    }

    @Override
    public void onBackspace() {
        if (listener != null)
            listener.onBackspace();
    }

    @Override
    public void onDone() {
        if (listener != null)
            listener.onDone();
    }

    @Override
    public void onHide() {
        if (listener != null)
            listener.onHide();
    }

    /**
     * This only forwards the request; the layout changes only if the outer listener calls
     * setKeyBoardByType.
     */
    @Override
    public void onModeChange(int type) {
        if (listener != null)
            listener.onModeChange(type);
    }

    @Override
    public void onForwardDelete() {
        if (listener != null)
            listener.onForwardDelete();
    }
}
