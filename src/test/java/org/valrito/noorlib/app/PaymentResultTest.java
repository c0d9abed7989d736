/*
 * Drives the purchase of a charge package through to the payment result screen. It checks that
 * credit grows only after the invoice is paid, and that the payment web view cancels a page with
 * an untrusted certificate. returnLink fetches the invoice page over HTTP, checks its status
 * paragraph, and turns the page's first link into a VIEW intent that must resolve to
 * PaymentResult. The purchase test feeds both return intents to one PaymentResult controller
 * through newIntent, so a single activity instance sees the unpaid return and then the paid one.
 * server.markInvoicePaid changes the server state between the two returns.
 */
package org.valrito.noorlib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.account.AccountService;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivityTest;
import org.valrito.noorlib.app.activity.WebViewActivity;
import org.valrito.noorlib.app.fragment.DashboardSearchTest;
import org.valrito.noorlib.app.fragment.SalableChargePackageFragment;
import org.valrito.noorlib.service.CacheManagerNL;

public class PaymentResultTest extends AppTestCase {

    /** The invoice page as the Custom Tab shows it, and the intent its return link opens. */
    private static Intent returnLink(String url, String status) throws Exception {
        // try-with-resources closes the response and its body once the page is read.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String page = response.body().string();
            assertTrue(page.contains("<p id=\"status\">" + status + "</p>"));
            // Takes the first anchor's href; the assert below fails the test if the page has none.
            Matcher link = Pattern.compile("<a href=\"([^\"]*)\"").matcher(page);
            assertTrue(link.find());
            // The href is HTML-escaped, so &amp; becomes & again before parsing. Otherwise the
            // query parameters after the first one would be misnamed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1).replace("&amp;", "&")));
            // Resolving through the package manager proves the manifest's intent filter routes
            // this return link to PaymentResult.
            assertEquals(PaymentResult.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.name);
            // The explicit class lets Robolectric deliver the intent straight to the controller.
            return intent.setClass(RuntimeEnvironment.getApplication(), PaymentResult.class);
        }
    }

    @Test
    public void aPurchaseStaysUnpaidUntilTheInvoiceIsPaidAndThenItsReturnBringsTheNewCredit() throws Exception {
        signIn("sara", "sara-pass");
        // Baseline count of downloadable HTML pages, read directly from the server before anything
        // is bought.
        int html = PageActivityTest.ask("sara", "user/getRemainedCredit", "{}").getAsJsonObject("Data")
                .get("numberOfHtmlPageCanDownload").getAsInt();
        MainActivity main = new AccountService().startMain();
        main.findViewById(R.id.bottom_nav_profile).performClick();
        waitFor(() -> true);
        main.findViewById(R.id.buy_product).performClick();
        Intent buy;
        // The click can start more than one activity, so skip started intents until the one for
        // PaymentResult comes up.
        do {
            buy = shadowOf(main).getNextStartedActivity();
        } while (!buy.getComponent().getClassName().equals(PaymentResult.class.getName()));
        ActivityController<PaymentResult> controller = Robolectric.buildActivity(PaymentResult.class, buy).setup();
        SalableChargePackageFragment packages = (SalableChargePackageFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.result_pl);
        // The package list loads asynchronously. The server offers three packages, and the first
        // row is the one bought here.
        waitFor(() -> packages.items.size() == 3);
        SalableChargePackageFragment.SalableChargePackageItemView bronze = (SalableChargePackageFragment.SalableChargePackageItemView)
                DashboardSearchTest.row(packages.recyclerView.mRecyclerView, 0);
        assertEquals("بسته برنزی", bronze.titleView.getText().toString());
        bronze.buyButton.performClick();
        // The buy button starts an activity whose data is the invoice URL; returnLink later
        // fetches that same page.
        String invoice = shadowOf(controller.get()).getNextStartedActivity().getData().toString();

        // First return while the invoice is unpaid: the result text reports a customer cancel and
        // the credit stays at the baseline.
        controller.newIntent(returnLink(invoice, "پرداخت نشده"));
        assertTrue(controller.get().resultText.getText().toString().startsWith("لغو توسط مشتری"));
        // The remaining credit is loaded into CacheManagerNL asynchronously, so the test waits
        // until it exists before comparing.
        waitFor(() -> CacheManagerNL.getInstance().getRemainCredit() != null);
        assertEquals(html, CacheManagerNL.getInstance().getRemainCredit().getNumberOfHtmlPageCanDownload());

        // Marks the user's invoice paid and returns the order id. Appending that id to the invoice
        // URL makes the page report paid, and the bank id shown below is built from it.
        long order = server.markInvoicePaid("sara", 1);
        controller.newIntent(returnLink(invoice + "&orderId=" + order, "پرداخت شده"));
        assertEquals("نتیجه پرداخت\nشناسه بانک: BANK-" + order, controller.get().resultText.getText().toString());
        // The paid package adds 20 HTML pages. This is polled because the credit reload after the
        // paid return is asynchronous.
        waitFor(() -> CacheManagerNL.getInstance().getRemainCredit().getNumberOfHtmlPageCanDownload() == html + 20);
    }

    @Test
    public void aPaymentPageWithAnUntrustedCertificateIsNotLoadedEvenWhenTheWarningIsAccepted() {
        // Nothing is fetched over TLS here; the certificate error is raised by hand below.
        String url = server.origin() + "/presentation/api/v2/sales/goToInvoicePage";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", url)
                .putExtra("product_ids", new int[]{1})).setup().get();
        StringBuilder answers = new StringBuilder();
        // Records, in call order, which of proceed and cancel the web view client calls.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.append("proceed");
            }

            @Override
            public void cancel() {
                answers.append("cancel");
            }
        };
        // A certificate for the loopback host from an issuer other than its subject, reported
        // below as SSL_UNTRUSTED.
        SslCertificate certificate = new SslCertificate("CN=127.0.0.1", "CN=self", new Date(), new Date());
        // Calls the client's error callback directly, as WebView does when it meets a bad
        // certificate.
        shadowOf(page.webView).getWebViewClient().onReceivedSslError(page.webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, certificate, url));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main looper before checking the answers.
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the warning is accepted, the handler got exactly one call, and that call was
        // cancel.
        assertEquals("cancel", answers.toString());
    }
}
