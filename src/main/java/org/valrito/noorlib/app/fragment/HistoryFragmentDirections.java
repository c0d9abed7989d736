/*
 * Builds the arc destination from the history screen. A title and an optional
 * SmartFragmentRecyclerView are kept in a map, read through getters and packed into a Bundle by
 * getArguments. Every method is final, so a subclass cannot change how the arguments are packed,
 * compared or hashed.
 */
package org.valrito.noorlib.app.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;

/**
 * Only holds the nested direction class.
 */
public class HistoryFragmentDirections {
/**
 * Shares its simple name with DashboardFragmentDirections.ArcFragmentDestination but is a separate
 * class, so equals, which compares getClass, never matches an instance of the other.
 */
public static class ArcFragmentDestination implements NavDirections {
  /**
   * A raw map. Values go in untyped and the getters cast them back, so a value of the wrong type
   * put under a key fails at the getter.
   */
  public final HashMap arguments = new HashMap();

  /**
   * title must be non-null. smartFragment may be null.
   */
  public ArcFragmentDestination(String title,
      SmartFragmentRecyclerView smartFragment) {
    // A null title fails here, rather than later when the Bundle is built or read.
    if (title == null) {
      throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
    }
    this.arguments.put("title", title);
    this.arguments.put("smartFragment", smartFragment);
  }

  @Override
  @SuppressWarnings("unchecked")
  public final Bundle getArguments() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("title")) {
      String title = (String) arguments.get("title");
      // String is not Parcelable, so a non-null title always takes the Serializable branch. A null
      // title reaches putParcelable as null, because Class.cast passes null through.
      if (Parcelable.class.isAssignableFrom(String.class) || title == null) {
        __result.putParcelable("title", (Parcelable) Parcelable.class.cast(title));
      } else if (Serializable.class.isAssignableFrom(String.class)) {
        __result.putSerializable("title", (Serializable) Serializable.class.cast(title));
      } else {
        throw new UnsupportedOperationException(String.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    // An absent key is skipped, so the Bundle may lack smartFragment entirely, while a null value
    // still writes the key.
    if (arguments.containsKey("smartFragment")) {
      SmartFragmentRecyclerView smartFragment = (SmartFragmentRecyclerView) arguments.get("smartFragment");
      // The branch depends on whether SmartFragmentRecyclerView is Parcelable or Serializable. If
      // it is neither, a non-null fragment throws here.
      if (Parcelable.class.isAssignableFrom(SmartFragmentRecyclerView.class) || smartFragment == null) {
        __result.putParcelable("smartFragment", (Parcelable) Parcelable.class.cast(smartFragment));
      } else if (Serializable.class.isAssignableFrom(SmartFragmentRecyclerView.class)) {
        __result.putSerializable("smartFragment", (Serializable) Serializable.class.cast(smartFragment));
      } else {
        throw new UnsupportedOperationException(SmartFragmentRecyclerView.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @Override
  public final int getActionId() {
    // The same resource id as the dashboard direction, so both lead to one destination.
    return R.id.arc_fragment_destination;
  }

  @SuppressWarnings("unchecked")
  public final String getTitle() {
    return (String) arguments.get("title");
  }

  @SuppressWarnings("unchecked")
  public final SmartFragmentRecyclerView getSmartFragment() {
    return (SmartFragmentRecyclerView) arguments.get("smartFragment");
  }

  @Override
  public final boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ArcFragmentDestination that = (ArcFragmentDestination) object;
    // The constructor always puts both keys, so these presence checks only differ for instances
    // whose map was changed afterwards.
    if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
      return false;
    }
    if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
      return false;
    }
    if (arguments.containsKey("smartFragment") != that.arguments.containsKey("smartFragment")) {
      return false;
    }
    // Fragments are compared with their own equals, which is identity unless
    // SmartFragmentRecyclerView overrides it.
    if (getSmartFragment() != null ? !getSmartFragment().equals(that.getSmartFragment()) : that.getSmartFragment() != null) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Mixes title, fragment and the destination id with the usual multiplier of 31, so objects
    // that are equal hash alike.
    int result = 1;
    // A null value adds 0. With title hash h and no fragment, the result is 31*(31*(31+h)) plus
    // the action id, wrapping on int overflow.
    result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
    result = 31 * result + (getSmartFragment() != null ? getSmartFragment().hashCode() : 0);
    result = 31 * result + getActionId();
    return result;
  }

  @Override
  public final String toString() {
    // Uses the resource id directly rather than getActionId, which gives the same number because
    // getActionId is final and returns that id.
    return "ArcFragmentDestination(actionId=" + R.id.arc_fragment_destination + "){"
        + "title=" + getTitle()
        + ", smartFragment=" + getSmartFragment()
        + "}";
  }
}
}
