/*
 * Shows short or custom-duration toasts through one lazily built Toast with an inflated custom
 * view, reused by every call on the helper; each call rewrites the message and duration before
 * showing.
 */
package com.garteria.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytarex.toolkit.R;

/**
 * ALL METHODS CALLED SHOULD BE IN THE MAIN THREAD
 */
public class ToastHelper {

  private Toast toast;

  private Context context;

  public ToastHelper(Context context) {
    this.context = context;
  }

  public void show(String msg) {
    Toast tst = buildToast(context, msg, Toast.LENGTH_SHORT);
    tst.show();
  }

  public void showWithDuration(String msg, int duration) {
    Toast tst = buildToast(context, msg, duration);
    tst.show();
  }

  private Toast buildToast(Context context, String msg, int duration) {
    // Built once; later calls only find the message view and update it, so the inflated layout
    // must contain the message id.
    if (toast == null) {
      toast = new Toast(context);
      LayoutInflater inflater =
          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View root = inflater.inflate(R.layout.toast_content_view, null);
      toast.setView(root);
    }
    TextView msgTv = (TextView)toast.getView().findViewById(R.id.message);
    msgTv.setText(msg);
    toast.setDuration(duration);
    return toast;
  }

}
