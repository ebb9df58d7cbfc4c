/*
 * Robolectric test that starts the app from its launcher intent on a 360x640dp xhdpi screen with
 * native graphics. It checks the main screen's toolbar title, the two tabs and their pager, and
 * the floating action menu with its three buttons. It then draws the whole window into a PNG under
 * target. The activity field and the acceptTerms, launch and launcherIntent calls come from the
 * AppTest base class, and acceptTerms is called before launch.
 */
package com.pelnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import com.pelnobex.metashield.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: MainActivity from the manifest's launcher intent; saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {

    @Test
    public void mainScreenShowsToolbarTabsAndFabMenu() throws Exception {
        // acceptTerms runs before the activity exists, so whatever it sets up is already in place
        // when launch creates the activity that every lookup below queries.
        acceptTerms();
        launch(launcherIntent());
        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // The title is read from the separate titleapp TextView, not from the toolbar's own title.
        assertEquals(activity.getString(R.string.app_name), ((android.widget.TextView) activity.findViewById(R.id.titleapp)).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab1name), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.tab2name), tabs.getTabAt(1).getText().toString());
        // The pager adapter must also report 2 pages, so a tab added without a page, or a page
        // without a tab, fails here.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        FloatingActionMenu menu = activity.findViewById(R.id.floatingactionmenu);
        // Only the existence of the menu and its three buttons is asserted, not their visibility
        // or state.
        assertNotNull(menu);
        assertNotNull(activity.findViewById(R.id.button_add_file));
        assertNotNull(activity.findViewById(R.id.button_analyze_meta));
        assertNotNull(activity.findViewById(R.id.button_clear_meta));

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the qualifiers give a 720x1280 px
        // screen (360x640dp at 2 px per dp). A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the test JVM's working directory, and
        // FileOutputStream throws if the target folder does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file is the only check made on the screenshot; its pixels are not compared.
        assertTrue(png.length() > 0);
    }
}
