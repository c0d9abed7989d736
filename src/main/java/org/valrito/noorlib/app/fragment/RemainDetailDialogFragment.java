/*
 * Shows, in a bottom sheet, how much of one charge package's quota is left and how much it held in
 * total. onCreate reads the package from the "model" argument. onCreateView inflates the layout,
 * wires the close button and sets the title. onViewCreated then asks the web API, in the current
 * app language, for the package's detail rows. Matching rows are grouped by plan id and turned
 * into a bold "total" label with its text, a grey divider, and a bold "remain" label with its
 * text, all appended to contentLayout. An error dismisses the sheet with a toast, and an empty
 * reply reveals the empty view.
 */
package org.valrito.noorlib.app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.yariksoffice.lingver.Lingver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.UserChargePackage;
import org.valrito.noorlib.app.net.inputmodel.UserChargePackageDetail;
import org.valrito.noorlib.app.widget.Toast.SmartToast;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;
import org.valrito.noorlib.util.PersianDateParser;

public class RemainDetailDialogFragment extends BottomSheetDialogFragment {

    /**
     * Set in onCreate from the "model" argument. onCreateView and the callbacks dereference it, so
     * the fragment must be created with that argument.
     */
    public UserChargePackage chargePackage;
    /**
     * Hidden by whichever of the three service callbacks runs.
     */
    public ProgressBar progressBar;
    /**
     * Receives the label, value and divider views that onSuccess builds at run time.
     */
    public LinearLayout contentLayout;

    /**
     * Used as the zero threshold for the size checks on the reply list and the grouped map.
     */
    public final static int DEFAULT_VALUE = 0;

    /**
     * Returns true only when both texts parse and denote different instants. A null on either side
     * returns false, and so does a parse failure, which is only logged. The pattern is the layout
     * that Date.toString produces: day name, month, day, time, zone, year.
     */
    public static boolean datesDiffer(RemainDetailDialogFragment fragment, String expireDate, String endDate) {
        if (expireDate == null || endDate == null)
            return false;

        // Locale.ENGLISH lets English day and month names parse whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("EE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
        boolean differ = false;
        try {
            // Parsed Date values are compared, not the texts, so the same instant written in two
            // different zones counts as equal.
            differ = !sdf.parse(expireDate).equals(sdf.parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return differ;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when no arguments were set, which leaves chargePackage unset.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            chargePackage = (UserChargePackage) bundle.getSerializable("model");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remain_detail_dialog_list_dialog, container, false);

        progressBar = view.findViewById(R.id.progress_bar);
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        contentLayout = view.findViewById(R.id.main);

        // A null title leaves whatever text the layout gives the title view.
        if (chargePackage.getChargePackageTitle() != null) {
            ((TextView) view.findViewById(R.id.title)).setText(chargePackage.getChargePackageTitle());
        }

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        // enqueue runs the request asynchronously, so the callbacks may fire after the fragment
        // has left its activity. That is why onSuccess checks isAdded before it calls getString or
        // builds views.
        Service service = Service.getInstance();
        service.enqueue(service.webApi.getUserChargePackageDetail(Lingver.getInstance().getLanguage(), chargePackage.getClientChargePackageId()),
                new ServiceResultCallback<List<UserChargePackageDetail>>() {
                    @Override
                    public final void onSuccess(List<UserChargePackageDetail> result) {
                        // A null or empty list builds nothing, and only the progress bar is
                        // hidden.
                        if (isAdded() && result != null && result.size() > DEFAULT_VALUE) {
                            // Keys are plan ids. Only rows whose plan id equals this package's id
                            // are added, so the map holds at most one key. HashMultimap drops
                            // repeated equal key-value pairs and does not fix the order of the
                            // values, so the order of the "or" segments is not guaranteed.
                            Multimap<Integer, UserChargePackageDetail> map = HashMultimap.create();
                            for (UserChargePackageDetail userChargePackageDetail : result) {
                                if (!userChargePackageDetail.getServiceKey().equals("AccessToAllSiteContent") &&
                                        userChargePackageDetail.getPlanId() == chargePackage.getChargePackageInfo().getChargePackageId())
                                    map.put(userChargePackageDetail.getPlanId(), userChargePackageDetail);
                            }

                            // If every row was filtered out, no views are added and the empty view
                            // stays hidden.
                            if (map.size() > DEFAULT_VALUE) {
                                for (Integer key : map.keySet()) {
                                    Collection<UserChargePackageDetail> serviceDetails = map.get(key);
                                    // Both texts are built item by item, and every item after the
                                    // first is joined with the "or" string.
                                    String remain = "";
                                    String total = "";

                                    for (UserChargePackageDetail item : serviceDetails) {
                                        // The first item starts the text and later items are
                                        // appended. For remained 5 and available 10 the text reads
                                        // 5, page, the service title, then the parenthesised 10,
                                        // page, available. When remained equals available, the
                                        // parenthesised part is left out.
                                        if (remain.isEmpty()) {
                                            String string = !item.getRemained().equals(item.getAvailable()) ?
                                                item.getRemained()
                                                    + " " + getString(R.string.page) + " " + item.getServiceTitle() +
                                                        " ( " + item.getAvailable() + " " + getString(R.string.page) + " " + getString(R.string.available) + " )" :
                                                item.getRemained()
                                                    + " " + getString(R.string.page) + " " + item.getServiceTitle();
                                            remain = string;
                                        } else
                                            remain += (item.getRemained().equals(item.getAvailable())) ? " " + getString(R.string.or) + " " + item.getRemained() + " " + getString(R.string.page) + " " + item.getServiceTitle() :
                                                " " + getString(R.string.or) + " " + item.getRemained()
                                                    + " " + getString(R.string.page) + " " + item.getServiceTitle() + " ( " + item.getAvailable() + " " + getString(R.string.page) + " " + getString(R.string.available) + " )";
                                        // If the item's end time differs from the package expiry,
                                        // its Persian end date is appended in brackets. The expiry
                                        // is passed through toString, so it must produce the
                                        // pattern datesDiffer parses. The same check repeats below
                                        // for the total text.
                                        if (datesDiffer(RemainDetailDialogFragment.this, chargePackage.getExpiryTime().toString(), item.getEndTime())) {
                                            PersianDateParser persianDateParser = new PersianDateParser(item.getEndTime());
                                            remain += "(" + getString(R.string.to_date) + persianDateParser.getPersianDate() + ")";
                                        }

                                        // Built like remain, but from getTotal and with no
                                        // available part.
                                        if (total.isEmpty())
                                            total = item.getTotal() + " " + getString(R.string.page) + " " + item.getServiceTitle();
                                        else
                                            total += " " + getString(R.string.or) + " " + item.getTotal() + " " + getString(R.string.page) + " " + item.getServiceTitle();

                                        if (datesDiffer(RemainDetailDialogFragment.this, chargePackage.getExpiryTime().toString(), item.getEndTime())) {
                                            PersianDateParser persianDateParser = new PersianDateParser(item.getEndTime());
                                            total += "(" + getString(R.string.to_date) + persianDateParser.getPersianDate() + ")";
                                        }
                                    }

                                    // Added before the remain block, so total always appears first
                                    // in contentLayout.
                                    if (!total.isEmpty()) {
                                        TextViewEx valueView = new TextViewEx(getContext()),
                                                labelView = new TextViewEx(getContext());

                                        valueView.setText(total);
                                        labelView.setText(getString(R.string.total));

                                        valueView.setTextSize(13);
                                        labelView.setTextSize(15);
                                        labelView.setTextColor(getActivity().getResources().getColor(R.color.black));
                                        // The labels are larger, bold and black, which sets them
                                        // apart from the 13-size value text.
                                        labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);

                                        contentLayout.addView(labelView);
                                        contentLayout.addView(valueView);

                                        View space = new View(getContext());
                                        // A full-width view one pixel high, coloured grey below,
                                        // acts as the divider between the total and remain blocks.
                                        space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                                        if (space.getParent() != null) {
                                            ((ViewGroup) space.getParent()).removeView(space);
                                        }
                                        space.setBackgroundColor(getActivity().getResources().getColor(R.color.grey));
                                        contentLayout.addView(space);
                                    }

                                    if (!remain.isEmpty()) {
                                        TextViewEx valueView = new TextViewEx(getContext()),
                                                labelView = new TextViewEx(getContext());

                                        valueView.setText(remain);
                                        labelView.setText(getString(R.string.remain));

                                        valueView.setTextSize(13);
                                        labelView.setTextSize(15);
                                        labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);

                                        labelView.setTextColor(getActivity().getResources().getColor(R.color.black));

                                        contentLayout.addView(labelView);
                                        contentLayout.addView(valueView);
                                    }
                                }
                            }
                        }

                        // Runs whether or not anything was added, so the spinner always goes away
                        // on success.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public final void onError(String reason) {
                        progressBar.setVisibility(View.GONE);
                        // The sheet is dismissed before the toast, and the toast is skipped if the
                        // fragment has already left its activity.
                        dismiss();
                        if (isAdded()) SmartToast.makeText(getActivity(), reason).show();
                    }

                    @Override
                    public final void onEmpty() {
                        progressBar.setVisibility(View.GONE);
                        // Uses the view passed to onViewCreated, captured by the anonymous
                        // callback.
                        view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    }
                });
    }
}
