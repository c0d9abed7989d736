/*
 * Lists the books filed under one subject, paging through them with the machinery of
 * SmartFragmentRecyclerView. onCreate takes subjectId from the arguments. loadPage then sends it
 * as a string in a SubjectSearchRequest, together with the app language, an empty list and the
 * page number, and runs the request synchronously through the shared Service.
 */
package org.valrito.noorlib.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yariksoffice.lingver.Lingver;

import java.util.Collections;
import java.util.List;

import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.SubjectSearchRequest;
import org.valrito.noorlib.app.net.model.LibraryBookResult;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;

@SuppressLint("ParcelCreator")
public class BooksOfOneSubjectFragment extends SmartFragmentRecyclerView<LibraryBookResult.Book>
		implements Parcelable {

	public static final int ITEM_TYPE = 0;

	/**
	 * Stays -1 when there are no arguments or no subjectId argument, and is then sent as "-1".
	 */
	public int subjectId = -1;

	/**
	 * Unlike the title search, the reply list is passed on unfiltered. The message is copied on
	 * both branches, while errorCode is copied only on failure.
	 */
	@Override
	public final DataResult<List<LibraryBookResult.Book>> loadPage(int page) {
		DataResult dataResult = new DataResult<List<LibraryBookResult.Book>>();
		Service service = Service.getInstance();
		DataResult<LibraryBookResult> r = service.execute(service.webApi
				.searchLibraryBooksBySubject(new SubjectSearchRequest(
						Lingver.getInstance().getLanguage(),
						String.valueOf(subjectId),
						Collections.emptyList(),
						page)));
		if (r.success) {
			dataResult.success = true;
			dataResult.data = r.data.getResultList();
			dataResult.statusCode = r.statusCode;
		} else {
			dataResult.success = false;
			dataResult.statusCode = r.statusCode;
			dataResult.errorCode = r.errorCode;
		}
		dataResult.message = r.message;
		return dataResult;
	}

	@Override
	public final DisplayingMod getDisplayingMode() {
		return DisplayingMod.LAZY;
	}

	@Override
	public final ItemViewFactory createItemViewFactory() {
		return new FragmentItemViewFactory(3, this);
	}

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      final String title = bundle.getString("subjectTitle", "");
      subjectId = bundle.getInt("subjectId", -1);
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public final void initRecyclerView() {
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
	}
}
