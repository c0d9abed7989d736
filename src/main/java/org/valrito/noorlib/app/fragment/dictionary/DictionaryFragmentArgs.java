/*
 * Holds a "query" value in an untyped map and reads it back as a String. equals treats two
 * instances as equal when both have or both lack the key and their values match, with null
 * matching null. hashCode uses only the value, so equal instances always hash alike.
 */
package org.valrito.noorlib.app.fragment.dictionary;

import java.util.HashMap;

public class DictionaryFragmentArgs {
  public final HashMap arguments = new HashMap();

  @SuppressWarnings("unchecked")
  
  public String getQuery() {
    return (String) arguments.get("query");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }

    DictionaryFragmentArgs that = (DictionaryFragmentArgs) object;
    if (arguments.containsKey("query") != that.arguments.containsKey("query")) {
      return false;
    }
    // A key stored with a null value equals another null value here, but the containsKey check
    // above already separates "absent" from "present as null".
    if (getQuery() != null ? !getQuery().equals(that.getQuery()) : that.getQuery() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // For a null query the result is 31, from 31 * 1 + 0.
    result = 31 * result + (getQuery() != null ? getQuery().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "DictionaryFragmentArgs{"
        + "query=" + getQuery()
        + "}";
  }
}
