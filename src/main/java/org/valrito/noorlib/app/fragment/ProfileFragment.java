/*
 * Builds a profile screen that shows the signed-in user's name and avatar, a row of action buttons
 * and a two-tab pager of history and remaining credit. ProfileFragment and ChargeFragment each
 * register with the default EventBus in onCreate and unregister in onDestroy, and refresh when an
 * account-change event arrives on the main thread. Name and avatar come from the INoorAccount
 * singleton. ChargeFragment reads its credit from CacheManagerNL first, then asks the server
 * through Service and writes a successful reply back to the cache. LogoutTask removes an account
 * off the main thread and reports to a FutureCallback such as LogoutCallback, which clears cached
 * history and posts UserNotLoggedInEvent.
 */
package org.valrito.noorlib.app.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import app.listeners.ProfileClickListener;

import org.valrito.account.INoorAccount;
import org.valrito.account.INoorUserData;
import org.valrito.android.cuncurrent.FutureCallback;
import org.valrito.android.net.NetworkUtils;
import org.valrito.android.util.FontUtils;
import org.valrito.android.widget.TextViewEx;
import org.valrito.android.widget.ToastBuilder;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.Configuration;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.net.RemainCredit;
import org.valrito.noorlib.app.net.UserNotLoggedInEvent;
import org.valrito.noorlib.app.widget.Toast.SmartToast;
import org.valrito.noorlib.app.widget.ViewPagerEx;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The views it fills are public fields, so code handed this fragment, such as
 * ProfileClickListener, can reach them.
 */
public class ProfileFragment extends Fragment {

    public static final int DEFAULT_TAB_INDEX = 0;
    public AppCompatActivity activity;
    public TextViewEx usernameView;
    public RoundedImageView avatarView;
    public TextView exitView;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


        // The host is captured once here and used by onCreateView and onOptionsItemSelected, so it
        // must be an AppCompatActivity or this cast throws ClassCastException.
        activity = (AppCompatActivity) getActivity();
        // Pairs with EventBus.getDefault().unregister(this) in onDestroy. The @Subscribe handlers below reach this instance
        // only between the two calls.
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing when no one is logged in, so the name and avatar keep what they showed before.
     * It needs usernameView and avatarView to be set, which onCreateView does before calling it.
     */
    public void updateUserInfo() {
        if (INoorAccount.getInstance().isLoggedIn()) {

            INoorUserData userData = INoorAccount.getInstance().getUserData();
            // Given and family name are joined with one space, so parts A and B show as "A B".
            usernameView.setText(userData.getGivenName() + " " + userData.getFamilyName());
            // With no avatar bitmap the bundled placeholder is set, so a picture shown earlier
            // does not stay.
            if (INoorAccount.getInstance().getAvatar() != null) {
                avatarView.setImageBitmap(INoorAccount.getInstance().getAvatar());
            } else {
                avatarView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_user_avatar));
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the menu_main items; onOptionsItemSelected handles them.
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.activity_tabs_header, container, false);

        usernameView = (TextViewEx) view.findViewById(R.id.txtUsername);
        avatarView = view.findViewById(R.id.avatar);
        exitView = view.findViewById(R.id.exit);
        avatarView.setOval(true);

        // Runs only after both views are found, as updateUserInfo requires.
        updateUserInfo();


        // Each button gets a ProfileClickListener holding this fragment and its own index from 0
        // to 4; what an index does is decided inside that listener.
        view.findViewById(R.id.setting).setOnClickListener(new ProfileClickListener(this, 0));

        view.findViewById(R.id.buy_product).setOnClickListener(new ProfileClickListener(this, 1));

        view.findViewById(R.id.code_charge).setOnClickListener(new ProfileClickListener(this, 2));

        // Visibility is set only here, from the login state at view creation; later account events
        // redraw name and avatar but leave this as it is. INVISIBLE keeps the button's space in
        // the layout.
        exitView.setVisibility(INoorAccount.getInstance().isLoggedIn() ? View.VISIBLE : View.INVISIBLE);
        exitView.setOnClickListener(new ProfileClickListener(this, 3));

        view.findViewById(R.id.edit_profile).setOnClickListener(new ProfileClickListener(this, 4));


        // The support action bar can be null, for example under a theme without one, so the title
        // and up arrow are set only when it exists; the up arrow leads to the home case in
        // onOptionsItemSelected.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle("\u067e\u0631\u0648\u0641\u0627\u06cc\u0644");
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final ViewPagerEx viewPager = (ViewPagerEx) view.findViewById(R.id.htab_viewpager);
        // With swiping off, pages change only through tab selection or setCurrentItem.
        viewPager.setSwipeEnabled(false);
        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        Bundle recentData = new Bundle();
        Fragment recentFragment = new HistoryFragment();
        recentFragment.setArguments(recentData);
        String recentTitle = getActivity().getString(R.string.record);
        // fragments and titles are filled in the same order so one index names one page: 0 is
        // history, 1 is charge.
        adapter.fragments.add(recentFragment);
        adapter.titles.add(recentTitle);


        Fragment chargeFragment = new ChargeFragment();
        String title = getActivity().getString(R.string.deals);
        adapter.fragments.add(chargeFragment);
        adapter.titles.add(title);


        viewPager.setAdapter(adapter);
        // Opens on index 1, the charge page.
        viewPager.setCurrentItem(1);

        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.htab_tabs);
        // setupWithViewPager builds one tab per adapter page, titled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager to the tapped tab's index, since tab positions match adapter
                // positions.
                viewPager.setCurrentItem(tab.getPosition());
            }
        };

        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed with no action, home finishes the whole host activity, and
        // false lets other handlers see any other item.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            activity.finish();
            return true;
        }

        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userDataUpdateEvent(INoorAccount.CurrentAccountChangeEvent e) {
        // ThreadMode.MAIN delivers this on the main thread, so views can be touched;
        // updateUserInfo does nothing when logged out.
        updateUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void avatarChangedEvent(INoorAccount.AvatarUpdateEvent event) {
        // Unlike updateUserInfo this skips the login check, so it resets to the placeholder
        // whenever getAvatar returns null.
        if (INoorAccount.getInstance().getAvatar() != null) {
            avatarView.setImageBitmap(INoorAccount.getInstance().getAvatar());
        } else {
            avatarView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_user_avatar));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // User info is fetched on every resume. onSuccess ignores its argument and rereads the
        // singleton through updateUserInfo; onFailure leaves the display unchanged.
        INoorAccount.getInstance().fetchUserInfo(new FutureCallback<INoorUserData>() {
            @Override
            public void onSuccess(INoorUserData result) {
                updateUserInfo();
            }

            @Override
            public void onFailure(String err) {

            }
        });
    }

    /**
     * getItem and getPageTitle cast raw list entries, so fragments must hold only Fragment objects
     * and titles only CharSequence values. getCount reads only fragments, so titles needs at least
     * as many entries or getPageTitle throws IndexOutOfBoundsException.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        public final ArrayList fragments = new ArrayList();
        public final ArrayList titles = new ArrayList();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

    }


    /**
     * Shows the remaining credit above a ChargeListFragment and stays registered with EventBus
     * from onCreate until onDestroy.
     */
    public static class ChargeFragment extends Fragment {
        public RemainCredit credit;
        public TextViewEx creditView;

        /** Shows the credit's pages left to study and to download as text and as PDF. */
        public void showCredit() {
            // Both checks matter: credit is null with an empty cache or after an account change,
            // and creditView is null until onCreateView has run.
            if (credit != null && creditView != null) {
                // The placeholder string takes three numbers in order, study pages, HTML pages and
                // PDF pages, and the formatted text then goes through
                // MainActivity.toPersianDigits.
                creditView.setText(MainActivity.toPersianDigits(getString(R.string.remain_credit_ph, credit.getNumberOfPageCanStudy(),
                        credit.getNumberOfHtmlPageCanDownload(), credit.getNumberOfPdfPageCanDownload())));
            }
        }

        /**
         * Always starts from the cached credit. It asks the server only when isAdded() is true and a
         * network is available. A successful reply replaces both the field and the cache; onError
         * and onEmpty leave the cached value in place.
         */
        public void updateCredit() {
            credit = CacheManagerNL.getInstance().getRemainCredit();
            showCredit();
            if (isAdded()) {

                if (NetworkUtils.isNetworkAvailable(this.getContext())) {
                    Service service = Service.getInstance();
                    // userId is read when the request is built, so after an account change the
                    // request is for the new user.
                    service.enqueue(service.webApi.getRemainCredit(INoorAccount.getInstance().userId), new ServiceResultCallback<RemainCredit>() {

                        @Override
                        public void onError(String errorMessage) {

                        }

                        @Override
                        public void onSuccess(RemainCredit response) {

                            // Arrives after the request completes; credit and cache are
                            // overwritten, and the text is redrawn only if creditView is set.
                            credit = response;
                            CacheManagerNL.getInstance().saveRemainCredit(credit);
                            showCredit();
                        }

                        @Override
                        public void onEmpty() {

                        }

                    });

                } else {
                    // Offline while added, a toast with user_error appears and the cached value
                    // stays on screen.
                    Context context = this.getActivity();
                    ToastBuilder.getInstance().makeToast(0, context, context.getResources().getString(R.string.user_error)).show();
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            EventBus.getDefault().register(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.fragment_charge, container, false);
            CardView freeStudyCV = (CardView) view.findViewById(R.id.free_study_cv);
            creditView = view.findViewById(R.id.remain_credit);
            FragmentManager fragmentManager = this.getChildFragmentManager();
            // replace removes any fragment already in charge_list_view, so recreating the view
            // does not stack a second list; commit schedules the change to run later on the main
            // thread.
            FragmentTransaction ft = fragmentManager.beginTransaction();


            Bundle recentData = new Bundle();
            Fragment recentFragment = new ChargeListFragment();
            recentFragment.setArguments(recentData);
            ft.replace(R.id.charge_list_view, recentFragment, "");
            ft.commit();


            // Called after creditView is found so the cached value can show at once.
            updateCredit();
            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            EventBus.getDefault().unregister(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void userDataUpdateEvent(INoorAccount.CurrentAccountChangeEvent e) {
            // Clearing the cache first stops the previous account's credit from being reloaded
            // into credit; the text already on screen stays until a new reply arrives, and offline
            // it stays as it is.
            CacheManagerNL.getInstance().saveRemainCredit(null);
            updateCredit();
        }

    }

    /**
     * Removes an account on a background thread. callback is a public field and must be set before
     * execute for the result to be delivered; when it is null the result is dropped.
     */
    public static class LogoutTask extends AsyncTask<Void, Void, Boolean> {


        public Context context;

        public ProgressDialog progressDialog;
        public Account account;
        public FutureCallback<Boolean> callback;

        public LogoutTask(Context context, Account account) {
            this.context = context;
            this.account = account;
        }

        @Override
        public void onPreExecute() {
            // The dialog is built only for an Activity context, since a dialog needs an activity
            // window; for any other context progressDialog stays null.
            if (context instanceof Activity) {
                String msg = context.getString(R.string.wait_for_connecting_internet);
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.setTitle(null);
                progressDialog.setMessage(msg);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                // The font is applied after show, when the dialog has created the text views that
                // applyFontRecursively walks.
                Configuration config = Configuration.getInstance();
                int textPixelSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_button_text_size);
                View decorView = progressDialog.getWindow().getDecorView();
                FontUtils.applyFontRecursively(decorView, config.getDefaultTypeface(), textPixelSize);
            }
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Runs off the main thread; the Boolean from removeAccount becomes the argument of
            // onPostExecute.
            return INoorAccount.getInstance().removeAccount(account);
        }

        @Override
        public void onPostExecute(Boolean response) {
            // The catch covers a null progressDialog from a non-Activity context and a dialog
            // whose window is already gone.
            try {
                progressDialog.dismiss();
            } catch (Exception ignore) {
            }
            if (callback != null) {
                // true goes to onSuccess, false becomes onFailure with the operation_failed
                // string.
                if (response) {
                    callback.onSuccess(true);
                } else {
                    callback.onFailure(context.getString(R.string.operation_failed));
                }
            }
        }
    }

    /**
     * Handles LogoutTask results for a ProfileFragment, holding it by a strong reference and
     * checking isAdded() before using its context or resources.
     */
    static class LogoutCallback implements FutureCallback<Boolean> {

        public final ProfileFragment fragment;

        public LogoutCallback(ProfileFragment fragment) {
            this.fragment = fragment;

        }

        @Override
        public void onSuccess(Boolean response) {
            // Toasts only when isAdded() is true. Clearing history and posting UserNotLoggedInEvent happen
            // either way, so logout cleanup does not depend on the fragment's state.
            if (fragment.isAdded()) {
                SmartToast.makeText(fragment.getContext(), fragment.getResources().getString(R.string.logout_successful), Toast.LENGTH_SHORT).show();
            }
            CacheManagerNL.getInstance().clearHistory();
            EventBus.getDefault().post(new UserNotLoggedInEvent());
        }

        @Override
        public void onFailure(String err) {
            // err is the text LogoutTask supplied, shown only while the fragment is added.
            if (fragment.isAdded()) {
                SmartToast.makeError(fragment.getContext(), err).show();
            }
        }

    }

}
