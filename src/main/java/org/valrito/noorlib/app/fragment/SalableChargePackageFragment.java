/*
 * Lists charge packages that can be bought, on top of SmartFragmentRecyclerView. loadPage fetches
 * the list with a blocking web API call. onCreateView adds a divider between rows, and a
 * FragmentItemViewFactory with code 14 supplies the item views. Each item shows the title, the
 * description with its wrapper tags and markup removed, and the price in Persian digits. When the
 * final price differs from the list price, the list price is struck through and greyed. The buy
 * button passes the bound package to ItemClickListener with code 7.
 */
package org.valrito.noorlib.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.valrito.android.widget.ButtonEx;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.model.ChargePackage;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.DividerItemDecorationEx;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;

public class SalableChargePackageFragment extends SmartFragmentRecyclerView<ChargePackage> {

    public final static int DEFAULT_VALUE = 0;

    public SalableChargePackageListener listener;

    /**
     * Callback through which a chosen package can be reported.
     */
    public interface SalableChargePackageListener {
        void onPackageSelected(ChargePackage selected);
    }

    @Override
    public final DataResult<List<ChargePackage>> loadPage(int page) {
        DataResult<List<ChargePackage>> dataResult = null;
        try {
            dataResult = (DataResult) Service.getInstance().webApi.getChargePackets(1).execute().body();
        } catch (Exception e){
            e.printStackTrace();
        }

        return dataResult;
    }

    @Override
    public final void initRecyclerView() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // requireActivity and requireContext throw if the fragment is detached. requireNonNull
        // fails at once if the divider drawable cannot be loaded.
        DividerItemDecorationEx dividerItemDecorationEx = new DividerItemDecorationEx(requireActivity());
        dividerItemDecorationEx.setDivider(Objects.requireNonNull(
            ContextCompat.getDrawable(requireContext(), R.drawable.book_page_divider)));
        recyclerView.mRecyclerView.addItemDecoration(dividerItemDecorationEx);
        return rootView;
    }

    @Override
    public final ItemViewFactory createItemViewFactory() {
        return new FragmentItemViewFactory(14, this);
    }

    @Override
    public final DisplayingMod getDisplayingMode() {
        return DisplayingMod.COMPLETE;
    }


    public class SalableChargePackageItemView extends BaseItemView<ChargePackage> {
        public final static int DEFAULT_VALUE = 0;
        public final SalableChargePackageFragment owner = SalableChargePackageFragment.this;
        public TextViewEx titleView;
        public TextViewEx descriptionView;
        public TextViewEx priceView;
        public ButtonEx buyButton;
        /**
         * Only the lengths of prefix and suffix are used: bind cuts that many characters from each
         * end of the description.
         */
        public String prefix = "<R><Description>";
        public String suffix = "</Description></R>";

        public SalableChargePackageItemView(Context context) {
            super(context);
            titleView = findViewById(R.id.title);
            descriptionView = findViewById(R.id.description);
            priceView = findViewById(R.id.price);
            buyButton = findViewById(R.id.buy);
        }

        @Override
        public final void bind(int position, ChargePackage item) {
            titleView.setText(item.getTitle());
            // The description arrives wrapped in <R><Description>...</Description></R>
            String desc = item.getDescription().substring(prefix.length(), item.getDescription().length() - suffix.length()).replaceAll("\\n|\\r|\\t", "");
            descriptionView.setText(MainActivity.toPersianDigits(Html.fromHtml(desc).toString()));
            // The fa-IR locale groups the thousands, and toPersianDigits then swaps the digits for
            // Persian ones.
            NumberFormat formatter = NumberFormat.getInstance(new Locale("fa", "IR"));
            // The price is divided by 10 before formatting, so 250000 is shown as 25000 with
            // grouping.
            String price = MainActivity.toPersianDigits(formatter.format(item.getPrice() / 10));
            // Equal prices show one price through the price_ph template. Otherwise both are
            // written out and the first is styled.
            if (item.getPrice() == item.getFinalPrice()) {
                priceView.setText(getString(R.string.price_ph, price + " " + getString(R.string.price_unit)));
            } else {
                String finalPrice = MainActivity.toPersianDigits(formatter.format(item.getFinalPrice() / 10));
                String firstSegment = getString(R.string.price);
                // The text reads: price label, original price, two spaces, final price, unit.
                String formattedString = firstSegment + price + "  " + finalPrice + " " + getString(R.string.price_unit);
                SpannableStringBuilder ssb = new SpannableStringBuilder(formattedString);
                // The span runs from the end of the label for price.length() + 1 characters,
                // covering the original price and the first space. With a 6-character label and
                // the price 25,000, it covers characters 6 to 12.
                ssb.setSpan(new StrikethroughSpan(), firstSegment.length(), firstSegment.length() + 1 + price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.secondary_text_color_light)), firstSegment.length(), firstSegment.length() + 1 + price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceView.setText(ssb);
            }
            // The listener is replaced on every bind, so a recycled view reports the package it
            // currently shows.
            buyButton.setOnClickListener(new ItemClickListener(this, 7, item));
        }

        @Override
        public int getLayoutId() {
            return R.layout.salable_charge_package_item;
        }
    }
}
