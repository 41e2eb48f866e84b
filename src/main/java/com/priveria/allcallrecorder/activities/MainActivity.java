package com.priveria.allcallrecorder.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cydanix.backup.AllBackupFragment;
import com.priveria.allcallrecorder.R;
import com.priveria.allcallrecorder.fragments.LocationFragment;
import com.priveria.allcallrecorder.fragments.RecordedFragment;
import com.priveria.allcallrecorder.fragments.SettingsFragment;
import com.priveria.allcallrecorder.utils.LanguageEnum;
import com.priveria.allcallrecorder.utils.Prefs;
import com.pnd.adshandler.AHandler;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private static final int PAGE_BACKUP = 3;
    private static final int[] PAGE_TITLES = {R.string.tab_recordings, R.string.settings, R.string.tab_location, R.string.tab_backup};

    /**
     * Set when an app screen stops, so the one the user comes back to asks for the PIN.
     * Screens that open another app screen on purpose clear it.
     */
    public static boolean isMainMenuPassword = false;

    private SelectionViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLaunguage(this, Prefs.getIntegerPref(this, Prefs.SETTINGS.PREF_LANGUAGE_POSTION, Prefs.SETTINGS.DEFAULT_POSTION));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = (SelectionViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return RecordedFragment.newInstance();
                    case 1:
                        return new SettingsFragment();
                    case 2:
                        return LocationFragment.newInstance();
                    default:
                        return AllBackupFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Also runs for a backup tab the fragment manager restores, so its clicks always reach the ad.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof AllBackupFragment) {
            ((AllBackupFragment) fragment).setBackUpViewClick(new AllBackupFragment.BackUpViewClick() {
                @Override
                public void onViewCLick(View view) {
                    callFullAd();
                }
            });
        }
    }

    /**
     * Position 0 (empty code) goes back to the system's language.
     */
    public static void setLaunguage(Context context, int position) {
        String code = LanguageEnum.ENUM_VALUES[position].LANGUAGE_CODE;
        Locale locale = TextUtils.isEmpty(code) ? Resources.getSystem().getConfiguration().locale : new Locale(code);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public void setViewPagerItem(int position) {
        viewPager.setCurrentItem(position);
    }

    public void callFullAd() {
        new AHandler().showFullAds(this);
    }

    /**
     * While RecordedFragment's multi-select lasts, neither a swipe nor a tab changes the page.
     */
    public void enableSelection() {
        setPageSwitching(false);
    }

    public void disableSelection() {
        setPageSwitching(true);
    }

    private void setPageSwitching(boolean enabled) {
        viewPager.locked = !enabled;
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Recording is on unless PREF_RECORD_CALLS was switched off; then a snackbar says so and its
     * action opens the settings page.
     */
    public void checkCallRecord() {
        if (!Prefs.getBooleanPref(this, Prefs.SETTINGS.PREF_RECORD_CALLS, true)) {
            Snackbar.make(viewPager, R.string.call_recording_off, Snackbar.LENGTH_LONG)
                    .setAction(R.string.settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setViewPagerItem(1);
                        }
                    }).show();
        }
    }

    /**
     * On the backup tab, AllBackupFragment first gets the back press; it returns false when it
     * only closed its selection.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == PAGE_BACKUP && !AllBackupFragment.INSTANCE.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * On return the lock screen is shown only if PREF_SHOW_PASSWORD is on, and the flag is
     * cleared either way.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isMainMenuPassword && Prefs.getBooleanPref(this, Prefs.SETTINGS.PREF_SHOW_PASSWORD, false)) {
            startActivity(new Intent(this, PasswordPageActivity.class));
        }
        isMainMenuPassword = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isMainMenuPassword = true;
    }

    /**
     * The pages' ViewPager; it ignores swipes while locked.
     */
    public static class SelectionViewPager extends ViewPager {
        boolean locked;

        public SelectionViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return !locked && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return !locked && super.onTouchEvent(ev);
        }
    }
}
