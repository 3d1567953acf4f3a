/*
 * The rounded grey rectangle is drawn in dispatchDraw before the children, so the children paint
 * over it.
 */
package com.dorrario.android.atmsapp.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that paints a translucent rounded background behind its children.
 */
public class TranslucentPanel extends LinearLayout {

  private final Paint paint = new Paint();
  private final RectF rect = new RectF();

  public TranslucentPanel(Context context, AttributeSet attrs) {
    super(context, attrs);
    // An alpha of 200 out of 255 is about 78% opaque, over a dark grey of 75 in each channel.
    paint.setARGB(200, 75, 75, 75);
    paint.setAntiAlias(true);
  }

  /**
   * Makes the background opaque.
   */
  public void setSolidPaint() {
    paint.setAlpha(255);
    invalidate();
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // Rebuilt on each draw so the background follows size changes; the corner radius of 5 is in
    // canvas pixels.
    rect.set(0, 0, getWidth(), getHeight());
    canvas.drawRoundRect(rect, 5, 5, paint);
    super.dispatchDraw(canvas);
  }
}
