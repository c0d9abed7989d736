/*
 * Builds the navigation request for the about screen. The constructor stores title and file in a
 * map, getArguments copies them into the Bundle the destination receives, and getActionId names
 * the target. equals, hashCode and toString all read that map through the getters, so the three
 * agree on what one direction is.
 */
package org.valrito.noorlib.app.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import org.valrito.noorlib.R;

/**
 * Only holds the nested direction class and has no members of its own.
 */
public class AboutFragmentDirections {
@SuppressWarnings("unused")
public static class AboutFragmentDestination implements NavDirections {
  /**
   * The constructor puts both keys, and the getters read them back with unchecked casts to String.
   */
  public final HashMap arguments = new HashMap();

  /**
   * Only title is checked for null. file may be null and is stored as given.
   */
  public AboutFragmentDestination(@NonNull String title, String file) {
    // A null title fails here, at construction, instead of reaching the Bundle or the destination.
    if (title == null) {
      throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
    }
    this.arguments.put("title", title);
    this.arguments.put("file", file);
  }

  @Override
  @SuppressWarnings("unchecked")
  public Bundle getArguments() {
    Bundle __outArguments = new Bundle();
    // A key is copied only if it is present. The constructor puts both, but the map is public, so
    // other code can still remove one.
    if (arguments.containsKey("title")) {
      String title = (String) arguments.get("title");
      // String is not Parcelable, so a non-null value goes through putSerializable. A null value
      // is stored with putParcelable as null.
      if (Parcelable.class.isAssignableFrom(String.class) || title == null) {
        __outArguments.putParcelable("title", (Parcelable) Parcelable.class.cast(title));
      } else if (Serializable.class.isAssignableFrom(String.class)) {
        __outArguments.putSerializable("title", (Serializable) Serializable.class.cast(title));
      } else {
        throw new UnsupportedOperationException(String.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    // file takes the same route as title. A null file is written under its key as a null
    // Parcelable, so the destination sees the key with no value rather than no key at all.
    if (arguments.containsKey("file")) {
      String file = (String) arguments.get("file");
      if (Parcelable.class.isAssignableFrom(String.class) || file == null) {
        __outArguments.putParcelable("file", (Parcelable) Parcelable.class.cast(file));
      } else if (Serializable.class.isAssignableFrom(String.class)) {
        __outArguments.putSerializable("file", (Serializable) Serializable.class.cast(file));
      } else {
        throw new UnsupportedOperationException(String.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __outArguments;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getTitle() {
    // Reads the map on every call, so a later put on arguments changes what this getter, equals
    // and hashCode see.
    return (String) arguments.get("title");
  }

  @SuppressWarnings("unchecked")
  public String getFile() {
    return (String) arguments.get("file");
  }

  @Override
  public int getActionId() {
    // This id is the navigation target used by navigate() in AboutFragment.
    return R.id.about_fragment_destination;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    AboutFragmentDestination that = (AboutFragmentDestination) object;
    // A key that is present on one side and absent on the other makes the two unequal, even when
    // both getters return null.
    if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
      return false;
    }
    // Two directions are equal when both keys are present in the same way and their values match,
    // null matching null.
    if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
      return false;
    }
    if (arguments.containsKey("file") != that.arguments.containsKey("file")) {
      return false;
    }
    if (getFile() != null ? !getFile().equals(that.getFile()) : that.getFile() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Hashes the same title and file that equals compares. The action id is fixed for this class,
    // so it does not break agreement with equals.
    result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
    result = 31 * result + (getFile() != null ? getFile().hashCode() : 0);
    result = 31 * result + getActionId();
    return result;
  }

  @Override
  public String toString() {
    // Shows the action id and both values, and a null file prints as null.
    return "AboutFragmentDestination(actionId=" + getActionId() + "){"
        + "title=" + getTitle()
        + ", file=" + getFile()
        + "}";
  }
}
}
