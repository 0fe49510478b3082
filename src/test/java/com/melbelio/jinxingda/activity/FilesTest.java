/*
 * Tests the file browser against the application's media folder, which setUp empties and refills
 * before each test. The refill is two JPEG photos, one video with its .thm thumbnail, and a text
 * file, five files in all. Each test opens the photo or video grid through the selection screen.
 * It then reads the listing from GridViewHolder's static list, which the browse screen fills and
 * the tests read and mutate directly. Long press, item tap and dialog confirmation are driven by
 * hand. Tapped items are checked through the intent they start, and the preview and help screens
 * are built from those intents.
 */
package com.melbelio.jinxingda.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbelio.jinxingda.Drones;
import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.base.MyApplication;
import com.melbelio.jinxingda.bean.GridViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTest {
    /**
     * The two photo names differ only in their timestamp part, so the later name is the newer
     * photo and is listed first.
     */
    private static final String OLD = "JPG_20260101_100000.jpg", NEW = "JPG_20260102_100000.jpg";
    /**
     * MyApplication.mPath must already exist as a directory, since setUp lists it before writing.
     */
    private final File dir = new File(MyApplication.mPath);

    /**
     * Emptying the folder first keeps files from an earlier test out of the listing and out of the
     * file count of five.
     */
    @Before
    public void setUp() throws Exception {
        for (File file : dir.listFiles()) {
            file.delete();
        }
        byte[] jpeg = Drones.frame(Color.GREEN);
        Files.write(new File(dir, OLD).toPath(), jpeg);
        Files.write(new File(dir, NEW).toPath(), jpeg);
        // 100 zero bytes are enough, since the tests only list and delete the video and never play
        // it.
        Files.write(new File(dir, "20260101_100000.mp4").toPath(), new byte[100]);
        // The .thm shares the video's base name, which is how the delete test expects it to be
        // removed along with the video.
        Files.write(new File(dir, "20260101_100000.thm").toPath(), jpeg);
        Files.write(new File(dir, "notes.txt").toPath(), new byte[10]);
    }

    private BrowseActivity browse(String button) {
        BrowseSelActivity sel = Robolectric.buildActivity(BrowseSelActivity.class).setup().get();
        // Any label other than "Video" opens the photo grid.
        sel.findViewById("Video".equals(button) ? R.id.BtnBrowseVideo : R.id.BtnBrowsePhoto).performClick();
        Intent intent = shadowOf(sel).getNextStartedActivity();
        return Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
    }

    private static String[] names() {
        // Reads the shared static list, so names reflect whatever the last enumerate, sort or
        // delete left there.
        String[] names = new String[GridViewHolder.mGridViewHolderList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = GridViewHolder.mGridViewHolderList.get(i).Name;
        }
        return names;
    }

    private static void longPress(GridView grid, int position) {
        // Calls the grid's long-click listener directly with the position as both position and id.
        // The tests expect this to enter select mode with that item selected.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }

    /**
     * Taps a grid item outside select mode; returns the screen it opens.
     */
    private static Intent tap(BrowseActivity browse, int position) {
        GridView grid = browse.findViewById(R.id.GridView);
        // Outside select mode the tap opens a screen. The started intent is returned for the
        // caller to build or inspect.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return shadowOf(browse).getNextStartedActivity();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoGridListsPhotosNewestFirstAndDeletesTheSelected() {
        BrowseActivity browse = browse("Photo");
        TextView title = browse.findViewById(R.id.TvTitle);
        assertEquals("Picture", title.getText().toString());
        // Checks that the title view is wide enough to show the whole word "Picture" in its own
        // paint.
        assertTrue(title.getWidth() >= title.getPaint().measureText("Picture"));
        assertArrayEquals(new String[]{NEW, OLD}, names());
        GridView grid = browse.findViewById(R.id.GridView);
        assertEquals(2, grid.getAdapter().getCount());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.ImgThumb)).getDrawable()).getBitmap();
        int pixel = thumb.getPixel(10, 10);
        // The thumbnail comes from a solid green JPEG. Checking green above 200 and red below 50
        // allows for compression error while still proving the real image was decoded.
        assertTrue(android.graphics.Color.green(pixel) > 200 && android.graphics.Color.red(pixel) < 50);

        // Item 0 is the newer photo, so the delete below must remove NEW and leave OLD in both the
        // folder and the list.
        longPress(grid, 0);
        browse.findViewById(R.id.BtnDelete).performClick();
        confirm();
        assertFalse(new File(dir, NEW).exists());
        assertTrue(new File(dir, OLD).exists());
        assertArrayEquals(new String[]{OLD}, names());
    }

    @Test
    public void namesDifferingOnlyAtTheExtensionSortOnOneKeyAndAMissingFolderListsNothing() {
        BrowseActivity browse = browse("Photo");
        GridViewHolder.mGridViewHolderList.clear();
        for (String name : new String[]{"a.jpg", "a-1.jpg"}) {
            GridViewHolder holder = new GridViewHolder();
            holder.Name = name;
            GridViewHolder.mGridViewHolderList.add(holder);
        }
        browse.Sort();
        // '-' (0x2D) sorts before '.' (0x2E). Sorting on the whole name, extension included,
        // therefore puts "a-1.jpg" ahead of "a.jpg".
        assertArrayEquals(new String[]{"a-1.jpg", "a.jpg"}, names());

        // A folder that does not exist is expected to leave the list empty rather than throw.
        browse.EnumerateFiles(new File(dir, "missing"));
        assertEquals(0, names().length);
    }

    @Test
    public void previewDecodesALargePhotoAtAboutTheScreenSize() throws Exception {
        BufferedImage image = new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB);
        // This name sorts ahead of the other two photos, so the tap at position 0 opens it.
        ImageIO.write(image, "jpg", new File(dir, "JPG_20260103_100000.jpg"));
        Intent intent = tap(browse("Photo"), 0);
        ViewPager pager = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get().findViewById(R.id.pager);
        Bitmap page = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
        // A width below 2000 shows the preview decoded the 2000x1500 photo downscaled. The lower
        // bound of 320 keeps it from being shrunk to a thumbnail.
        assertTrue(page.getWidth() < 2000 && page.getWidth() >= 320);
    }

    @Test
    public void deleteWithNothingSelectedKeepsEveryFile() {
        BrowseActivity browse = browse("Photo");
        GridView grid = browse.findViewById(R.id.GridView);
        longPress(grid, 0);
        // In select mode, tapping the long-pressed item deselects it, leaving nothing selected.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        browse.findViewById(R.id.BtnDelete).performClick();
        assertEquals("Please select item", ShadowToast.getTextOfLatestToast());
        // All five files from setUp are still present.
        assertEquals(5, dir.listFiles().length);
    }

    @Test
    public void videoGridSelectAllDeletesVideosWithTheirThumbnails() {
        BrowseActivity browse = browse("Video");
        // Only the .mp4 is listed; the .thm and .txt files are left out of the video grid.
        assertArrayEquals(new String[]{"20260101_100000.mp4"}, names());
        GridView grid = browse.findViewById(R.id.GridView);
        longPress(grid, 0);
        Button selectAll = browse.findViewById(R.id.btn_select_all);
        // The first press selects every item and relabels the button to the inverse text. The
        // second press clears the selection. The third press selects all again before the delete.
        selectAll.performClick();
        assertEquals(browse.getString(R.string.inverse), selectAll.getText().toString());
        selectAll.performClick();
        assertFalse(GridViewHolder.mGridViewHolderList.get(0).IsSel);
        selectAll.performClick();
        browse.findViewById(R.id.BtnDelete).performClick();
        confirm();
        assertFalse(new File(dir, "20260101_100000.mp4").exists());
        assertFalse(new File(dir, "20260101_100000.thm").exists());
        assertTrue(new File(dir, "notes.txt").exists());
    }

    @Test
    public void tappedPhotoOpensThePreviewWhoseLabelFollowsThePager() {
        // Position 1 is the older photo, the second of two, so the label reads 2/2.
        Intent intent = tap(browse("Photo"), 1);
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        TextView label = preview.findViewById(R.id.tv_photo_size);
        assertEquals("2/2", label.getText().toString());
        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(0);
        // Moving the pager to page 0 must update the label to match, with no further call.
        assertEquals("1/2", label.getText().toString());
    }

    @Test
    public void tappedVideoOpensThePlayerWithItsFileUrl() {
        Intent intent = tap(browse("Video"), 0);
        assertEquals(StreamActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file://" + new File(dir, "20260101_100000.mp4").getAbsolutePath(), intent.getStringExtra("url"));
    }

    @Test
    public void helpShowsTwoPagesForJieLiAndOneForTheOthers() {
        // The device type comes from the extra named mDeviceType. JIELI is expected to get two
        // help pages and G58 one.
        Intent intent = new Intent().putExtra("mDeviceType", MyApplication.DEV_TYP_JIELI);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals(2, ((ViewPager) help.findViewById(R.id.view_pager)).getAdapter().getCount());
        intent = new Intent().putExtra("mDeviceType", MyApplication.DEV_TYP_G58);
        help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) help.findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
