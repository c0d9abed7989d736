/*
 * Static helpers that pass an animation callback straight to an AnimatedVectorDrawable's register
 * and unregister methods; unregister returns the drawable's boolean result unchanged.
 */
package app.anim;

public final class AnimatedDrawableCallbacks {
   public static void registerCallback(
      android.graphics.drawable.AnimatedVectorDrawable drawable, android.graphics.drawable.Animatable2.AnimationCallback callback) {
      drawable.registerAnimationCallback(callback);
   }

   public static boolean unregisterCallback(
      android.graphics.drawable.AnimatedVectorDrawable drawable,
      android.graphics.drawable.Animatable2.AnimationCallback callback) {
      return drawable.unregisterAnimationCallback(callback);
   }
}
