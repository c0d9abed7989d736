/*
 * Screen that either lists charge packages for purchase or shows the outcome of a payment or
 * charge-code redirect. onCreate passes the launch intent to onNewIntent, so the first launch and
 * later deliveries take the same path. An intent without data shows the package fragment. An
 * intent with data hides that fragment and shows a result. For payment redirects it refreshes the
 * cached remaining credit and reads query parameters through parseQuery. The selected package is
 * kept in chargePackage for analytics logging.
 */
package org.valrito.noorlib.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.valrito.account.INoorAccount;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.fragment.SalableChargePackageFragment;
import org.valrito.noorlib.app.net.RemainCredit;
import org.valrito.noorlib.app.net.model.ChargePackage;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;

public class PaymentResult extends AppCompatActivity {

    public static final int DEFAULT_CODE = 0;

    public Toolbar toolbar;

    public ChargePackage chargePackage;
    public TextViewEx resultText;

    @Override
    public final void onBackPressed() {
        // Finishes once the back stack is empty, so popping the package fragment also closes the
        // screen.
        super.onBackPressed();
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result);

        toolbar = findViewById(R.id.arc_toolbar);
        setSupportActionBar(toolbar);
        MainActivity.applyToolbarFont(toolbar, this);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewById(R.id.return_to_app).setOnClickListener(view -> finish());

        resultText = findViewById(R.id.payment_result);

        onNewIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The back stack check stops a second fragment from being added when a data-less intent
        // arrives again. The listener stores the user's pick for logPaymentInfo.
        if (intent.getData() == null) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                Bundle args = new Bundle();

                SalableChargePackageFragment fragment = new SalableChargePackageFragment();
                fragment.setArguments(args);
                fragment.listener = selected -> chargePackage = selected;

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.result_pl, fragment, null);
                transaction.addToBackStack("products");
                transaction.commit();
            }

            toolbar.setTitle(R.string.buy_credit);

            findViewById(R.id.result_pl).setVisibility(View.VISIBLE);
            findViewById(R.id.result_root).setVisibility(View.INVISIBLE);

        } else if (intent.getData() != null) {
            Uri data = intent.getData();
            findViewById(R.id.result_pl).setVisibility(View.INVISIBLE);
            findViewById(R.id.result_root).setVisibility(View.VISIBLE);

            // Branches on the host: "resultpayment" shows the payment outcome, "resultchargecode"
            // shows a fixed charge-code notice, and any other host leaves the text as it was.
            if (data.getHost().contains("resultpayment")) {
                Service service = Service.getInstance();
                String userId = INoorAccount.getInstance().userId;
                // Fetches the remaining credit in the background and caches it on success. Errors
                // and empty results are ignored.
                service.enqueue(service.webApi.getRemainCredit(userId), new ServiceResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        RemainCredit credit = (RemainCredit) result;
                        CacheManagerNL.getInstance().saveRemainCredit(credit);
                    }

                    @Override
                    public void onError(String message) {
                    }

                    @Override
                    public void onEmpty() {
                    }
                });

                try {
                    toolbar.setTitle(getString(R.string.payment_result));
                    LinkedHashMap<String, String> params = parseQuery(data);

                    // The path decides the text. A ResultPayment path appends bankId when present
                    // and logs analytics. A CancelPayment path appends orderId. Any other path
                    // shows the failure message.
                    if (data.getPath().contains("ResultPayment")) {
                        resultText.setText("نتیجه پرداخت");
                        if (params.containsKey("bankId")) {
                            resultText.append("\n" + "شناسه بانک: " + params.get("bankId"));
                            logPaymentInfo();
                        }
                    } else if (data.getPath().contains("CancelPayment")) {
                        resultText.setText("لغو توسط مشتری");
                        if (params.containsKey("orderId")) {
                            resultText.append("\n" + "شناسه سفارش: " + params.get("orderId"));
                        }
                    } else {
                        resultText.setText(getString(R.string.operation_failed));
                    }

                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                    this.finish();
                }

            } else if (data.getHost().contains("resultchargecode")) {
                toolbar.setTitle(R.string.code_charge);
                resultText.setText("جهت مشاهده نتیجه استفاده از کدشارژ به بخش پروفایل مراجعه نمایید");
            }
        }
    }

    /**
     * chargePackage is set only by the fragment listener, so nothing is logged unless a package
     * was picked earlier in this activity instance.
     */
    public final void logPaymentInfo() {
        if (chargePackage != null) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, chargePackage.getId());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, chargePackage.getTitle());
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "IRR");
            bundle.putInt(FirebaseAnalytics.Param.PRICE, chargePackage.getFinalPrice());
            analytics.logEvent("add_payment_info", bundle);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button acts as back. Other items are not handled and return false.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Splits the query on "&" and each pair at its first "=", URL-decoding both sides as UTF-8.
     * For example, "bankId=12&orderId=a%20b" gives bankId→"12" and orderId→"a b". A null or empty
     * query gives an empty map. A repeated key keeps its first position but takes the last value.
     * A pair without "=" makes indexOf return -1, and substring then throws.
     */
    public static LinkedHashMap<String, String> parseQuery(Uri url) throws UnsupportedEncodingException {
        LinkedHashMap<String, String> query_pairs = new LinkedHashMap<>();
        String query = url.getQuery();
        if (query == null || query.equals(""))
            return query_pairs;
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }
}
