/*
 * Glide bitmap transformation that blurs each image with RenderScript's intrinsic blur at a fixed
 * radius. All instances share one RenderScript context through a static AtomicReference, while
 * each transform call makes and frees its own allocations and script.
 */
package org.valrito.noorlib.app.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

public class BlurTransformation extends BitmapTransformation {

  public RenderScript renderScript;
  public static final AtomicReference<RenderScript> sharedRenderScript = new AtomicReference<>();

  public BlurTransformation(Context context) {
    super();
    renderScript = sharedRenderScript.get();
    // If two constructors race, compareAndSet lets one context win; the loser destroys the context
    // it created, and both then read the shared one.
    if (renderScript == null) {
      renderScript = RenderScript.create(context);
      if (!sharedRenderScript.compareAndSet(null, renderScript)) {
        if (renderScript != null) {
          renderScript.destroy();
        }
      }
      renderScript = sharedRenderScript.get();
    }
  }

  @Override
  public final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    if (toTransform == null || toTransform.isRecycled()){
      return null;
    }
    // Working on a mutable ARGB_8888 copy leaves the source bitmap untouched and matches the U8_4
    // element the blur script is created with.
    Bitmap bitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);
    final float radius = 10;
    final Allocation input = Allocation.createFromBitmap(renderScript,
        bitmap,
        Allocation.MipmapControl.MIPMAP_FULL,
        Allocation.USAGE_SHARED);
    final Allocation output = Allocation.createTyped(renderScript, input.getType());
    final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    script.setInput(input);
    script.setRadius(radius);
    script.forEach(output);
    output.copyTo(bitmap);
    // The allocations and the script are freed on every call, but the shared RenderScript stays
    // alive for other instances.
    input.destroy();
    output.destroy();
    script.destroy();

    return bitmap;
  }

  @Override
  public final void updateDiskCacheKey(MessageDigest messageDigest) {
    // The key is one constant string, so every instance produces the same cache key, which matches
    // its fixed radius.
    String keyString = "blur transformation" ;
    messageDigest.update(keyString.getBytes());
  }
}
