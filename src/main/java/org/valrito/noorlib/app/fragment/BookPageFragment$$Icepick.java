/*
 * Copies the @State fields of a BookPageFragment into a Bundle and back. save writes the
 * superclass state first and then each field; restore reads the same keys back and then passes the
 * bundle to the superclass. Every key goes through helper H, which is built with this class's name
 * as a prefix.
 */
package org.valrito.noorlib.app.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

import org.valrito.noorlib.app.net.model.BookMetaData;

public class BookPageFragment$$Icepick<T extends BookPageFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("org.valrito.noorlib.app.fragment.BookPageFragment$$Icepick.", BUNDLERS);

  /**
   * A null bundle returns before any field is touched. sectionId, pageNumber and volumeNumber are
   * not among the stored fields.
   */
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.query = H.getString(state, "query");
    target.bookMetaData = (BookMetaData) H.getSerializable(state, "bookMetaData");
    target.bookId = H.getInt(state, "bookId");
    target.loadedPage = H.getSparseParcelableArray(state, "loadedPage");
    target.loadedPageImage = H.getSparseParcelableArray(state, "loadedPageImage");
    target.tempPageNumber = H.getInt(state, "tempPageNumber");
    target.tempSection = H.getInt(state, "tempSection");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // The key strings must match those read in restore.
    super.save(target, state);
    H.putString(state, "query", target.query);
    H.putSerializable(state, "bookMetaData", target.bookMetaData);
    H.putInt(state, "bookId", target.bookId);
    H.putSparseParcelableArray(state, "loadedPage", target.loadedPage);
    H.putSparseParcelableArray(state, "loadedPageImage", target.loadedPageImage);
    H.putInt(state, "tempPageNumber", target.tempPageNumber);
    H.putInt(state, "tempSection", target.tempSection);
  }
}
