/*
 * Hosts the main screen: a toolbar and a ViewPager with two tabs, loaded files first and cleaned
 * files second, plus header checkboxes that replace the app title with a selection count. Views
 * and flags live in static fields, which onCreate reassigns and other classes read or set through
 * the Companion accessors. Share intents go to the loaded-files fragment, and onResume rebuilds
 * the header from the two fragments' selection sets. The options menu opens the credentials
 * fragment or AboutActivity, and onDestroy deletes the temporary files folder.
 */
package com.pelnobex;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.cleaned.FragmentTabAdapter;
import app.cleaned.LoadedFilesAdapter;

import com.pelnobex.metashield.R;
import com.google.android.material.tabs.TabLayout;

import app.files.ClearSelectionListener;
import app.files.CredentialsFragment;
import app.files.MainPageChangeLogger;
import app.files.MainPageSelectionListener;
import app.files.SelectAllToggleListener;
import app.loadedfiles.CleanedFilesFragment;
import app.loadedfiles.LoadedFilesFragment;

import java.io.File;

public final class MainActivity extends AppCompatActivity {
    /**
     * These static fields outlive any one instance; onCreate reassigns them, so they point at the
     * views of the most recently created activity.
     */
    public static boolean allChecked;
    public static Intent intentReceivedMain;
    public static CheckBox checkboxAll;
    public static CheckBox checkboxAllCleaned;
    public static TextView titleApp;
    public static CredentialsFragment credentials;
    public static final Companion Companion = new Companion();
    public static boolean showCredentials = true;
    /**
     * Both flags start true; onCreateOptionsMenu hides the first menu item when showMenuItem is
     * false.
     */
    public static boolean showMenuItem = true;
    public LoadedFilesFragment loadedFragment = new LoadedFilesFragment();
    public CleanedFilesFragment cleanedFragment = new CleanedFilesFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.maincolor));
        }
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_main);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        credentials = new CredentialsFragment(this);
        checkboxAll = (CheckBox) findViewById(R.id.checkboxall);
        checkboxAllCleaned = (CheckBox) findViewById(R.id.checkboxallcleaned);

        titleApp = (TextView) findViewById(R.id.titleapp);

        // These install the click listeners and must follow the findViewById calls above, since
        // they read the static checkbox fields.
        setupAllCheckbox();
        setupCleanedCheckbox();

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTabAdapter adapter = new FragmentTabAdapter(fragmentManager);
        // Add order sets page order, with loaded files as page 0 and cleaned files as page 1, and
        // setupWithViewPager takes the tab titles from these strings.
        adapter.addFragment(loadedFragment, getString(R.string.tab1name));
        adapter.addFragment(cleanedFragment, getString(R.string.tab2name));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new MainPageChangeLogger());
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Exposed through Companion.getIntentReceivedMain.
        intentReceivedMain = getIntent();

        // A single or multiple share intent is forwarded to the loaded fragment here only if that
        // fragment already has a view; otherwise this block does nothing.
        if (loadedFragment.getView() != null) {
            if (Intent.ACTION_SEND.equals(getIntent().getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
                onNewIntent(getIntent());
            }
        }

        // Registered after the logger, so both listeners receive each page change, in that order.
        viewPager.addOnPageChangeListener(new MainPageSelectionListener());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        // Index 0 is the first item in toolbar_menu; returning true lets the menu be shown.
        if (!showMenuItem) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Share intents that arrive while the activity exists reach the loaded fragment here;
        // setIntent is not called, so intentReceivedMain and getIntent keep the launch intent.
        loadedFragment.handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header starts in the no-selection state, with the title shown and the checkbox
        // hidden, and switches to the count only when loaded files are selected. This method sets
        // allChecked only to true and never unchecks the box.
        checkboxAll.setVisibility(View.GONE);
        titleApp.setVisibility(View.VISIBLE);
        if (LoadedFilesFragment.Companion.getSelectedFiles().size() > 0) {
            checkboxAll.setVisibility(View.VISIBLE);
            titleApp.setVisibility(View.GONE);
            checkboxAll.setText(String.valueOf(LoadedFilesFragment.Companion.getSelectedFiles().size()));
            // "All" means every file that is neither cleaning nor pending. For example, 10 files
            // with 2 cleaning and 1 pending check the box when 7 are selected.
            if (LoadedFilesFragment.Companion.getSelectedFiles()
                    .size() == LoadedFilesFragment.Companion.getFileList()
                    .size() - LoadedFilesAdapter.FileRegistry.getCleaningFiles()
                    .size() - LoadedFilesAdapter.FileRegistry.getPendingFiles().size()
            ) {
                checkboxAll.setChecked(true);
                allChecked = true;
            }
        }

        if (cleanedFragment.getUserVisibleHint()) {
            // The cleaned-files header is updated only when that fragment is attached, not hidden,
            // in a window and visible.
            if (cleanedFragment.isAdded() && !cleanedFragment.isHidden() && cleanedFragment.getView() != null && cleanedFragment.getView().getWindowToken() != null && cleanedFragment.getView().getVisibility() == View.VISIBLE) {
                // Resets the header to the no-selection state, hiding both checkboxes and the
                // cleaned bottom bar, then shows the count, bar and checkbox when cleaned files
                // are selected. For example, selecting 3 of 3 cleaned files checks the box, while
                // 2 of 3 leaves it as it was.
                checkboxAll.setVisibility(View.GONE);
                checkboxAllCleaned.setVisibility(View.GONE);
                titleApp.setVisibility(View.VISIBLE);
                CleanedFilesFragment.Companion.getBottomBar().setVisibility(View.GONE);
                if (CleanedFilesFragment.Companion.getSelectedFiles().size() > 0) {
                    checkboxAllCleaned.setVisibility(View.VISIBLE);
                    CleanedFilesFragment.Companion.getBottomBar().setVisibility(View.VISIBLE);
                    titleApp.setVisibility(View.GONE);
                    checkboxAllCleaned.setText(String.valueOf(CleanedFilesFragment.Companion.getSelectedFiles().size()));
                    if (CleanedFilesFragment.Companion.getSelectedFiles().size() == LoadedFilesFragment.Companion.getCleanedFiles().size()) {
                        checkboxAllCleaned.setChecked(true);
                    }
                }
            }
        }
    }

    public final void setupAllCheckbox() {
        checkboxAll.setOnClickListener(SelectAllToggleListener.INSTANCE);
    }

    public final void setupCleanedCheckbox() {
        checkboxAllCleaned.setOnClickListener(ClearSelectionListener.INSTANCE);
    }


    @Override
    public void onDestroy() {
        // Builds filesDir/<app folder>/tmpFiles/ under the same app folder that AboutActivity
        // copies the EULA into.
        String tmpPath = getFilesDir().toString() + File.separator + LoadedFilesFragment.Companion.getAppFolderName() + File.separator + "tmpFiles" + File.separator;
        File dir2delete = new File(tmpPath);
        if (dir2delete.exists()) {
            String[] children = dir2delete.list();
            // Children are deleted first because File.delete removes a directory only when it is
            // empty. Each result is ignored, so a child that is a non-empty directory remains, and
            // then the folder remains too.
            for (String aChildren : children) {

                File f = new File(dir2delete, aChildren);
                f.delete();
            }
            dir2delete.delete();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == R.id.credentialsItemMenu) {
            // On every tap a new CredentialsFragment replaces the static one and is shown under
            // the tag "Credentials Fragment".
            credentials = new CredentialsFragment(this);
            credentials.show(getSupportFragmentManager(), "Credentials Fragment");
        } else if (item != null && item.getItemId() == R.id.aboutItemMenu) {
            startActivity(new Intent(this, AboutActivity.class));
            // Slides in from the right; AboutActivity's back handling uses the mirrored
            // animations.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        // Returns true for every item, including a null item and items neither branch handles.
        return true;
    }

    /**
     * Accessor object over the static fields above; it holds no state of its own, and its single
     * instance is MainActivity.Companion.
     */
    public static final class Companion {

        public final CheckBox getCheckboxAll() {
            return checkboxAll;
        }

        public final CheckBox getCheckboxAllCleaned() {
            return checkboxAllCleaned;
        }

        public final boolean getAllChecked() {
            return allChecked;
        }

        public final CredentialsFragment getCredentials() {
            return credentials;
        }

        public final boolean getShowCredentials() {
            return showCredentials;
        }

        public final Intent getIntentReceivedMain() {
            return intentReceivedMain;
        }

        public final TextView getTitleApp() {
            return titleApp;
        }

        public final void setAllChecked(boolean allChecked) {
            MainActivity.allChecked = allChecked;
        }

        public final void setShowCredentials(boolean showCredentials) {
            MainActivity.showCredentials = showCredentials;
        }

        public final void setCredentials(CredentialsFragment credentials) {
            MainActivity.credentials = credentials;
        }

        // The value is not stored anywhere.
        public final void setLabel(String label) {
            // Logs the label at info level under the tag MainActivity.
            Log.i("MainActivity", label);
        }
    }

}
