package org.valrito.noorlib.app.fragment;

import org.valrito.android.cuncurrent.FutureCallback;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.UserNotLoggedInEvent;
import org.valrito.noorlib.app.widget.Toast.SmartToast;
import org.valrito.noorlib.service.CacheManagerNL;
import org.greenrobot.eventbus.EventBus;

/**
 * Logout result handler bound to one ProfileFragment.
 */
class ProfileFragment$1 implements FutureCallback<Boolean> {

    public final ProfileFragment fragment;

    public ProfileFragment$1(ProfileFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onSuccess(Boolean response) {
        // Toasts only when isAdded() is true. Clearing history and posting UserNotLoggedInEvent happen
        // either way, so logout cleanup does not depend on the fragment's state.
        if (fragment.isAdded()) {
            SmartToast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.logout_successful), 0).show();
        }
        CacheManagerNL.getInstance().clearHistory();
        EventBus.getDefault().post(new UserNotLoggedInEvent());
    }

    @Override
    public void onFailure(String err) {
        if (fragment.isAdded()) {
            SmartToast.makeError(fragment.getContext(), err).show();
        }
    }

}
