/*
 * Static view helpers: dp-to-px through given resources, a view's offset summed up to the content
 * view, and a check of the configured locale's language.
 */
package com.garteria.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public class ViewUtils {

  public static int dpToPxWithResources(float dp, Resources resources) {
    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources
        .getDisplayMetrics());
    return px;
  }

  public static int getAbsoluteTop(View view) {
    // Adds each ancestor's top until reaching the content view, whose own top is included: a view
    // at 20 in a parent at 100 inside content at 0 gives 120.
    if(view.getId() == android.R.id.content) return view.getTop();
    else return view.getTop() + getAbsoluteTop((View) view.getParent());
  }

  public static int getAbsoluteLeft(View view) {
    if(view.getId() == android.R.id.content) return view.getLeft();
    else return view.getLeft() + getAbsoluteLeft((View) view.getParent());
  }


  /**
   * 判断当前语言是否是中文
   */
  public static boolean isChineseLocale(Context context){
    String language = context.getResources().getConfiguration().locale.getLanguage();
    Log.e("language---->",language);
    if(language.endsWith("zh")){//中
      return true;
    }else if(language.endsWith("en")){//英
      return false;
    }else{
      return false;
    }
  }
}
