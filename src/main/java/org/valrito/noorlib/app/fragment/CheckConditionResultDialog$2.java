package org.valrito.noorlib.app.fragment;

import android.widget.Toast;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.inputmodel.DownloadRequestDetail;
import org.valrito.noorlib.app.widget.Toast.SmartToast;
import org.valrito.noorlib.service.ServiceResultCallback;

/**
 * Reports the outcome of a DownloadRequestDetail call to the given dialog. A null result on
 * success changes nothing.
 */
class CheckConditionResultDialog$2 implements ServiceResultCallback<DownloadRequestDetail> {
  public final CheckConditionResultDialog dialog;

  public CheckConditionResultDialog$2(CheckConditionResultDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onSuccess(DownloadRequestDetail result) {
    if (result != null && this.dialog.isAdded()) {
      SmartToast.success(this.dialog.getContext(), this.dialog.getActivity().getString(R.string.download_request_successfull), Toast.LENGTH_SHORT).show();
      if (this.dialog.isAdded()) {
        this.dialog.resultText.setText(this.dialog.getActivity().getString(R.string.see_download_request_from_profile));
        this.dialog.successButton.setText(this.dialog.getActivity().getString(R.string.show));
        // After success the button is relabelled and rebound to action 3, so later presses no
        // longer trigger action 0.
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
