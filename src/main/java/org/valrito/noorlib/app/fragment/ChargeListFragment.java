/*
 * Shows charge packages from getUserChargePackages as a paged list, fetching 20 per page and
 * drawing each one with ChargeItemView. loadPage calls the shared Service synchronously and
 * returns its DataResult unchanged. ChargeItemView is an inner class, so it can reach the fragment
 * through ChargeListFragment.this for strings and click handling.
 */
package org.valrito.noorlib.app.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.yariksoffice.lingver.Lingver;

import java.util.Calendar;
import java.util.List;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.UserChargePackage;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.util.PersianCalendar;

public class ChargeListFragment extends SmartFragmentRecyclerView<UserChargePackage> {
  public static final int ITEM_TYPE = 0;

  @Override
  public final DataResult<List<UserChargePackage>> loadPage(int page) {
    Service service = Service.getInstance();
    // The third argument steps by the fixed page size of 20 that is passed first: page 1 gives 0,
    // page 2 gives 20 and page 3 gives 40.
    return service.execute(service.webApi.getUserChargePackages(20, Lingver.getInstance().getLanguage(), (page - 1) * 20));
  }

  @Override
  public final DisplayingMod getDisplayingMode() {
    return DisplayingMod.LAZY;
  }

  @Override
  public final ItemViewFactory createItemViewFactory() {
    return new FragmentItemViewFactory(4, this);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public final void initRecyclerView() {

  }

  /**
   * Binds one UserChargePackage to a row; owner keeps an explicit reference to the enclosing
   * fragment.
   */
  public class ChargeItemView extends BaseItemView<UserChargePackage> {
    public static final int VIEW_TYPE = 0;
    public final ChargeListFragment owner = ChargeListFragment.this;
    public TextViewEx titleView;
    public TextViewEx statusView;
    public TextViewEx purchaseDateView;
    public TextViewEx expireDateView;
    public TextView finalPriceView;
    public TextView basePriceView;
    public AppCompatButton detailButton;

    /**
     * These lookups only find views if the superclass constructor has already put the layout from
     * getLayoutId in place; otherwise the fields stay null.
     */
    public ChargeItemView(Context context) {
      super(context);
      titleView = findViewById(R.id.charge_title);
      statusView = findViewById(R.id.status);
      purchaseDateView = findViewById(R.id.purchase_date);
      expireDateView = findViewById(R.id.expire_date);
      finalPriceView = findViewById(R.id.final_price);
      basePriceView = findViewById(R.id.base_price);
      detailButton = findViewById(R.id.show_detail_btn);
    }

    @Override
    public final void bind(int position, UserChargePackage obj) {
      UserChargePackage chargePackage = (UserChargePackage) obj;
      // Without a title, the view keeps whatever text it already held.
      if (chargePackage.getChargePackageTitle() != null)
        titleView.setText(chargePackage.getChargePackageTitle());
      // The status text compares the expiry time with the current time. The color on the next line
      // follows the package's isExpired value instead, where 1 gives red and any other value gives
      // green.
      if (chargePackage.getExpiryTime().before(Calendar.getInstance().getTime())) {
        statusView.setText(getContext().getResources().getString(R.string.expired));
      } else {
        statusView.setText(getContext().getResources().getString(R.string.not_expired));
      }
      statusView.setTextColor(ContextCompat.getColor(getContext(), chargePackage.getIsExpired() == 1 ? R.color.red_500 : R.color.green_500));
      // Both dates are written only when a purchase time exists, and the same PersianCalendar is
      // reset to the expiry time to format the second date.
      if (chargePackage.getPurchaseTime() != null) {
        PersianCalendar calendar = new PersianCalendar(chargePackage.getPurchaseTime().getTime());
        purchaseDateView.setText(MainActivity.toPersianDigits(String.format(ChargeListFragment.this.getString(R.string.purchase_date_ph), calendar.getShortDate())));
        calendar.setTime(chargePackage.getExpiryTime());
        expireDateView.setText(MainActivity.toPersianDigits(String.format(ChargeListFragment.this.getString(R.string.expire_date_ph), calendar.getShortDate())));
      }
      basePriceView.setText(String.valueOf(chargePackage.getBasePrice()));
      // OR-ing the strike-through flag into the current flags keeps any other paint flags already
      // set on the view.
      basePriceView.setPaintFlags(basePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      finalPriceView.setText(String.valueOf(chargePackage.getFinalPrice()));

      detailButton.setOnClickListener(new ItemClickListener(this, 0, chargePackage));
    }

    @Override
    public final int getLayoutId() {
      return R.layout.fragment_charge_list;
    }
  }

}
