/*
 * Shows four tabs in a ViewPager once a session exists; otherwise it sends the user to
 * LoginActivity and closes itself.
 */
package app.daltaza.com.hotdcontentmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * Main screen: the manager's four tabs.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Tab titles by page index; getCount and getPageTitle read this array, so its order must match
     * the switch in getItem.
     */
    static final String[] TITLES = {"Waiting", "Scheduled", "Rejected", "Profile"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return after finish keeps setContentView and the pager setup from running without a
        // session.
        if (!new SessionManager(this).isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.mainPager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new ApprovedFragment();
                    case 1:
                        return new CustomScheduleFragment();
                    case 2:
                        return new RejectedFragment();
                    // Index 3, the last of the four TITLES entries, falls to default and gives
                    // UserFragment.
                    default:
                        return new UserFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
    }
}
