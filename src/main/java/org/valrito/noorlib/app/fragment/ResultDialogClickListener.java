package org.valrito.noorlib.app.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.yariksoffice.lingver.Lingver;

import java.util.List;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.CheckConditionRequest;
import org.valrito.noorlib.app.net.DownloadSection;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.util.FireBaseEventUtil;

/**
 * kind 0 repeats the download check, 1 opens charge packages and 2 only closes the dialog. Every
 * other kind opens the download history.
 */
public final class ResultDialogClickListener implements View.OnClickListener {

    public final CheckConditionResultDialog dialog;
    public final int kind;

    public ResultDialogClickListener(CheckConditionResultDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        int defaultValue;
        // kind selects which dialog button was clicked
        switch (kind) {
            default:
                defaultValue = CheckConditionResultDialog.REQUEST_CODE;
                ArcAppBarFragment appBarFragment = new ArcAppBarFragment();
                int historyDefault = DownloadHistorySmartFragment.DEFAULT_VALUE;
                Bundle args = new Bundle();
                DownloadHistorySmartFragment fragment = new DownloadHistorySmartFragment();
                fragment.O0(args);
                // The history sits under an app bar titled with the download-history string.
                appBarFragment.setContent(fragment, dialog.Q().getString(R.string.download_history));
                FragmentTransaction ft = dialog.Q().q().d();
                ft.j(R.id.info_container, appBarFragment, "info", 1);
                // Added to the back stack as "info", so Back returns from the history.
                ft.c("info");
                ft.e();
                dialog.V0(false, false);
                break;
            case 0:
                CheckConditionResultDialog $ = dialog;
                // Continues only when the earlier check allows it. Otherwise the click does
                // nothing.
                if ($.checkCondition != null && $.checkCondition.getCanContinueDownload()) {
                    String bookId = String.valueOf($.bookId);
                    boolean txtMode = $.textOnly;
                    Bundle bundle = new Bundle();
                    bundle.putString("Id", bookId);
                    bundle.putBoolean("txtMode", txtMode);
                    FireBaseEventUtil.logEvent(bundle, "Download");
                    Service service = Service.getInstance();
                    // The content type is 1 for text-only downloads and 2 otherwise.
                    int contentType = $.textOnly ? 1 : 2;
                    List<DownloadSection> sections = $.sections;
                    CheckConditionResultDialog$2 callback = new CheckConditionResultDialog$2($);
                    // Repeats the check for the same book, sections and current app language. The
                    // result arrives in CheckConditionResultDialog$2.
                    CheckConditionRequest request = new CheckConditionRequest($.bookId, contentType, Lingver.getInstance().getLanguage(), sections);
                    service.enqueue(service.webApi.registerDownloadRequest(request), callback);
                }
                break;
            case 1:
                defaultValue = CheckConditionResultDialog.REQUEST_CODE;
                // The break sits inside this block but runs whether or not a listener exists, so
                // case 1 never falls through to case 2.
                $ = dialog; {
                    $.V0(false, false);
                    CheckConditionResultDialog.DownloadResultInteractionListener interactionListener = $.resultListener;
                    if (interactionListener != null) {
                        // resultListener must be a FragmentCallback whose target is a
                        // DownloadFragment.
                        DownloadFragment downloadFragment = (DownloadFragment) ((FragmentCallback) interactionListener).target;
                        appBarFragment = ArcAppBarFragment.newInstance();
                        int defaultValue1 = SalableChargePackageFragment.DEFAULT_VALUE;
                        {
                            Bundle b = new Bundle();
                            SalableChargePackageFragment salableChargePackageFragment;
                            salableChargePackageFragment = new SalableChargePackageFragment();

                            salableChargePackageFragment.O0(b);
                            appBarFragment.setContent(salableChargePackageFragment, downloadFragment.c0(R.string.buy_charge));
                        }
                        ft = downloadFragment.Q().q().d();
                        ft.j(R.id.info_container, appBarFragment, null, 1);
                        // The charge screen goes on the back stack as "charge".
                        ft.c("charge");
                        ft.e();
                    }
                    break;
                }
            case 2:
                defaultValue = CheckConditionResultDialog.REQUEST_CODE;
                dialog.V0(false, false);

        }

    }

}
