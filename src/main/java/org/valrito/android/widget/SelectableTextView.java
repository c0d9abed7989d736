/*
 * Text view built on TextViewEx that lets the user select a span of its text. A long press selects
 * the word under the finger, two drawable thumbs mark the ends, and dragging a thumb moves that
 * end, snapped to word boundaries. The selection lives in selectionRange and is painted as a
 * SelectionSpan background over spannable text, while selectionActive gates thumb drawing and
 * hit-testing. A GestureDetector fed from onTouchEvent handles presses, taps, scrolls and flings.
 * Thumb drags are handled directly on ACTION_MOVE before the detector sees them. Selecting only
 * works after setSelectionEnabled(true) has made the text spannable.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.widget.ScrollView;

import org.valrito.commons.R;

public class SelectableTextView extends TextViewEx {
  public interface OnURLSpanClickListener {
    boolean onUrlSpanClick();
  }

  public enum SelectionThumb {
    NONE, START, END
  }

  /**
   * getBackgroundColor reads the outer selectionColor at each draw instead of keeping the color
   * given to the constructor, so setTextSelectionColor recolors existing spans on the next
   * invalidate.
   */
  public class SelectionSpan extends BackgroundColorSpan {
    public SelectionSpan() {
      super(selectionColor);
    }

    @Override
    public final int getBackgroundColor() {
      return selectionColor;
    }
  }

  public boolean selectionEnabled;
  public boolean selectionActive;
  public GestureDetector gestureDetector;
  public TextRange selectionRange;
  public Drawable leftThumb, rightThumb;
  /**
   * Set on each press by onDown: START or END when the press lands near that thumb, otherwise
   * NONE. Moves, long presses and taps all consult it.
   */
  public SelectionThumb activeThumb = SelectionThumb.NONE;
  public int selectionColor = Color.YELLOW;

  public OnGestureListener gestureListener = new SimpleOnGestureListener() {
    @Override
    public final boolean onDown(MotionEvent e) {
      if (selectionEnabled && selectionActive) {
        int x = (int) e.getX() + getScrollX();
        int y = (int) e.getY() + getScrollY();
        Rect rect;

        // a touch near a thumb grabs it for dragging
        rect = getThumbRect(SelectionThumb.START);
        // The hit area is the thumb rect widened by 15 px on each side horizontally and 10 px
        // vertically. For example, a rect spanning x 100–140 accepts x from 85 to 155.
        if (x >= rect.left - 15 && x <= rect.right + 15
            && y >= rect.top - 10 && y <= rect.bottom + 10) {
          activeThumb = SelectionThumb.START;
          return true;
        }
        // START is tested first, so where the two widened areas overlap, the start thumb wins.
        rect = getThumbRect(SelectionThumb.END);
        if (x >= rect.left - 15 && x <= rect.right + 15
            && y >= rect.top - 10 && y <= rect.bottom + 10) {
          activeThumb = SelectionThumb.END;
          return true;
        }

        activeThumb = SelectionThumb.NONE;
      }
      // Returning true makes gestureDetector.onTouchEvent report the press as handled, so
      // onTouchEvent returns true and this view keeps getting the rest of the gesture.
      return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
      if (selectionEnabled) {
        if (selectionActive) {
          // A long press while a thumb is held is ignored. Anywhere else, it replaces the current
          // selection with the word under the finger.
          if (activeThumb == SelectionThumb.NONE) {
            clearSelection();
            startSelectionAt(SelectableTextView.this, e.getX(), e.getY());
          }
        } else {
          startSelectionAt(SelectableTextView.this, e.getX(), e.getY());
        }
      }
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if (selectionEnabled && selectionActive && activeThumb != SelectionThumb.NONE) {
        return true;
      } else {
        return super.onScroll(e1, e2, distanceX, distanceY);
      }
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      if (selectionEnabled && selectionActive && activeThumb != SelectionThumb.NONE) {
        return true;
      } else {
        return super.onFling(e1, e2, velocityX, velocityY);
      }
    }

    @Override
    @SuppressWarnings("incomplete-switch")
    public final boolean onSingleTapUp(MotionEvent e) {
      if (selectionEnabled && selectionActive) {
        switch (activeThumb) {
          case START:
          // Taps on a thumb are consumed so they do not fall through to the default tap handling.
          case END:
            return true;
          case NONE:
            // Offsets equal to start or end count as inside. With range 4–9, a tap at offset 9
            // keeps the selection and one at 10 clears it.
            int offset = getOffsetAt(e.getX(), e.getY());
            // a tap outside the selection clears it
            if (offset < selectionRange.start || offset > selectionRange.end) {
              clearSelection();
              return true;
            }
            break;
        }

      }
      return super.onSingleTapUp(e);
    }
  };

  public SelectableTextView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);

    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableTextView);
    // Styleable index 0 is the selection color, and indexes 1 and 2 are the thumbs. Without both
    // thumbs construction fails, since draw and getThumbRect read their intrinsic sizes.
    selectionColor = a.getColor(0, Color.YELLOW);
    leftThumb = a.getDrawable(1);
    rightThumb = a.getDrawable(2);
    if (leftThumb == null || rightThumb == null) {
      throw new NullPointerException("textSelectionThumbnails is required for: " + SelectableTextView.class);
    }
    a.recycle();

    // One TextRange is kept and its ends are changed in place. getSelectionRange hands out a new
    // object, so callers cannot move the selection through it.
    selectionRange = new TextRange();

    gestureDetector = new GestureDetector(getContext(), gestureListener);
  }

  @Override
  public final void draw(final Canvas canvas) {
    // Thumbs are drawn after super.draw so they sit on top of the text. rightThumb marks the start
    // and leftThumb the end, matching the sizes used in getThumbRect.
    super.draw(canvas);

    if (selectionActive) {
      try {
        Rect rect;

        rect = getThumbRect(SelectionThumb.START);
        rightThumb.setBounds(rect);
        rightThumb.draw(canvas);

        rect = getThumbRect(SelectionThumb.END);
        leftThumb.setBounds(rect);
        leftThumb.draw(canvas);
      } catch (Exception e) {
      }
    }
  }

  public CharSequence getSelection() {
    // After clearSelection both ends are 0, so this yields an empty sequence.
    return getText().subSequence(selectionRange.start, selectionRange.end);
  }

  public TextRange getSelectionRange() {
    return new TextRange(selectionRange.start, selectionRange.end);
  }

  @Override
  public final boolean onTouchEvent(final MotionEvent event) {
    // With selection disabled, every event goes straight to TextView and bypasses the gesture
    // detector.
    if (!selectionEnabled) return super.onTouchEvent(event);

    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE:
        if (selectionActive && activeThumb != SelectionThumb.NONE) {
          // Stops a directly enclosing ScrollView from taking the thumb drag as a scroll. Only the
          // immediate parent is checked.
          if (getParent() instanceof ScrollView) {
            getParent().requestDisallowInterceptTouchEvent(true);
          }

          final SelectionThumb thumb = activeThumb;
          // Samples one line height above the finger. With a 40 px line height, a finger at y=200
          // picks the character under y=160.
          Integer offset = getOffsetAt(event.getX(), event.getY() - getLineHeight());

          CharSequence text = getText();
          if (text.length() > 0 && offset >= 0 && offset <= text.length()) {
            getWordBreakIterator()
                .setText(text.toString());
            // snap an offset inside a word to the nearer word boundary
            if (offset < text.length() && !getWordBreakIterator()
                .isBoundary(offset)) {
              int start = Math.max(0, getWordBreakIterator()
                  .preceding(offset));
              int end = Math.min(text.length(), getWordBreakIterator()
                  .following(offset));
              // preceding and following give the bounds of the word around offset, clamped to the
              // text. The snap happens only when neither bound is already a selection end. START
              // then jumps to the word's end and END to its start, which leaves a partly covered
              // word out. With range 10–20, dragging END to offset 28 inside a word spanning 25–31
              // sets it to 25. If the snap is skipped, offset stays mid-word and the check below
              // rejects it.
              if (selectionRange.start != start && selectionRange.start != end
                  &&
                  selectionRange.end != start && selectionRange.end != end) {
                offset = thumb == SelectionThumb.START ? end : start;
              }
            }
            // && binds tighter than ||, so offset == text.length() is accepted as a boundary on
            // its own.
            if (offset >= 0 && offset < text.length() &&
                getWordBreakIterator()
                    .isBoundary(offset) || offset == text.length()) {
              switch (thumb) {
                case START:
                  // Neither end may reach or pass the other, so dragging can never shrink the
                  // selection to zero length.
                  if (offset < selectionRange.end) {
                    // Invalidating the thumb rect before and after the change repaints both where
                    // the thumb was and where it now is.
                    invalidate(getThumbRect(activeThumb));
                    selectionRange.start = offset;
                    invalidate(getThumbRect(activeThumb));
                  }
                  break;
                case END:
                  if (offset > selectionRange.start) {
                    invalidate(getThumbRect(activeThumb));
                    selectionRange.end = offset;
                    invalidate(getThumbRect(activeThumb));
                  }
                  break;
              }

              final int start = selectionRange.start, end = selectionRange.end;
              // Earlier selection spans are removed before the new one is added, so the highlight
              // covers only the current range.
              removeSpans(SelectionSpan.class);
              addSpan(new SelectionSpan(), start, end);
            }
          }
          // Thumb drags return here and never reach the gesture detector or TextView.
          return true;
        }
        break;
    }

    if (gestureDetector.onTouchEvent(event)) {
      return true;
    }

    return super.onTouchEvent(event);
  }

  /**
   * Selects the word that getWordRangeAt reports at (x, y). If that range is empty or reversed,
   * the method returns early and leaves the selection state as it was.
   */
  public static void startSelectionAt(SelectableTextView self, float x, float y) {
    if (self.selectionEnabled) {
      final TextRange word = self.getWordRangeAt(x, y);

      if (word.end <= word.start) return;

      self.selectionRange.start = word.start;
      self.selectionRange.end = word.end;
      int start = self.selectionRange.start, end = self.selectionRange.end;

      self.removeSpans(SelectionSpan.class);
      self.addSpan(self.new SelectionSpan(), start, end);

      self.invalidate(self.getThumbRect(SelectionThumb.START));
      self.invalidate(self.getThumbRect(SelectionThumb.END));
      // invalidate only schedules a redraw, so the next draw runs after selectionActive is set
      // here and shows the thumbs.
      self.selectionActive = true;
    }
  }

  public void setSelectionChangeListener(OnSelectionChangeListener l) {
  }

  public void setSelectionClickListener(OnSelectionClickListener l) {
  }

  public void setOnURLSpanClickListener(OnURLSpanClickListener l) {
  }

  /**
   * Checked again because the drawable setters below can replace the thumbs after construction.
   */
  public void setSelectionEnabled(boolean enabled) {
    if (leftThumb == null || rightThumb == null) {
      throw new NullPointerException("textSelectionThumbnail attribute of "
          + getClass().getSimpleName() + " is not defined!");
    }
    selectionEnabled = enabled;

    if (enabled) {
      CharSequence text = super.getText();
      // SelectionSpan can only be attached to Spannable text, so plain text is wrapped and set
      // again. selectionEnabled is assigned first, so the setText override below asks for a
      // SPANNABLE buffer.
      if (!(text instanceof Spannable)) {
        Spannable spannable = Spannable.Factory.getInstance()
            .newSpannable(text);
        setText(spannable);
      }
    } else {
      clearSelection();
    }
  }

  @Override
  public final void setText(final CharSequence text, final BufferType type) {

    // New text makes the old offsets meaningless, so the selection is cleared first. When the
    // TextView constructor sets the initial text, selectionActive is still false, so nothing
    // happens there.
    clearSelection();

    // While selection is enabled, the buffer type is forced to SPANNABLE so selection spans can be
    // added later.
    super.setText(text, selectionEnabled ?
        BufferType.SPANNABLE : type);
  }

  public void setTextSelectionColor(int color) {
    this.selectionColor = color;
    // A full invalidate is enough because SelectionSpan reads selectionColor at draw time.
    invalidate();
  }

  public void setTextSelectionLeftDrawable(Drawable drawable) {
    // Nothing is redrawn here. The new drawable shows on the next draw, and its intrinsic size
    // changes the thumb rect and so the hit area.
    leftThumb = drawable;
  }

  public void setTextSelectionRightDrawable(Drawable drawable) {
    rightThumb = drawable;
  }

  public final void clearSelection() {
    // The guard makes a second clear do nothing.
    if (selectionActive) {
      removeSpans(SelectionSpan.class);
      selectionRange.start = 0;
      selectionRange.end = 0;
      selectionActive = false;
      invalidate(getThumbRect(SelectionThumb.START));
      invalidate(getThumbRect(SelectionThumb.END));
    }
  }

  public final Rect getThumbRect(SelectionThumb thumb) {
    switch (thumb) {
      case START: {
        // START uses rightThumb's size, placed at the line bottom of the start offset and shifted
        // left by a fifth of its width. A 50 px thumb at x=100 spans 90–140.
        final int width = rightThumb.getIntrinsicWidth(), height = rightThumb.getIntrinsicHeight();
        final PointF pos = getOffsetPoint(selectionRange.start, LineVerticalPos.BOTTOM);
        final Rect thumbRect = new Rect((int) pos.x, (int) pos.y, (int) pos.x + width, (int) pos.y + height);
        thumbRect.offset(-width / 5, 0);
        return thumbRect;
      }
      case END: {
        // END uses leftThumb shifted left by four fifths of its width, so most of it lies before
        // the end offset. A 50 px thumb at x=200 spans 160–210.
        final int width = leftThumb.getIntrinsicWidth(), height = leftThumb.getIntrinsicHeight();
        final PointF pos = getOffsetPoint(selectionRange.end, LineVerticalPos.BOTTOM);
        final Rect thumbRect = new Rect((int) pos.x, (int) pos.y, (int) pos.x + width, (int) pos.y + height);
        thumbRect.offset(-width * 4 / 5, 0);
        return thumbRect;
      }
      case NONE:
      default:
        // NONE has no thumb, so an empty rect is returned.
        return new Rect();
    }
  }
}
