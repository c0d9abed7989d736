/*
 * Reads the two navigation arguments of ArcAppBarFragment, "title" and "smartFragment", out of a
 * Bundle into a map and exposes them through typed getters. fromBundle rejects a bundle in which
 * either key is missing or null, so any instance it returns holds both values. equals, hashCode
 * and toString are built from the same two values.
 */
package org.valrito.noorlib.app.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;

import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;

public class ArcAppBarFragmentArgs {
    /**
     * Keyed by argument name; the getters cast whatever is stored here, so values put in directly
     * must have the matching types.
     */
    public final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public static ArcAppBarFragmentArgs fromBundle(@NonNull Bundle bundle) {
        ArcAppBarFragmentArgs __result = new ArcAppBarFragmentArgs();
        // Setting the class loader lets the bundle rebuild the app's own serialized types when a
        // value is read.
        bundle.setClassLoader(ArcAppBarFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("title")) {
            String title;
            // String is Serializable, so this branch is always taken and the exception is
            // unreachable for the title.
            if (Parcelable.class.isAssignableFrom(String.class) || Serializable.class.isAssignableFrom(String.class)) {
                title = (String) bundle.get("title");
            } else {
                throw new UnsupportedOperationException(String.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            if (title == null) {
                throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("title", title);
        } else {
            throw new IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("smartFragment")) {
            SmartFragmentRecyclerView smartFragment;
            // This passes only if SmartFragmentRecyclerView implements Parcelable or Serializable;
            // otherwise any bundle holding the key fails with UnsupportedOperationException.
            if (Parcelable.class.isAssignableFrom(SmartFragmentRecyclerView.class) || Serializable.class.isAssignableFrom(SmartFragmentRecyclerView.class)) {
                smartFragment = (SmartFragmentRecyclerView) bundle.get("smartFragment");
            } else {
                throw new UnsupportedOperationException(SmartFragmentRecyclerView.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            if (smartFragment == null) {
                throw new IllegalArgumentException("Argument \"smartFragment\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("smartFragment", smartFragment);
        } else {
            throw new IllegalArgumentException("Required argument \"smartFragment\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public SmartFragmentRecyclerView getSmartFragment() {
        return (SmartFragmentRecyclerView) arguments.get("smartFragment");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getTitle() {
        return (String) arguments.get("title");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ArcAppBarFragmentArgs that = (ArcAppBarFragmentArgs) object;
        // Key presence is compared first so an instance lacking a key differs from one that maps
        // it to null, even though both getters return null.
        if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
            return false;
        }
        if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
            return false;
        }
        if (arguments.containsKey("smartFragment") != that.arguments.containsKey("smartFragment")) {
            return false;
        }
        if (getSmartFragment() != null ? !getSmartFragment().equals(that.getSmartFragment()) : that.getSmartFragment() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two values with the multiplier 31; with both null the result is 31 * (31 *
        // 1 + 0) + 0 = 961.
        int result = 1;
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + (getSmartFragment() != null ? getSmartFragment().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ArcAppBarFragmentArgs{" + "title=" + getTitle() + ", smartFragment=" + getSmartFragment() + "}";
    }
}
