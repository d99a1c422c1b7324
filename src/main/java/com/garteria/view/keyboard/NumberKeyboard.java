/*
 * Builds a digit keypad from an inflated layout and turns its clicks into listener calls. Digit
 * buttons carry their digit as a String tag, and control buttons carry an Integer tag, which
 * handleKeyAction receives as its request code after the base class has had the first chance at
 * it. The inflated view sits inside a vertical LinearLayout sized to the full keyboard height from
 * ScreenHelper.
 */
package com.garteria.view.keyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garteria.view.MaterialButton;

import cn.sytarex.res.R;

public class NumberKeyboard extends BaseKeyboard {

    private Context context;

    public NumberKeyboard(ViewGroup parent, KeyActionListener listener) {
        super(parent, listener);
        context = parent.getContext();
        LinearLayout parentView = new LinearLayout(context);
        parentView.setOrientation(LinearLayout.VERTICAL);
        keyboardLayout = parentView;
        buildKeys();
    }

    private void buildKeys() {
        // This is inflated without a root, so it has no layout params until the addView at the end
        // supplies them.
        final View parent = View.inflate(keyboardLayout.getContext(), R.layout.layout_number_keyboard, null);

        MaterialButton button0 = (MaterialButton) parent.findViewById(R.id.keyboard_0);
        button0.setTag("0");
        button0.setOnClickListener(this);

        MaterialButton button1 = (MaterialButton) parent.findViewById(R.id.keyboard_1);
        button1.setTag("1");
        button1.setOnClickListener(this);

        MaterialButton button2 = (MaterialButton) parent.findViewById(R.id.keyboard_2);
        button2.setTag("2");
        button2.setOnClickListener(this);

        MaterialButton button3 = (MaterialButton) parent.findViewById(R.id.keyboard_3);
        button3.setTag("3");
        button3.setOnClickListener(this);

        MaterialButton button4 = (MaterialButton) parent.findViewById(R.id.keyboard_4);
        button4.setTag("4");
        button4.setOnClickListener(this);

        MaterialButton button5 = (MaterialButton) parent.findViewById(R.id.keyboard_5);
        button5.setTag("5");
        button5.setOnClickListener(this);

        MaterialButton button6 = (MaterialButton) parent.findViewById(R.id.keyboard_6);
        button6.setTag("6");
        button6.setOnClickListener(this);

        MaterialButton button7 = (MaterialButton) parent.findViewById(R.id.keyboard_7);
        button7.setTag("7");
        button7.setOnClickListener(this);

        MaterialButton button8 = (MaterialButton) parent.findViewById(R.id.keyboard_8);
        button8.setTag("8");
        button8.setOnClickListener(this);

        MaterialButton button9 = (MaterialButton) parent.findViewById(R.id.keyboard_9);
        button9.setTag("9");
        button9.setOnClickListener(this);

        // handleKeyAction below turns tag 63 into onModeChange(0).
        MaterialButton abcButton = (MaterialButton) parent.findViewById(R.id.keyboard_abc);
        abcButton.setTag(63);
        abcButton.setOnClickListener(this);

        MaterialButton keyboardHide = (MaterialButton) parent.findViewById(R.id.keyboard_hide);
        keyboardHide.setTag(4);
        keyboardHide.setOnClickListener(this);

        // A short press sends 67 through handleKeyAction to onBackspace. A long press skips that
        // path, calls onForwardDelete directly and returns true, so the click is not also
        // delivered.
        MaterialButton keyboardDelete = (MaterialButton) parent.findViewById(R.id.keyboard_delete);
        keyboardDelete.setTag(67);
        keyboardDelete.setOnClickListener(this);
        keyboardDelete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                keyListener.onForwardDelete();
                return true;
            }
        });

        // Tags 66 and 4 have no case in this class's switch, so they only act if the base handler
        // takes them.
        MaterialButton keyboardDone = (MaterialButton) parent.findViewById(R.id.keyboard_done);
        keyboardDone.setTag(66);
        keyboardDone.setOnClickListener(this);

        keyboardLayout.addView(parent, ScreenHelper.createKeyboardLayoutParams());
    }

    @Override
    public boolean handleKeyAction(View keyView, int requestCode) {
        // The base class goes first. Only codes it leaves unhandled reach the switch, and any code
        // without a case returns false.
        if (super.handleKeyAction(keyView, requestCode))
            return true;
        switch (requestCode) {
            case 67:
                keyListener.onBackspace();
                break;
            case 63:
                keyListener.onModeChange(0);
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * There is nothing to clear, because the digit keys keep fixed labels; hiding and resetting do
     * nothing here.
     */
    @Override
    public void onHidden() {
    }

    @Override
    public void resetState() {
    }
}
