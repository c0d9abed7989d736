/*
 * Intro pager of three pages shown in reverse: it opens on page 2, and Enter steps down toward
 * page 0, the final page. On page 0, or on Cancel, the intro is marked as viewed in Configuration,
 * and MainActivity opens if an account is logged in. The activity takes account-change events from
 * EventBus between onCreate and onDestroy. A login that happens while it is open also opens
 * MainActivity and closes the intro. The Enter label shows the subscription text only while the
 * pager rests on page 0.
 */
package org.valrito.noorlib.app.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

import org.valrito.account.INoorAccount;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.ConfigKey;
import org.valrito.noorlib.app.Configuration;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.intro.content.FragmentIntroPage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityIntro extends AppCompatActivity implements View.OnClickListener {

    public ViewPager viewPager;
    public PageIndicatorView pageIndicator;
    public Button enterButton;
    public Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The Enter label follows the page: settled on page 0, the last, it shows the subscription
        // text; elsewhere it shows "next".
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offset 0 at position 0 means page 0 fills the screen. A scroll between pages 1
                // and 0 reports position 0 with a nonzero offset, so the label keeps showing next
                // until the page settles.
                if (position == 0 && positionOffsetPixels == 0) {
                    enterButton.setText(getString(R.string.show_subscription_page));
                } else
                    enterButton.setText(getString(R.string.next));
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pageIndicator = (PageIndicatorView) findViewById(R.id.indicator);
        // Found before the adapter is set, since the scroll listener above writes to this button.
        enterButton = (Button) findViewById(R.id.txt_enter);
        cancelButton = (Button) findViewById(R.id.txt_cancel);
        EnterAdapter adapter = new EnterAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        // Starts on the last position, 2, which shows intro3; pages then run 2, 1, 0.
        viewPager.setCurrentItem(2);
        enterButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so accountChanged gets events for the
        // activity's whole life.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void accountChanged(INoorAccount.CurrentAccountChangeEvent accountChangeEvent) {
        // The event alone does not open MainActivity; only a logged-in account does, so a logout
        // event leaves the intro open.
        if (INoorAccount.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onClick(View view) {
        // Cancel on any page, or either button on page 0, ends the intro. The viewed flag is
        // stored even with no account logged in; the activity then stays open until accountChanged
        // sees a login.
        if (viewPager.getCurrentItem() == 0 || view.getId() == R.id.txt_cancel) {
            Configuration.getInstance()
                    .putPreference(ConfigKey.IS_INTRO_VIEWED.getKey(), true);

            if (INoorAccount.getInstance().isLoggedIn()) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }

        } else if (view.getId() == R.id.txt_enter) {

            if (viewPager.getCurrentItem() != 0) {
                // Enter steps one page down, for example from 2 to 1 and then from 1 to 0.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            } else {
                if (INoorAccount.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        }
    }


    public class EnterAdapter extends FragmentPagerAdapter {

        public EnterAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Position 2 holds intro3 and position 1 holds intro2; any other position, which
            // within getCount is only 0, gets intro1.
            switch (position) {
                case 2:
                    return FragmentIntroPage.newInstance(R.string.intro3, R.drawable.intro3);
                case 1:
                    return FragmentIntroPage.newInstance(R.string.intro2, R.drawable.intro2);
                default:
                    return FragmentIntroPage.newInstance(R.string.intro1, R.drawable.intro_1);
            }

        }

        @Override
        public int getCount() {
            // Three pages at positions 0 to 2, which matches the start at position 2 in onCreate.
            return 3;
        }
    }
}
