/*
 * Carries a title and an optional SmartFragmentRecyclerView to the arc screen. The constructor
 * fills a public map, the getters cast values back out of it, and getArguments turns it into the
 * Bundle handed to the destination. equals, hashCode and toString all read through the getters, so
 * they stay in step with whatever the map holds.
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
 * Navigation arguments for the arc fragment destination. Both keys are always put by the
 * constructor. equals compares the argument values, and hashCode also mixes in the fixed action
 * id.
 */
public class DashboardFragmentDirections {
/**
 * Stores the fragment reference it is given, so the direction keeps that fragment reachable for as
 * long as the direction itself is kept.
 */
public static class ArcFragmentDestination implements NavDirections {
  /**
   * A raw map keyed by argument name. The getters cast on read, so a value of the wrong type put
   * under a key fails at the getter, not at the put.
   */
  public final HashMap arguments = new HashMap();

  public ArcFragmentDestination(String title,
      SmartFragmentRecyclerView smartFragment) {
    // title is required, so getTitle never returns null on instances built here. smartFragment may
    // be null and is stored as is.
    if (title == null) {
      throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
    }
    this.arguments.put("title", title);
    this.arguments.put("smartFragment", smartFragment);
  }

  @SuppressWarnings("unchecked")
  public String getTitle() {
    return (String) arguments.get("title");
  }

  @SuppressWarnings("unchecked")
  public SmartFragmentRecyclerView getSmartFragment() {
    return (SmartFragmentRecyclerView) arguments.get("smartFragment");
  }

  @Override
  public int getActionId() {
    // The same for every instance, so this direction always goes to one destination whatever its
    // arguments.
    return R.id.arc_fragment_destination;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Bundle getArguments() {
    Bundle __result = new Bundle();
    // A key absent from the map is left out of the Bundle entirely, which is not the same as a key
    // stored with a null value.
    if (arguments.containsKey("title")) {
      String title = (String) arguments.get("title");
      // String is not Parcelable, so a non-null title always goes through putSerializable. Only a
      // null title takes the putParcelable branch, which stores null.
      if (Parcelable.class.isAssignableFrom(String.class) || title == null) {
        __result.putParcelable("title", (Parcelable) Parcelable.class.cast(title));
      } else if (Serializable.class.isAssignableFrom(String.class)) {
        __result.putSerializable("title", (Serializable) Serializable.class.cast(title));
      } else {
        throw new UnsupportedOperationException(String.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("smartFragment")) {
      SmartFragmentRecyclerView smartFragment = (SmartFragmentRecyclerView) arguments.get("smartFragment");
      // A null smartFragment is stored as null. A non-null one must be Parcelable or Serializable,
      // or this throws when getArguments runs, not at construction.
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

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    // The getClass check above means this cast cannot fail.
    ArcFragmentDestination that = (ArcFragmentDestination) object;
    // Key presence is compared before the value, so an absent key and a key mapped to null are not
    // equal.
    if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
      return false;
    }
    if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
      return false;
    }
    if (arguments.containsKey("smartFragment") != that.arguments.containsKey("smartFragment")) {
      return false;
    }
    // Compares fragments with their own equals, which is identity unless SmartFragmentRecyclerView
    // overrides it.
    if (getSmartFragment() != null ? !getSmartFragment().equals(that.getSmartFragment()) : that.getSmartFragment() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // A null value adds 0 at its step. For a title with hash h and no fragment, the result is
    // 31*(31*(31+h)) plus the action id, wrapping on int overflow.
    result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
    result = 31 * result + (getSmartFragment() != null ? getSmartFragment().hashCode() : 0);
    // getActionId is the same constant for every instance, so adding it keeps hashCode consistent
    // with equals.
    result = 31 * result + getActionId();
    return result;
  }

  @Override
  public String toString() {
    // Uses each value's own toString, so a non-null fragment prints however
    // SmartFragmentRecyclerView renders itself.
    return "ArcFragmentDestination(actionId=" + getActionId() + "){"
        + "title=" + getTitle()
        + ", smartFragment=" + getSmartFragment()
        + "}";
  }
}
}
