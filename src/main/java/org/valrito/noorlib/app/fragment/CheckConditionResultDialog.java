/*
 * Runs a server-side download check for a book's selected sections and lets the user act on the
 * outcome in a non-cancelable dialog. onCreate reads the sections, the book id and a text-only
 * flag from the arguments. onCreateView shows a progress bar and enqueues a CheckConditionRequest
 * built from them; its callback either reveals the download or buy-credit button or closes the
 * dialog. Button presses go to ResultDialogClickListener with distinct action codes.
 * DownloadRequestCallback, when used for a download request, rewires the success button, and a
 * storage permission grant can start a download of downloadUrl.
 */
package org.valrito.noorlib.app.fragment;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.yariksoffice.lingver.Lingver;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.valrito.android.widget.ButtonEx;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.CheckCondition;
import org.valrito.noorlib.app.net.CheckConditionRequest;
import org.valrito.noorlib.app.net.DownloadSection;
import org.valrito.noorlib.app.net.eventmodel.SseEventModel;
import org.valrito.noorlib.app.net.inputmodel.DownloadRequestDetail;
import org.valrito.noorlib.app.widget.Toast.SmartToast;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;
import org.valrito.noorlib.service.task.DownloadFileTask;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckConditionResultDialog extends DialogFragment {

    public DownloadResultInteractionListener resultListener;
    public static final int REQUEST_CODE = 0;
    public List<DownloadSection> sections;
    public int bookId;
    public boolean textOnly;
    /**
     * Holds the latest check reply and stays null until onSuccess runs.
     */
    public CheckCondition checkCondition;
    public TextViewEx resultText;
    public ProgressBar progressBar;
    public ButtonEx successButton;
    public ButtonEx buyCreditButton;
    public ImageButton cancelButton;
    /**
     * Used by onRequestPermissionsResult as the address handed to DownloadFileTask.
     */
    public String downloadUrl = "";

    public interface DownloadResultInteractionListener {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sections = (List<DownloadSection>) bundle.getSerializable("sections");
            // getInt and getBoolean fall back to 0 and false when their keys are missing, and
            // sections becomes null in that case.
            bookId = bundle.getInt("bid");
            textOnly = bundle.getBoolean("txt");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.check_condition_result_dialog, container);
        // Drops the title bar and makes the window background transparent, so only the inflated
        // layout is visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and outside touches no longer close the dialog, so it closes through
        // explicit dismiss() calls such as those in the callbacks.
        setCancelable(false);

        resultText = (TextViewEx) view.findViewById(R.id.download_result_book);
        final TextViewEx userText = (TextViewEx) view.findViewById(R.id.download_result_user);
        final TextViewEx reportText = (TextViewEx) view.findViewById(R.id.download_result_report);
        successButton = (ButtonEx) view.findViewById(R.id.success_download);
        buyCreditButton = (ButtonEx) view.findViewById(R.id.download_buy_credit);
        cancelButton = (ImageButton) view.findViewById(R.id.cancel_download);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // The bar is hidden again only in onSuccess; onError and onEmpty dismiss the whole dialog
        // instead.
        progressBar.setVisibility(View.VISIBLE);

        Service service = Service.getInstance();
        // The second argument is 1 when textOnly is true and 2 otherwise.
        CheckConditionRequest request = new CheckConditionRequest(bookId, !textOnly ? 2 : 1, Lingver.getInstance().getLanguage(), sections);
        // enqueue delivers the outcome through the callback below rather than as a return value,
        // so the callback works on the view fields assigned above.
        service.enqueue(service.webApi.checkDownloadStatus(request), new ServiceResultCallback<CheckCondition>() {
            @Override
            public final void onSuccess(CheckCondition result) {
                // Each callback touches views only while isAdded() returns true.
                if (isAdded()) {
                    progressBar.setVisibility(View.GONE);
                    checkCondition = result;
                    if (isAdded()) {
                        // Listeners are attached only after a reply has arrived and checkCondition
                        // is set. Codes 0, 1 and 2 tell ResultDialogClickListener which button
                        // fired.
                        successButton.setOnClickListener(new ResultDialogClickListener(CheckConditionResultDialog.this, 0));
                        buyCreditButton.setOnClickListener(new ResultDialogClickListener(CheckConditionResultDialog.this, 1));
                        cancelButton.setOnClickListener(new ResultDialogClickListener(CheckConditionResultDialog.this, 2));

                        // When the download cannot continue, the buy-credit button is shown
                        // instead of the success button.
                        if (checkCondition.getCanContinueDownload()) {
                            successButton.setVisibility(View.VISIBLE);
                            resultText.setVisibility(View.VISIBLE);
                            resultText.setText(R.string.press_download_to_download);
                            resultText.setTextColor(ContextCompat.getColor(getContext(), R.color.green_500));
                        } else {
                            buyCreditButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // Only the first server message is shown. Types other than "info", "warning"
                    // and "error" produce no toast, and only "error" also calls dismiss().
                    if (result != null && result.getMessages() != null && result.getMessages().size() > 0 && result.getMessages().get(0) != null) {
                        CheckCondition.Message message = result.getMessages().get(0);
                        switch (message.getType()) {
                            case "info":
                                Toasty.info(getContext(), message.getText()).show();
                                break;
                            case "warning":
                                Toasty.warning(getContext(), message.getText()).show();
                                break;
                            case "error":
                                Toasty.error(getContext(), message.getText()).show();
                                dismiss();
                                break;
                        }

                    }
                }
            }

            @Override
            public final void onError(String message) {
                if (isAdded()) {
                    SmartToast.error(getContext(), message).show();
                    dismiss();
                }
            }

            @Override
            public final void onEmpty() {
                if (isAdded()) {
                    SmartToast.error(getContext(), getString(R.string.operation_failed)).show();
                    dismiss();
                }
            }
        });

        return view;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2020 is handled; any other code falls through and does nothing.
        switch (requestCode) {
            case 2020: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If storage is not mounted after the grant, nothing is downloaded and the
                    // dialog stays open without a message.
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        new DownloadFileTask(getContext()).execute(downloadUrl);
                        dismiss();
                    }
                } else {
                    SmartToast.warning(getContext(), getString(R.string.storage_denied), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The EventBus call here is mirrored in onStop; keep the two calls paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SseEvent(SseEventModel sseEventModel) {
    }

    /**
     * Callback for a DownloadRequestDetail reply that acts on the dialog passed in; because the
     * class is static, it reaches the dialog only through that field.
     */
    static class DownloadRequestCallback implements ServiceResultCallback<DownloadRequestDetail> {
        public final CheckConditionResultDialog dialog;

        public DownloadRequestCallback(CheckConditionResultDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void onSuccess(DownloadRequestDetail result) {
            // A null result does nothing even while the dialog is added: there is no toast, no
            // dismiss, and the buttons stay as they were.
            if (result != null && this.dialog.isAdded()) {
                SmartToast.success(this.dialog.getContext(), this.dialog.getActivity().getString(R.string.download_request_successfull), Toast.LENGTH_SHORT).show();
                if (this.dialog.isAdded()) {
                    this.dialog.resultText.setText(this.dialog.getActivity().getString(R.string.see_download_request_from_profile));
                    this.dialog.successButton.setText(this.dialog.getActivity().getString(R.string.show));
                    // Action code 3 replaces the earlier listener, so the same button now carries
                    // both a new label and a new action code.
                    this.dialog.successButton.setOnClickListener(new ResultDialogClickListener(this.dialog, 3));
                }
            }
        }

        @Override
        public final void onError(String message) {
            // Errors and empty replies both show a toast and call dismiss(), but only while isAdded()
            // holds.
            if (this.dialog.isAdded()) {
                SmartToast.errorWithDuration(this.dialog.getContext(), message, Toast.LENGTH_SHORT).show();
                this.dialog.dismiss();
            }

        }

        @Override
        public final void onEmpty() {
            if (this.dialog.isAdded()) {
                SmartToast.errorWithDuration(this.dialog.getContext(), this.dialog.getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
                this.dialog.dismiss();
            }

        }
    }
}
