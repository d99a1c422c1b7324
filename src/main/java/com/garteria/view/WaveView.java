/*
 * Animated line-wave view: each onDraw strokes lineCount sine curves across the width, the first
 * in the full color and the rest fainter and flatter, then advances the phase and invalidates so
 * drawing repeats every frame. setAmplitude takes effect on the next frame.
 */
package com.garteria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {

  private final static float MIN_AMPLITUDE = 0.0575f;
  private float primaryStrokeWidth = 1.f;
  private float fadedStrokeWidth = .5f;
  private Paint primaryPaint;
  private Paint fadedPaint;

  // 振幅
  private float amplitude = MIN_AMPLITUDE;
  // 波纹颜色
  private int color = 0xff444444;
  // 点距离
  private int pointSpacing = 2;
  // 线数
  private int lineCount = 5;
  // 频率
  private float frequency = 3 * 0.0625f;
  // 速度
  private float speed = -0.1875f;
  private float phase = speed;
  private float lastX, lastY;
  private Path wavePath;

  public WaveView(Context context) {
    this(context, null);
  }

  public WaveView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WaveView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaints();
  }

  private void initPaints() {
    primaryPaint = new Paint();
    primaryPaint.setStrokeWidth(primaryStrokeWidth);
    primaryPaint.setAntiAlias(true);
    primaryPaint.setStyle(Paint.Style.STROKE);
    primaryPaint.setColor(color);
    // Apply same color with lower alpha.
    fadedPaint = new Paint();
    fadedPaint.setStrokeWidth(fadedStrokeWidth);
    fadedPaint.setAntiAlias(true);
    fadedPaint.setStyle(Paint.Style.STROKE);
    fadedPaint.setColor(color);

    wavePath = new Path();
  }

  public void setAmplitude(float amplitude) {
    // Clamped so the wave never flattens to zero height.
    this.amplitude = Math.max(amplitude, MIN_AMPLITUDE);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    final int w = getWidth();
    final int h = getHeight();

    for (int j = 0; j < lineCount; j++) {
      final float midH = h / 2f;
      final float midW = w / 2f;
      final float maxH = midH / 2f - 4;

      // With five lines progress runs 1, 0.8, 0.6, 0.4, 0.2, so normedAmplitude scales by 1, 0.7,
      // 0.4, 0.1 and -0.2, inverting the last curve.
      final float progress = 1.0f - 1.f * j / lineCount;
      final float normedAmplitude = (1.5f * progress - 0.5f) * amplitude;
      final float multiplier =
          (float) Math.min(1.0, (progress / 3f * 2f) + (1f / 3f));

      if (j != 0)
        fadedPaint.setAlpha((int) (multiplier * 0xff));

      wavePath.reset();
      // Stepping up to w + pointSpacing carries the last point to or past the right edge.
      for (int i = 0; i < w + pointSpacing; i += pointSpacing) {
        final float x = (1 / midW * (i - midW));
        // x maps the width to -1..1, so 1 - x² pinches every curve to the midline at both edges.
        final float scaling = 1 - (float) Math.pow(x, 2);

        // Across the full width the sine argument advances by 180 * 0.1875 / π ≈ 10.74 rad, about
        // 1.7 cycles.
        final float y =
            scaling * maxH * normedAmplitude * (float) Math.sin((i * 180 * frequency / (w * Math.PI)) + phase)
            + midH;

        if (i == 0)
          wavePath.moveTo(i, y);
        else
          wavePath.lineTo(i, y);

        lastX = i;
        lastY = y;
      }

      if (j == 0) {
        canvas.drawPath(wavePath, primaryPaint);
      }else {
        canvas.drawPath(wavePath, fadedPaint);
      }
    }
    phase += speed;
    invalidate();
  }
}
