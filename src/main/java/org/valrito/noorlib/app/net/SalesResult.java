/*
 * Payment outcome paired with the ids of the products bought. PaymentStatus maps the integer codes
 * 1 to 4 to constants, each linked to a string resource for its user-facing message, and fromValue
 * turns a received code back into a constant.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.NoorlibApp;

public class SalesResult {

    @SerializedName("paymentStatus")
    private final PaymentStatus paymentStatus;

    @SerializedName("productIds")
    private final int[] productIds;

    public SalesResult(PaymentStatus paymentStatus, int[] productIds) {
        this.paymentStatus = paymentStatus;
        this.productIds = productIds;

        // Sorts the array passed in place, so the caller's own array is reordered too; a null
        // array is accepted and kept as null.
        if (productIds != null)
            Arrays.sort(productIds);
    }

    public enum PaymentStatus {
        SUCCESSFUL(1, R.string.payment_successful),
        BANK_ERROR_CANCEL(2, R.string.payment_error_or_cancelled),
        INOOR_CANCEL(3, R.string.payment_cancelled),
        /**
         * Message resource 0 means no message exists for this status, so getMessage must not be
         * called on it.
         */
        APPLICATION_CANCEL(4, 0);

        private final int value;
        private final int messageResId;


        PaymentStatus(int value, int messageResId) {
            this.value = value;
            this.messageResId = messageResId;
        }

        /**
         * Linear search over the constants; any code outside 1 to 4, for example 5, returns null.
         */
        public static PaymentStatus fromValue(int val) {
            for (PaymentStatus status : PaymentStatus.values()) {
                if (val == status.value) {
                    return status;
                }
            }
            return null;
        }

        public String getMessage() {
            // Looked up through the application context on each call rather than cached.
            return NoorlibApp.appContext.getString(messageResId);
        }

        public int getValue() {
            return value;
        }
    }
}
