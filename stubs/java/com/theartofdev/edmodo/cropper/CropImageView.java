package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the image cropper's CropImageView: shows a bitmap with a crop window that the user
 * moves by dragging inside it and resizes by dragging a corner, and cuts out the chosen region.
 */
public class CropImageView extends View {
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final float touchSlop;
    private Bitmap bitmap;
    private boolean guidelines;
    private float aspectRatio;
    private int dragCorner = -1;
    private boolean dragMove;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        dimPaint.setColor(Color.argb(0xaa, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStrokeWidth(2 * density);
        touchSlop = 24 * density;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines == Guidelines.ON;
        invalidate();
    }

    /** A positive x/y ratio keeps the crop window at that shape; 0 lets it take any shape. */
    public void setFixedAspectRatio(float ratio) {
        // The library's setFixedAspectRatio takes a boolean and gets the ratio from
        // setAspectRatio(x, y); this stub takes the x/y ratio itself as a float.
        aspectRatio = ratio;
        layoutImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        float cw = w * 0.8f;
        float ch = h * 0.8f;
        if (aspectRatio > 0) {
            if (cw / ch > aspectRatio) cw = ch * aspectRatio;
            else ch = cw / aspectRatio;
        }
        cropRect.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2, imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect, borderPaint);
        if (guidelines) {
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3;
                float y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, borderPaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, borderPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = -1;
                float[] cx = {cropRect.left, cropRect.right, cropRect.left, cropRect.right};
                float[] cy = {cropRect.top, cropRect.top, cropRect.bottom, cropRect.bottom};
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - cx[i]) < touchSlop && Math.abs(y - cy[i]) < touchSlop) dragCorner = i;
                }
                dragMove = dragCorner < 0 && cropRect.contains(x, y);
                lastX = x;
                lastY = y;
                return dragCorner >= 0 || dragMove;
            case MotionEvent.ACTION_MOVE:
                if (dragMove) {
                    float dx = Math.max(imageRect.left - cropRect.left, Math.min(x - lastX, imageRect.right - cropRect.right));
                    float dy = Math.max(imageRect.top - cropRect.top, Math.min(y - lastY, imageRect.bottom - cropRect.bottom));
                    cropRect.offset(dx, dy);
                } else if (dragCorner >= 0) {
                    moveCorner(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                dragCorner = -1;
                dragMove = false;
                return true;
        }
    }

    private void moveCorner(float x, float y) {
        float min = touchSlop * 2;
        boolean left = dragCorner == 0 || dragCorner == 2;
        boolean top = dragCorner < 2;
        float fixedX = left ? cropRect.right : cropRect.left;
        float fixedY = top ? cropRect.bottom : cropRect.top;
        x = Math.max(imageRect.left, Math.min(x, imageRect.right));
        y = Math.max(imageRect.top, Math.min(y, imageRect.bottom));
        float w = Math.max(min, Math.abs(x - fixedX));
        float h = Math.max(min, Math.abs(y - fixedY));
        if (aspectRatio > 0) {
            if (w / h > aspectRatio) w = h * aspectRatio;
            else h = w / aspectRatio;
            float maxW = left ? fixedX - imageRect.left : imageRect.right - fixedX;
            float maxH = top ? fixedY - imageRect.top : imageRect.bottom - fixedY;
            float fit = Math.min(1f, Math.min(maxW / w, maxH / h));
            w *= fit;
            h *= fit;
        }
        cropRect.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY, left ? fixedX : fixedX + w, top ? fixedY : fixedY + h);
    }

    /** The part of the bitmap under the crop window, at the bitmap's own resolution. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) return bitmap;
        float scale = bitmap.getWidth() / imageRect.width();
        Rect r = new Rect(
                Math.round((cropRect.left - imageRect.left) * scale), Math.round((cropRect.top - imageRect.top) * scale),
                Math.round((cropRect.right - imageRect.left) * scale), Math.round((cropRect.bottom - imageRect.top) * scale));
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || r.isEmpty()) return bitmap;
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    public enum CropShape {
        RECTANGLE
    }

    public enum Guidelines {
        /**
         * Only ON exists here, so the lines are drawn at all times once it is set; the library
         * also has OFF and ON_TOUCH, which shows them only while the crop window is being dragged.
         */
        ON
    }

    public enum RequestSizeOptions {
        RESIZE_INSIDE
    }
}
