/*
 * Square view that fills itself with one colour chosen from progress, shifting from grey to blue
 * over the first half of the range.
 */
package org.valrito.noorlib.app.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.Keep;

public class CheckBoxSquare extends View {

  public float progress;

  public CheckBoxSquare(Context context) {
    super(context);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    if (getVisibility() != VISIBLE) {
      return;
    }
    float p;
    int color = 0xff43a0df;
    // Up to 0.5, each channel moves linearly from 0xff737373 toward 0xff43a0df, and above 0.5 the
    // colour stays full blue; for example, progress 0.25 gives p = 0.5, so red is 115 + (int)(-48
    // * 0.5) = 91, green 115 + 22 = 137 and blue 115 + 54 = 169.
    if (progress <= 0.5f) {
      p = progress / 0.5f;
      int r = (int) ((Color.red(0xff43a0df) - Color.red(0xff737373)) * p);
      int g = (int) ((Color.green(0xff43a0df) - Color.green(0xff737373)) * p);
      int b = (int) ((Color.blue(0xff43a0df) - Color.blue(0xff737373)) * p);
      color = Color.rgb(Color.red(0xff737373) + r, Color.green(0xff737373) + g, Color.blue(0xff737373) + b);
    }
    canvas.drawColor(color);
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  @Override
  public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  public void setDisabled(boolean value) {
    invalidate();
  }

  @Keep
  public void setProgress(float value) {
    // Equal values return early to skip a redraw, and @Keep keeps this setter through code
    // shrinking so it can still be found by name.
    if (progress == value) {
      return;
    }
    this.progress = value;
    invalidate();
  }

  public float getProgress() {
    return progress;
  }
}
