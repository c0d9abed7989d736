/*
 * Models the navigation action for R.id.arc_fragment_destination as a map holding a title and a
 * smartFragment object. The constructor stores both entries once. getArguments turns them into a
 * Bundle, picking putParcelable or putSerializable by each value's declared class, while the
 * getters, equals, hashCode and toString read the same two entries. getActionId and toString use
 * the resource id directly.
 */
package org.valrito.noorlib.app.fragment.subject;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.fragment.BooksOfOneSubjectFragment;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;

/**
 * Directions for the arc_fragment_destination action. Carries a required title and an optional
 * smartFragment.
 */
public class SubjectDevelopFragmentDirections {
public static class ArcFragmentDestination implements NavDirections
{
    /**
     * Raw map keyed by the literal strings "title" and "smartFragment"; every get must use the
     * same spelling, since a wrong key quietly reads null.
     */
    public final HashMap arguments;
    
    public ArcFragmentDestination(String s, BooksOfOneSubjectFragment smartFragment) {
        arguments = new HashMap();
        // A null title throws IllegalArgumentException. A null smartFragment is accepted, and both
        // keys are stored in either case.
        if (s != null) {
            arguments.put("title", s);
            arguments.put("smartFragment", smartFragment);
            // Returning here means the throw below runs only for a null title.
            return;
        }
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
    }
    
    @Override
    public Bundle getArguments() {
        // A fresh Bundle is built on each call, so later edits to it do not reach the map.
        final Bundle bundle = new Bundle();
        // After the constructor both keys are always present; these checks only skip a key if the
        // public map was edited.
        if (arguments.containsKey("title")) {
            final String s = (String)arguments.get("title");
            // String is not Parcelable, so a non-null title goes to putSerializable. A null title
            // takes the Parcelable branch, where casting null succeeds and a null entry is stored.
            if (Parcelable.class.isAssignableFrom(String.class) || s == null) {
                bundle.putParcelable("title", (Parcelable)Parcelable.class.cast(s));
            } else {
                if (!Serializable.class.isAssignableFrom(String.class)) {
                    throw new UnsupportedOperationException(String.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
                bundle.putSerializable("title", (Serializable)Serializable.class.cast(s));
            }
        }
        if (arguments.containsKey("smartFragment")) {
            final SmartFragmentRecyclerView smartFragment = (SmartFragmentRecyclerView)arguments.get("smartFragment");
            // Same rule as title: a non-null value of a type that is neither Parcelable nor
            // Serializable throws UnsupportedOperationException, but only when getArguments runs.
            if (Parcelable.class.isAssignableFrom(SmartFragmentRecyclerView.class) || smartFragment == null) {
                bundle.putParcelable("smartFragment", (Parcelable)Parcelable.class.cast(smartFragment));
            } else {
                if (!Serializable.class.isAssignableFrom(SmartFragmentRecyclerView.class)) {
                    throw new UnsupportedOperationException(SmartFragmentRecyclerView.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
                bundle.putSerializable("smartFragment", (Serializable)Serializable.class.cast(smartFragment));
            }
        }
        return bundle;
    }
    
    @Override
    public int getActionId() {
        // The same id ends every hash, so it affects hashCode even though equals does not compare
        // it.
        return R.id.arc_fragment_destination;
    }
    
    /**
     * Returns null when null was passed to the constructor.
     */
    public SmartFragmentRecyclerView getSmartFragment() {
        return (SmartFragmentRecyclerView)arguments.get("smartFragment");
    }
    
    /**
     * Never null unless the public map was edited, since the constructor rejects a null title.
     */
    public String getTitle() {
        return (String)arguments.get("title");
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && this.getClass() == o.getClass()) {
            final ArcFragmentDestination destination = (ArcFragmentDestination)o;
            // Two directions are equal when each key is present in both or absent in both, and the
            // values match by equals. A null value equals only another null.
            if (this.arguments.containsKey("title") != destination.arguments.containsKey("title")) {
                return false;
            }
            // The title is compared with String.equals, so two distinct strings with the same
            // characters match.
            if (this.getTitle() != null) {
                if (!this.getTitle().equals(destination.getTitle())) {
                    return false;
                }
            }
            else if (destination.getTitle() != null) {
                return false;
            }
            if (this.arguments.containsKey("smartFragment") != destination.arguments.containsKey("smartFragment")) {
                return false;
            }
            // smartFragment is compared with its own equals method, which by the Object default is
            // an identity check unless the class overrides it.
            if (this.getSmartFragment() != null) {
                if (!this.getSmartFragment().equals(destination.getSmartFragment())) {
                    return false;
                }
            }
            else if (destination.getSmartFragment() != null) {
                return false;
            }
            // Reached only when both keys agree in presence and both values match.
            return true;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        // Built from the same two values equals compares, so equal instances hash alike. With both
        // values null: ((0+31)*31+0)*31 = 29791, plus the fixed constant.
        return ((((this.getTitle() != null) ? this.getTitle().hashCode() : 0) + 31) * 31 + ((this.getSmartFragment() != null) ? this.getSmartFragment().hashCode() : 0)) * 31 + R.id.arc_fragment_destination;
    }
    
    @Override
    public String toString() {
        // Concatenation calls the smartFragment's toString, or prints null when it is absent.
        return "ArcFragmentDestination(actionId=" + R.id.arc_fragment_destination + "){" + "title=" + this.getTitle() + ", " + "smartFragment=" + this.getSmartFragment() + "}";
    }
}
}
