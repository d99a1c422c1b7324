/*
 * Static helpers that act on views passed in, each doing nothing when its view is null. They cover
 * hiding the soft keyboard for an EditText, locking a button into fixed text and a fixed
 * background, setting text size in dip or sp, and switching fake bold on or off.
 */
package cybemex.project.common.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garteria.view.MaterialButton;

public class ViewTools {

    /**
     * EditText 强制隐藏
     */

    public static void dismissEditTextKeyboard(EditText mEdit) {
        if (mEdit != null) {
            Context context = mEdit.getContext();
            // The token comes from the window the EditText is attached to, so the view must be
            // attached for the hide request to reach its keyboard.
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
        }
    }

    /**
     * 游客模式
     */
    public static void wapperTouristButton(boolean fal, Button btn, String word, int backgroundRes) {
        // Acts only when fal is true. The button then keeps the new text and background and stops
        // taking clicks; nothing here restores them.
        if (fal) {
            if (btn != null) {
                btn.setText(word);
                btn.setClickable(false);
                btn.setBackgroundResource(backgroundRes);
            }
        }
    }

    /**
     * 游客模式
     */
    public static void wapperTouristButton(boolean fal, MaterialButton btn, String word) {
        if (fal) {
            if (btn != null) {
                btn.setText(word);
                btn.setClickable(false);
            }
        }
    }

    /**
     * Dip units ignore the user's font scale, unlike setTextViewSize, which uses sp.
     */
    public static void setTextViewSizeDip(TextView view, int dip) {
        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dip);
        }
    }

    public static void setTextViewSize(TextView view, int size) {
        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public static void boldTextView(TextView view, boolean fal) {
        if (view != null) {
            view.getPaint().setFakeBoldText(fal);
        }
    }
}
