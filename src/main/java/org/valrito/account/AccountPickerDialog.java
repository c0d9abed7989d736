/*
 * The dialog keeps its NoorAccountPickerListener in a field of the narrower picker interface and
 * casts it back where needed. onCreate builds one row per account and tags each row with its
 * Account. The shared click handler reads that tag and asks the listener's noorAccount for a
 * token, passing the listener's activity and callback. An outside touch and the cancel listener
 * are the ways out without picking an account.
 */
package org.valrito.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import org.valrito.android.text.Fonts;
import org.valrito.android.util.FontUtils;
import org.valrito.noorlib.R;

/**
 * Lists device accounts of type org.valrito.noormags. Picking one requests a token for it through
 * the listener and closes the dialog.
 */
class AccountPickerDialog extends Dialog {

    public interface OnAccountPickerListener {
        void onAccountSelected(Account[] accounts);
    }

    public OnAccountPickerListener pickerListener;
    public View contentView;
    public LinearLayout accountsLayout;

    public AccountPickerDialog(Context context, NoorAccountPickerListener pickerListener) {
        super(context, R.style.Theme_AppCompat_Dialog_Alert);

        this.pickerListener = pickerListener;
        // Cancelling, for example by the back key, is handled by AccountPickerCancelListener,
        // which receives this dialog.
        setOnCancelListener(new AccountPickerCancelListener(this));
    }

    /**
     * The cast back to NoorAccountPickerListener holds as long as the public field still has the
     * object the constructor stored. The dialog is dismissed right after the token request starts;
     * with a null listener a tap does nothing and the dialog stays open.
     */
    public View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pickerListener != null) {
                Account account = (Account) v.getTag();
                NoorAccountPickerListener accountPickerListener = (NoorAccountPickerListener) pickerListener;
                accountPickerListener.noorAccount.requestToken(accountPickerListener.activity, account,
                        accountPickerListener.callback);
                dismiss();
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedState) {
        // Inflated without a parent because the dialog window gives the root its size.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.account_picker_dialog, null);
        setContentView(contentView);

        FontUtils.applyFontRecursivelyKeepSize(contentView, Fonts.fontLight.getTypeface(getContext()));

        contentView.findViewById(R.id.btn_signUp).setOnClickListener(new AccountPickerClickListener(this));

        accountsLayout = contentView.findViewById(R.id.accounts_layout);
        // Clears whatever the layout placed in the container, so the list holds only the rows
        // built below.
        accountsLayout.removeAllViews();
        AccountManager accountManager = AccountManager.get(getContext());
        Account[] accounts = accountManager.getAccountsByType("org.valrito.noormags");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // An empty or null result leaves the list with no rows, and only the sign-up button
        // remains.
        if (accounts != null) {
            for (Account account : accounts) {
                View view = inflater.inflate(R.layout.account_item_view, accountsLayout, false);
                FontUtils.applyFontRecursivelyKeepSize(view, Fonts.fontLight.getTypeface(getContext()));
                view.setTag(account);
                view.setOnClickListener(accountClickListener);
                // User details are stored as JSON under "userInfo"; when that entry is missing,
                // Gson returns null for the null input and the name line is hidden.
                String userJson = accountManager.getUserData(account, "userInfo");
                INoorUserData userInfo = INoorService.gson.fromJson(userJson, INoorUserData.class);
                TextView txtName = view.findViewById(R.id.txt_name);
                if (userInfo != null) {
                    txtName.setText(userInfo.getName());
                    txtName.setVisibility(View.VISIBLE);
                } else {
                    txtName.setVisibility(View.GONE);
                }
                TextView txtUsername = view.findViewById(R.id.txt_username);
                // The account name is always shown, whether or not user details parsed.
                txtUsername.setText(account.name);
                ((ImageView) view.findViewById(R.id.img_avatar)).setImageResource(R.drawable.ic_male);
                accountsLayout.addView(view);
            }
        }

        ((ImageView) findViewById(R.id.img_inoor_logo)).
                setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_inoor));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // dismiss() does not fire the cancel listener, so an outside touch reports onCancel to the
        // callback here before closing, and the event is not passed on to the base class.
        if (action == MotionEvent.ACTION_OUTSIDE) {
            if (this.pickerListener != null && ((NoorAccountPickerListener) pickerListener).callback != null) {
                ((NoorAccountPickerListener) this.pickerListener).callback.onCancel();
            }
            dismiss();
            return false;
        }

        return super.onTouchEvent(event);
    }
}
