/*
 * Models the navigation action for R.id.about_fragment_destination as a map of arguments that the
 * constructor fills once. When navigation runs, getArguments copies the map into a Bundle,
 * choosing putParcelable or putSerializable for each value. getTitle and getFile read the same
 * map, and equals, hashCode and toString are built on those getters plus the fixed action id.
 */
package org.valrito.noorlib.app.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import org.valrito.noorlib.R;

/**
 * Navigation directions to the about destination. They carry a required "title" and an optional
 * "file" in a map under those keys.
 */
public class SettingsFragmentDirections {
public static class AboutFragmentDestination implements NavDirections {
    /**
     * Raw map shared by every method. It is public and final, but its entries can still be changed
     * after construction, and getArguments, equals and hashCode see the entries as they are at the
     * time of the call.
     */
    public final HashMap arguments;

    /**
     * A null title throws IllegalArgumentException. A null file is still stored, so the "file" key
     * is always present.
     */
    public AboutFragmentDestination(@NonNull String title, @Nullable String file) {
        this.arguments = new HashMap();
        if (title != null) {
            this.arguments.put("title", title);
            this.arguments.put("file", file);
        } else {
            throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
        }
    }

    @NonNull
    @Override
    public Bundle getArguments() {
        // A new Bundle is built on each call, so putting keys into the returned Bundle leaves the
        // map untouched.
        Bundle bundle = new Bundle();
        // Both keys are always present after the constructor, so these containsKey checks only
        // matter if the map has been edited since.
        if (this.arguments.containsKey("title")) {
            String title = (String)this.arguments.get("title");
            // String is not Parcelable, so a non-null value goes through putSerializable. Only a
            // null value takes this branch, which stores null under the key.
            if (Parcelable.class.isAssignableFrom(String.class) || title == null) {
                bundle.putParcelable("title", (Parcelable)Parcelable.class.cast(title));
            } else {
                // String implements Serializable, so this exception cannot be reached for these
                // arguments.
                if (!Serializable.class.isAssignableFrom(String.class)) {
                    throw new UnsupportedOperationException(String.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }

                bundle.putSerializable("title", (Serializable)Serializable.class.cast(title));
            }
        }

        if (this.arguments.containsKey("file")) {
            String file = (String)this.arguments.get("file");
            // A null file takes the Parcelable branch, so the Bundle still holds a "file" key
            // whose value is null.
            if (Parcelable.class.isAssignableFrom(String.class) || file == null) {
                bundle.putParcelable("file", (Parcelable)Parcelable.class.cast(file));
            } else {
                if (!Serializable.class.isAssignableFrom(String.class)) {
                    throw new UnsupportedOperationException(String.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }

                bundle.putSerializable("file", (Serializable)Serializable.class.cast(file));
            }
        }

        return bundle;
    }

    @NonNull
    public String getTitle() {
        // The constructor never stores a null title, so this only returns null if the public map
        // was changed afterwards.
        return (String)this.arguments.get("title");
    }

    @Nullable
    public String getFile() {
        return (String)this.arguments.get("file");
    }

    /**
     * Instances are equal when both have the same keys and equal title and file, with null
     * matching null. The action id is fixed, so it is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            AboutFragmentDestination that = (AboutFragmentDestination)o;
            // Key presence is compared first because get returns null both for a missing key and
            // for a key mapped to null.
            if (this.arguments.containsKey("title") != that.arguments.containsKey("title")) {
                return false;
            } else if (this.getTitle() != null ? this.getTitle().equals(that.getTitle()) : that.getTitle() == null) {
                if (this.arguments.containsKey("file") != that.arguments.containsKey("file")) {
                    return false;
                } else if (this.getFile() != null ? this.getFile().equals(that.getFile()) : that.getFile() == null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int fileHash = 0;
        // A null title or file adds 0 to the hash instead of throwing.
        int titleHash = this.getTitle() != null ? this.getTitle().hashCode() : 0;
        // Example: title hash 5 and null file give ((5 + 31) * 31 + 0) * 31 + actionId = 34596 +
        // actionId. Int overflow wraps silently.
        int result = (titleHash + 31) * 31;
        if (this.getFile() != null) {
            fileHash = this.getFile().hashCode();
        }

        return (result + fileHash) * 31 + this.getActionId();
    }

    @Override
    public String toString() {
        // String concatenation prints a null file as the text null.
        return "AboutFragmentDestination(actionId=" + this.getActionId() + "){title=" + this.getTitle() + ", file=" + this.getFile() + "}";
    }

    @Override
    public int getActionId() {
        // The same id feeds hashCode and toString, so it is part of every hash even though equals
        // skips it.
        return R.id.about_fragment_destination;
    }
}
}
