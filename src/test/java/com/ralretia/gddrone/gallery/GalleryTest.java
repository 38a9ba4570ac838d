/*
 * Robolectric tests of the help pager, the capture settings, and the gallery reached from the
 * resources screen. The photo pager and video player opened from the gallery are tested too.
 * Before each test, a new temporary volume becomes the only storage volume, with GDDrone/Image and
 * GDDrone/Video inside it. Media files are written there with chosen modification times, so list
 * order can be predicted. Each gallery is opened by clicking on ResourceActivity and building
 * GalleryActivity from the intent it started. Loading is awaited with idleUntil, which runs the
 * main looper until a condition holds or time runs out.
 */
package com.ralretia.gddrone.gallery;

import static com.ralretia.gddrone.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralretia.gddrone.R;
import com.ralretia.gddrone.SetCameraActivity;
import com.ralretia.gddrone.TachApplication;
import com.ralretia.gddrone.TestSupport;
import com.ralretia.gddrone.activity.HelpActivity;
import com.ralretia.gddrone.activity.ResourceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/** Help, capture settings, resources, gallery, photo pager and video player, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Image and video folders on the current test volume; setUp replaces them before each test.
     */
    private File images, videos;

    /**
     * TestSupport.storage resets the volume list, so stale volumes from earlier tests are never
     * scanned.
     */
    @Before
    public void setUp() throws Exception {
        File volume = TestSupport.storage();
        images = new File(volume, "GDDrone/Image");
        videos = new File(volume, "GDDrone/Video");
        images.mkdirs();
        videos.mkdirs();
    }

    /**
     * Creates an empty file and sets its modification time, which is what gallery order is judged
     * by. If the file already exists, createNewFile leaves it as it is.
     */
    private File media(File dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        f.createNewFile();
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void helpPagesGoNextAndPreviousAndBackLeaves() {
        // The help pager has pages 0 to 3. Next from the last page stays on 3, and Previous then
        // goes to 2.
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        ViewPager pager = (ViewPager) help.findViewById(R.id.myViewPager);
        for (int page = 1; page < 4; page++) {
            help.jumpToNext(null);
            assertEquals(page, pager.getCurrentItem());
        }
        help.jumpToNext(null);
        assertEquals(3, pager.getCurrentItem());
        help.jumpToBefore(null);
        assertEquals(2, pager.getCurrentItem());
        help.backAction(null);
        assertTrue(help.isFinishing());
    }

    @Test
    public void captureSettingsSwitchSingleMultiAndDelay() {
        SetCameraActivity set = Robolectric.setupActivity(SetCameraActivity.class);
        TachApplication app = TachApplication.getInstance();
        // Multi and single photo are exclusive choices, and delay is set on its own.
        set.findViewById(R.id.muti_photograph).performClick();
        assertTrue(app.isMutilPhoto());
        set.findViewById(R.id.single_photograph).performClick();
        assertFalse(app.isMutilPhoto());
        set.findViewById(R.id.delay).performClick();
        assertTrue(app.isDelay());
        set.findViewById(R.id.iv_back_Main).performClick();
        assertTrue(set.isFinishing());
    }

    /**
     * pictures picks the pictures button, otherwise the videos button. The started intent is
     * reused, so whatever it carries decides which kind the gallery lists.
     */
    private ActivityController<GalleryActivity> openGallery(boolean pictures) {
        ResourceActivity res = Robolectric.setupActivity(ResourceActivity.class);
        res.findViewById(pictures ? R.id.rd_pictures : R.id.rd_videos).performClick();
        Intent intent = shadowOf(res).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup();
    }

    @Test
    public void galleryListsOneKindNewestFirstDeletesAndShares() throws Exception {
        // This gallery opens before any file exists, so it must show the empty notice.
        GalleryActivity empty = openGallery(true).get();
        TextView nothing = (TextView) empty.findViewById(R.id.nothing_tv);
        assertTrue(idleUntil(() -> nothing.getVisibility() == View.VISIBLE, 5000));

        // The modification times order the pictures b (3,000,000), c (2,000,000), a (1,000,000).
        // The video is newer than all of them but must not appear among pictures, so the count is
        // 3, with b first and a last.
        File a = media(images, "a.jpg", 1000000), b = media(images, "b.jpg", 3000000), c = media(images, "c.jpg", 2000000);
        media(videos, "v.mp4", 4000000);
        ActivityController<GalleryActivity> screen = openGallery(true);
        GalleryActivity gallery = screen.get();
        GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 3, 5000));
        GalleryInfo first = (GalleryInfo) grid.getAdapter().getItem(0);
        assertEquals(b.getPath(), first.getPath());
        assertEquals(a.getPath(), ((GalleryInfo) grid.getAdapter().getItem(2)).getPath());

        // A long click enters selection mode and shows the trash bar. A click then selects b, and
        // export starts a chooser whose inner intent carries a content URI from the app's
        // FileProvider authority.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.trash_layout).getVisibility());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        gallery.findViewById(R.id.export_layout).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.ralretia.gddrone.gd75.fileProvider", uri.getAuthority());

        // This time positions 0 (b) and 2 (a) are selected. Trash deletes both files from disk and
        // leaves only c in the list.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        gallery.findViewById(R.id.trash_layout).performClick();
        assertFalse(b.exists());
        assertFalse(a.exists());
        assertTrue(c.exists());
        assertEquals(1, grid.getAdapter().getCount());

        // c is removed outside the app. Pause then resume must rescan, emptying the list and
        // showing the notice again.
        c.delete();
        screen.pause().resume();
        assertTrue("removed elsewhere", idleUntil(() -> grid.getAdapter().getCount() == 0
                && gallery.findViewById(R.id.nothing_tv).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void photoOpensThePagerWhoseIndicatorFollowsAndATapCloses() throws Exception {
        // Three real 64x48 JPEGs are written so thumbnails can decode. p2 has the latest time, so
        // it comes first.
        for (int i = 0; i < 3; i++) {
            android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(media(images, "p" + i + ".jpg", 1000000 * (i + 1)))) {
                bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        GalleryActivity gallery = openGallery(true).get();
        GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        // The test waits for laid-out children as well as the adapter count, so getChildAt(0)
        // exists.
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3, 5000));
        android.widget.ImageView cell = (android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.title_img);
        // A cell first shows the gallery_load_wait placeholder. A drawable with a different
        // constant state means the thumbnail has loaded.
        android.graphics.drawable.Drawable wait = gallery.getResources().getDrawable(R.drawable.gallery_load_wait);
        assertTrue(idleUntil(() -> cell.getDrawable() != null
                && cell.getDrawable().getConstantState() != wait.getConstantState(), 5000));
        // Opening position 1 of 3 shows the 1-based indicator "2/3", and moving to item 2 shows
        // "3/3".
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        TextView indicator = (TextView) pager.findViewById(R.id.indicator);
        assertEquals("2/3", indicator.getText().toString());
        ViewPager vp = (ViewPager) pager.findViewById(R.id.hacky_view_pager);
        vp.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());

        android.widget.ImageView photo = (android.widget.ImageView) ((android.view.ViewGroup) vp.getChildAt(0)).findViewById(R.id.title_img);
        assertTrue(idleUntil(() -> photo.getDrawable() != null, 5000));
        // The drawable's bounds are mapped through the image matrix to where they appear. Their
        // centre must lie within 1 pixel of the view's vertical middle.
        android.graphics.RectF shown = new android.graphics.RectF(photo.getDrawable().getBounds());
        photo.getImageMatrix().mapRect(shown);
        assertEquals("the photo is centred in its page", photo.getHeight() / 2f, shown.centerY(), 1);
        // The pinch must raise the horizontal scale above both the earlier scale and 1.
        float before = scale(photo);
        pinchOut(photo);
        assertTrue(scale(photo) > Math.max(1, before));
        // A single 50 ms tap at the centre. Idling 500 ms lets delayed tap handling run before the
        // pager is checked for finishing.
        long t = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(pager.isFinishing());
    }

    /**
     * Reads MSCALE_X, the horizontal scale of the image matrix.
     */
    private static float scale(android.widget.ImageView photo) {
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        return values[android.graphics.Matrix.MSCALE_X];
    }

    /** Two fingers put down near the middle and moved apart, then lifted. */
    private static void pinchOut(View v) {
        // Seven events, 20 ms apart. Their spread from the centre is 60, 60, 80, 100, 120, 120,
        // 120, from min(i,4) stepping 20 after i=1, so the fingers move apart.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // This puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP
        // refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        for (int i = 0; i < actions.length; i++) {
            int spread = 60 + 20 * Math.max(0, Math.min(i, 4) - 1);
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = cx - spread;
            at[0].y = cy - spread;
            at[1].x = cx + spread;
            at[1].y = cy + spread;
            // The first event (DOWN) and the last (UP) carry one finger, and every event between
            // them carries two.
            int count = i == 0 || i == actions.length - 1 ? 1 : 2;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void videoPlaysPausesSkipsSeeksSharesAndDeletes() throws Exception {
        // The clip is an empty file. The retriever shadow is given a 50,000 ms duration for a data
        // source built from its path, so the app can read a length.
        File v = media(videos, "clip.mp4", 1000000);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(v.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "50000");
        GalleryActivity gallery = openGallery(false).get();
        GridView grid = (GridView) gallery.findViewById(R.id.gridview);
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 1, 5000));
        // Counts this process's open file descriptors under /proc/self/fd. Fifty getView calls
        // must add fewer than 10, so duration reads can't each leave a file open.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            grid.getAdapter().getView(0, null, grid);
        }
        assertTrue("reading a video's duration leaves no file open", new File("/proc/self/fd").list().length < open + 10);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        PlayMp4Activity player = Robolectric.buildActivity(PlayMp4Activity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        VideoView vv = (VideoView) player.findViewById(R.id.vv_mp4);
        // The title is the file name without its extension.
        assertEquals("clip", ((TextView) player.findViewById(R.id.video_mp4name)).getText().toString());

        // The positions expected after each control are 10,000 after the reterat button and 0
        // after the fast button.
        player.findViewById(R.id.video_all_layout).performClick();
        assertTrue(vv.isPlaying());
        player.findViewById(R.id.video_suspend_iv).performClick();
        assertFalse(vv.isPlaying());
        player.findViewById(R.id.video_reterat_layout).performClick();
        assertEquals(10000, vv.getCurrentPosition());
        player.findViewById(R.id.video_fast_layout).performClick();
        assertEquals(0, vv.getCurrentPosition());
        player.findViewById(R.id.video_suspend_iv).performClick();
        Thread.sleep(300);
        // The bar's max is set to the 50,000 ms duration. setProgress doesn't call
        // onStopTrackingTouch, so the test calls it directly. The video must then be at 30,000 and
        // playing.
        SeekBar bar = (SeekBar) player.findViewById(R.id.video_seekbar);
        bar.setMax(50000);
        bar.setProgress(30000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(30000, vv.getCurrentPosition());
        assertTrue(vv.isPlaying());

        player.findViewById(R.id.video_export_layout).performClick();
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        player.findViewById(R.id.video_trash_layout).performClick();
        assertFalse(v.exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void videoWithoutReadableDurationShowsFailureAndCloses() throws Exception {
        // No metadata is registered for this file, so its duration can't be read. Only create()
        // runs, so the failure toast and finish must already happen during onCreate.
        File v = media(videos, "broken.mp4", 1000000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayMp4Activity.class).putExtra("path", v.getPath());
        PlayMp4Activity player = Robolectric.buildActivity(PlayMp4Activity.class, intent).create().get();
        assertEquals(player.getString(R.string.media_open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
