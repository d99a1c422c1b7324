/*
 * Builds a symbol keyboard from an inflated layout, gives each symbol key one character from a
 * fixed string, and sends clicks through the base keyboard's handler. bindButtons collects the
 * symbol buttons in list order, then updateSymbolLabels pairs list position i with character i and
 * sets both the visible text and the String tag. Control keys carry Integer tags instead;
 * handleKeyAction lets the base class act first and itself handles only the switch back to mode 0.
 * resetState applies the labels again.
 */
package com.garteria.view.keyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garteria.view.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import cn.sytarex.res.R;

public class SymbolKeyboard extends BaseKeyboard {

    /**
     * Characters are read by index, so this string must be at least as long as symbolButtons, or
     * substring throws.
     */
    private static final String symbols = "()$&@-/:;.,\"?!`{}[]%^*+=_#\\|~<>\u00b7?!'";
    /**
     * The order of this list decides which character each key gets; bindButtons fills it once,
     * before the labels are applied.
     */
    private List<MaterialButton> symbolButtons = new ArrayList<>();
    private Context context;

    public SymbolKeyboard(ViewGroup parent, KeyActionListener listener) {
        super(parent, listener);
        context = parent.getContext();
        LinearLayout parentView = new LinearLayout(context);
        parentView.setOrientation(LinearLayout.VERTICAL);
        keyboardLayout = parentView;
        buildLayout();
    }

    /**
     * Binding must come before labelling, since updateSymbolLabels walks whatever symbolButtons
     * holds at that moment.
     */
    private void buildLayout() {
        final View parent = View.inflate(keyboardLayout.getContext(), R.layout.layout_symbols_keyboard, null);

        bindButtons(parent);

        updateSymbolLabels();

        keyboardLayout.addView(parent, ScreenHelper.createKeyboardLayoutParams());
    }

    private void updateSymbolLabels() {
        for (int i = 0; i < symbolButtons.size(); i++) {
            MaterialButton button = symbolButtons.get(i);

            // This takes the one-character slice at index i: button 0 gets "(" and button 4 gets
            // "@".
            String letter = symbols.substring(i, i + 1);
            button.setText(letter);
            // Symbol keys get String tags here, while the control keys below get Integer tags, the
            // same split as the digit and control keys in NumberKeyboard.
            button.setTag(letter);
            button.setOnClickListener(this);
        }
    }

    private void bindButtons(View parent) {
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_1));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_2));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_3));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_4));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_5));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_6));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_7));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_8));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_9));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_10));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_11));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_12));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_13));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_14));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_15));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_16));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_17));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_18));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_19));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_20));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_21));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_22));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_23));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_24));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_25));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_26));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_27));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_28));
        // Ids 29 and 30 are not bound, so list positions 28 to 33 hold symbols_31 to symbols_36
        // and take characters 28 to 33.
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_31));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_32));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_33));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_34));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_35));
        symbolButtons.add((MaterialButton) parent.findViewById(R.id.symbols_36));

        // Tag 59 is the only code this class's switch handles; it asks the listener for mode 0.
        MaterialButton backButton = (MaterialButton) parent.findViewById(R.id.keyboard_alphabet);
        backButton.setTag(59);
        backButton.setOnClickListener(this);

        MaterialButton backspaceButton = (MaterialButton) parent.findViewById(R.id.keyboard_delete);
        backspaceButton.setTag(67);
        backspaceButton.setOnClickListener(this);
        // A long press calls onForwardDelete directly and returns true, so the short-press
        // backspace path does not also run.
        backspaceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                keyListener.onForwardDelete();
                return true;
            }
        });

        MaterialButton doneButton = (MaterialButton) parent.findViewById(R.id.keyboard_done);
        doneButton.setTag(66);
        doneButton.setOnClickListener(this);

        MaterialButton closeButton = (MaterialButton) parent.findViewById(R.id.keyboard_hide);
        closeButton.setTag(4);
        closeButton.setOnClickListener(this);

    }

    @Override
    public boolean handleKeyAction(View keyView, int requestCode) {
        // Codes the base class handles return early. 67, 66 and 4 have no case here, so they
        // return false unless the base took them.
        if (super.handleKeyAction(keyView, requestCode))
            return true;

        switch (requestCode) {
            case 59:
                keyListener.onModeChange(0);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onHidden() {
    }

    /**
     * Runs the labelling pass again, which restores each key's text, tag and listener from the
     * symbol string.
     */
    @Override
    public void resetState() {
        updateSymbolLabels();
    }
}
