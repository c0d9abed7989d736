/*
 * Button handler for a CheckConditionResultDialog, and every branch reads from or closes that one
 * dialog. A download registration is sent through the shared Service and answered in
 * DownloadRequestCallback. The charge and history screens are wrapped in an ArcAppBarFragment and
 * added to info_container on the activity's back stack.
 */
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
 * kind 0 registers the download request, 1 opens charge packages and 2 only closes the dialog. Every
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
            // getActivity() is read while building the transaction and before dismiss(), so the
            // dialog must still be attached here. The history screen is added with tag "info"
            // under back stack entry "info".
            default:
                defaultValue = CheckConditionResultDialog.REQUEST_CODE;
                ArcAppBarFragment appBarFragment = new ArcAppBarFragment();
                Bundle args = new Bundle();
                DownloadHistorySmartFragment fragment = new DownloadHistorySmartFragment();
                fragment.setArguments(args);
                appBarFragment.setContent(fragment, dialog.getActivity().getString(R.string.download_history));
                FragmentTransaction ft = dialog.getActivity().getSupportFragmentManager().beginTransaction();
                ft.add(R.id.info_container, appBarFragment, "info");
                ft.addToBackStack("info");
                ft.commit();
                dialog.dismiss();
                break;
            case 0:
                CheckConditionResultDialog $ = dialog;
                // When checkCondition is null or does not allow continuing, nothing happens and
                // the dialog stays open.
                if ($.checkCondition != null && $.checkCondition.getCanContinueDownload()) {
                    String bookId = String.valueOf($.bookId);
                    boolean txtMode = $.textOnly;
                    Bundle bundle = new Bundle();
                    bundle.putString("Id", bookId);
                    bundle.putBoolean("txtMode", txtMode);
                    // The analytics event records the book id as a string and the text-only flag
                    // before the request is sent.
                    FireBaseEventUtil.logEvent(bundle, "Download");
                    Service service = Service.getInstance();
                    // Text-only downloads use content type 1; all others use 2.
                    int contentType = $.textOnly ? 1 : 2;
                    List<DownloadSection> sections = $.sections;
                    CheckConditionResultDialog.DownloadRequestCallback callback = new CheckConditionResultDialog.DownloadRequestCallback($);
                    // Registers the request for the same book, sections and current app language.
                    // The result arrives in CheckConditionResultDialog.DownloadRequestCallback.
                    CheckConditionRequest request = new CheckConditionRequest($.bookId, contentType, Lingver.getInstance().getLanguage(), sections);
                    service.enqueue(service.webApi.registerDownloadRequest(request), callback);
                }
                break;
            case 1:
                defaultValue = CheckConditionResultDialog.REQUEST_CODE;
                $ = dialog; {
                    // The dialog is dismissed first; with no resultListener, dismissing is all
                    // this button does.
                    $.dismiss();
                    CheckConditionResultDialog.DownloadResultInteractionListener interactionListener = $.resultListener;
                    if (interactionListener != null) {
                        // resultListener must be a FragmentItemViewFactory whose target is a
                        // DownloadFragment.
                        DownloadFragment downloadFragment = (DownloadFragment) ((FragmentItemViewFactory) interactionListener).target;
                        appBarFragment = ArcAppBarFragment.newInstance();
                        int defaultValue1 = SalableChargePackageFragment.DEFAULT_VALUE;
                        {
                            Bundle b = new Bundle();
                            SalableChargePackageFragment salableChargePackageFragment;
                            salableChargePackageFragment = new SalableChargePackageFragment();

                            salableChargePackageFragment.setArguments(b);
                            appBarFragment.setContent(salableChargePackageFragment, downloadFragment.getString(R.string.buy_charge));
                        }
                        ft = downloadFragment.getActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(R.id.info_container, appBarFragment, null);
                        // Pushed under back stack entry "charge" with no tag, unlike the history
                        // screen's "info".
                        ft.addToBackStack("charge");
                        ft.commit();
                    }
                    // This break sits inside the block but still ends case 1, so case 2 is reached
                    // only by its own value.
                    break;
                }
            case 2:
                defaultValue = CheckConditionResultDialog.REQUEST_CODE;
                dialog.dismiss();

        }

    }

}
