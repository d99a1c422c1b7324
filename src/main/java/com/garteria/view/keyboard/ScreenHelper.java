/*
 * Holds screen metrics, a main-thread Handler and the keyboard controller as static state for the
 * whole process. init must be called first: it fills in the Context, Handler, pixel sizes and
 * keyboard height, and every getter, post call and layout-param helper reads those fields. The
 * layout-param helpers size keys and keyboards in pixels from the stored width and height. The
 * show and hide helpers act only after setController has supplied a controller.
 */
package com.garteria.view.keyboard;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garteria.view.MaterialButton;

import java.lang.reflect.Method;

public class ScreenHelper {

    private static Context screenContext;
    private static double screenSize;
    private static float density;
    private static int screenWidth;
    private static int screenHeight;
    private static int keyboardHeight;
    private static float keyboardHeightRatio = 0.4f;
    private static Handler handler;
    private static KeyboardController controller = null;

    public static void init(Context context) {
        handler = new Handler(Looper.getMainLooper());
        screenContext = context;
        WindowManager wmManager = (WindowManager) screenContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wmManager.getDefaultDisplay().getMetrics(displayMetrics);
        double x = Math.pow(displayMetrics.widthPixels, 2);
        double y = Math.pow(displayMetrics.heightPixels, 2);
        // This is the diagonal in inches: the pixel diagonal over pixels per inch. For 1080x1920
        // at density 3, sqrt(1080² + 1920²) is about 2203, and dividing by 480 gives about 4.6.
        screenSize = Math.sqrt(x + y) / (displayMetrics.density * 160);
        density = displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Width is kept as the shorter side and height as the longer, so the sizes don't depend on
        // the orientation at the time init runs.
        if (screenWidth > screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        // With a 1920 px height and ratio 0.4, this is 768 px.
        keyboardHeight = (int) (keyboardHeightRatio * screenHeight);
        Log.e("Screen", screenWidth + "," + screenHeight);
    }

    public static Context getContext() {
        return screenContext;
    }

    public static void post(Runnable run) {
        handler.post(run);
    }

    public static void postDelayed(Runnable run, long delay) {
        handler.postDelayed(run, delay);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: at density 3, 8 dp gives 24.5,
     * which truncates to 24. dipToPx below computes the same value.
     */
    public static int dpToPx(float dipValue) {
        return (int) (density * dipValue + 0.5f);
    }

    public static int dipToPx(float dp) {
        return (int) ((dp * density) + 0.5f);
    }

    public static LinearLayout.LayoutParams getLayoutParams(Button keyView) {
        return (LinearLayout.LayoutParams) keyView.getLayoutParams();
    }

    public static LinearLayout.LayoutParams getLayoutParams(MaterialButton keyView) {
        return (LinearLayout.LayoutParams) keyView.getLayoutParams();
    }

    public static LinearLayout.LayoutParams createKeyLayoutParams() {
        // Row height reserves 8 dp and splits the rest four ways; with the numbers above, (768 -
        // 24) / 4 = 186 px.
        return new LinearLayout.LayoutParams(ScreenHelper.getScreenWidth(), (getKeyboardHeight() - ScreenHelper.dpToPx(8)) / 4);
    }

    public static LinearLayout.LayoutParams createLayoutParams(int height) {
        return new LinearLayout.LayoutParams(ScreenHelper.getScreenWidth(), height);
    }

    public static LinearLayout.LayoutParams createKeyboardLayoutParams() {
        return new LinearLayout.LayoutParams(ScreenHelper.getScreenWidth(), getKeyboardHeight());
    }

    public static int getKeyboardHeight() {
        return keyboardHeight;
    }

    public static float getKeyboardHeightRatio() {
        return keyboardHeightRatio;
    }

    public static void disableSoftInput(EditText editText) {
        // Up to API 10 the input type is cleared. Later versions try two method names by
        // reflection, each in its own try block, so a missing method is skipped and the other is
        // still tried.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method method = EditText.class.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
                // ignore
            }
            try {
                Method method = EditText.class.getMethod(
                        "setSoftInputShownOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public static void setController(KeyboardController controller) {
        ScreenHelper.controller = controller;
    }

    /**
     * Both show and hide check isShowing first, so repeated calls are ignored; with no controller
     * they do nothing.
     */
    public static void hideKeyboard() {
        if (controller != null && controller.isShowing())
            controller.hide();
    }

    public static boolean isKeyboardShowing() {
        return controller != null ? controller.isShowing() : false;
    }

    public static void showKeyboard(EditText editText) {
        if (controller != null && !controller.isShowing()) {
            controller.show(editText);
        }
    }
}
