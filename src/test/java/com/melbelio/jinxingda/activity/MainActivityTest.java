/*
 * Robolectric checks of the start screen. Each button must start its screen, and some must also
 * set MyApplication.mDeviceType. With external storage unmounted, init must still give mPath an
 * existing folder.
 */
package com.melbelio.jinxingda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsOpenTheirScreensAndHelpGetsTheDeviceType() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btn_files).performClick();
        // next() pops the oldest started intent Robolectric recorded, so each check sees only the
        // click just made.
        assertEquals(BrowseSelActivity.class.getName(), next(main).getComponent().getClassName());

        main.findViewById(R.id.btn_g58).performClick();
        assertEquals(G58Activity.class.getName(), next(main).getComponent().getClassName());
        assertEquals(MyApplication.DEV_TYP_G58, MyApplication.mDeviceType);

        main.findViewById(R.id.btn_osd).performClick();
        assertEquals(OsdActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.btn_help).performClick();
        Intent help = next(main);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The help intent carries the OSD device type, which the click just before set.
        assertEquals(MyApplication.DEV_TYP_WIFI_LINUX_OSD, help.getIntExtra("mDeviceType", -1));

        main.findViewById(R.id.btn_jieli).performClick();
        assertEquals(JieLiActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals(MyApplication.DEV_TYP_JIELI, MyApplication.mDeviceType);
    }

    @Test
    public void withoutExternalStorageFilesGoToTheAppsOwnFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Clearing mPath makes init work the folder out again under the unmounted state.
        MyApplication.mPath = null;
        MyApplication.init();
        assertTrue(new File(MyApplication.mPath).isDirectory());
    }

    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }
}
