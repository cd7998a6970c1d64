/*
 * Robolectric tests of the media library. MediaHelper starts the custom camera, a system camera or
 * the picker through a delegate that forwards to a host activity, and its onActivityResult is fed
 * the started activity's result. Other tests build CameraActivity directly, click its views and
 * check the result intent, toasts, saved files, the camera's log and the picture sizes. Background
 * work is awaited by polling while the main looper idles.
 */
package com.zalrevio.library_medio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.SessionType;
import com.zalrevio.library_medio.activity.CameraActivity;
import com.zalrevio.library_medio.bean.TakeConfig;
import com.zalrevio.library_medio.callback.ICordovaDelegate;
import com.zalrevio.library_medio.fragment.TakePhotoFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import me.kareluo.imaging.IMGEditActivity;

@RunWith(RobolectricTestRunner.class)
public class MediaHelperTest {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Records showLoading and hideLoading calls in order, so a test can see the copy start and
     * finish.
     */
    private final List<String> loading = new ArrayList<>();
    /**
     * Forwards each start to the host, where shadowOf(host) can read the intent and the request
     * code.
     */
    private final MediaHelper helper = new MediaHelper(host, new ICordovaDelegate() {
        @Override
        public void startActivityForResultImpl(Intent intent, int requestCode) {
            host.startActivityForResult(intent, requestCode);
        }

        @Override
        public void showLoading() {
            loading.add("show");
        }

        @Override
        public void hideLoading() {
            loading.add("hide");
        }
    });

    /**
     * Polls up to 500 times, 10 ms apart, idling the main looper each time so results posted from
     * background threads run. It returns quietly after about 5 s and leaves the assertions to
     * fail.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CameraActivity camera(String path, boolean edit) {
        // Builds the camera directly with a destination path and an edit flag, skipping
        // MediaHelper.
        Intent intent = new Intent(host, CameraActivity.class).putExtra("extra_dest_path", path).putExtra("extra_is_editc", edit);
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    @Test
    public void customCameraPhotoIsSavedAtTheConfigPath() throws Exception {
        File dest = new File(host.getCacheDir(), "photo.png");
        // Custom camera, photo: the started intent is replayed into a real CameraActivity, and its
        // result is handed back to the helper.
        helper.take(new TakeConfig(Uri.fromFile(dest), true, true));
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        click(camera, R.id.take_btn);
        click(camera, R.id.submit);
        waitFor(camera::isFinishing);

        helper.onActivityResult(started.requestCode, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The helper reports the saved path in a toast, and the file decodes as an image 320
        // pixels wide.
        assertEquals(dest.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(320, BitmapFactory.decodeFile(dest.getPath()).getWidth());
    }

    @Test
    public void editedPhotoPathComesBackFromTheEditor() {
        String dest = new File(host.getCacheDir(), "edited.jpg").getPath();
        CameraActivity camera = camera(dest, true);
        click(camera, R.id.take_btn);
        // With the edit flag on, taking a photo starts the image editor for a result.
        IntentForResult edit = shadowOf(camera).getNextStartedActivityForResult();
        IMGEditActivity editor = Robolectric.buildActivity(IMGEditActivity.class, edit.intent).create().get();
        // The editor is only created, and its result is delivered back to the camera as if it had
        // finished.
        shadowOf(camera).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        assertEquals(dest, shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.PATH));
        // The file at dest holds exactly the editor's srcByte bytes, so the editor's output is
        // what gets stored.
        assertEquals(IMGEditActivity.srcByte.length, new File(dest).length());
    }

    @Test
    public void videoStopsAtTheLimitAndSubmitReturnsItsPath() {
        TestScheduler timer = new TestScheduler();
        // Puts Rx computation timers on virtual time. The handler is reset right after recording
        // starts, and a timer created before then keeps the TestScheduler.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> timer);
        CameraActivity camera = camera(null, false);
        ((ViewGroup) camera.findViewById(R.id.switcher)).getChildAt(1).performClick();
        click(camera, R.id.take_btn);
        RxJavaPlugins.reset();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.video_time).getVisibility());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.face_toggle).getVisibility());
        timer.advanceTimeBy(6, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Six virtual seconds show as 00:06 in mm:ss form.
        assertEquals("00:06", ((TextView) camera.findViewById(R.id.time_text)).getText().toString());

        // Runs the main looper a further 6 s before submitting; the result then names test.mp4 in
        // the app's external video directory.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        click(camera, R.id.submit);
        assertEquals(new File(camera.getExternalFilesDir("video"), "test.mp4").getPath(),
                shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.PATH));
    }

    @Test
    public void photoThatCannotBeWrittenIsNotReported() throws Exception {
        // The parent directory of the destination does not exist, so the photo cannot be written
        // there.
        CameraActivity camera = camera(new File(host.getCacheDir(), "missing/photo.png").getPath(), false);
        click(camera, R.id.take_btn);
        click(camera, R.id.submit);
        View submit = camera.findViewById(R.id.submit);
        // A failed write must leave the activity open with submit enabled again, which the two
        // asserts check.
        waitFor(() -> submit.isEnabled() || camera.isFinishing());
        assertFalse(camera.isFinishing());
        assertTrue(submit.isEnabled());
    }

    @Test
    public void systemCameraWritesToTheConfigUri() {
        // Uri.getPath of this content Uri is /cache/system.jpg, the text the final toast must
        // show.
        Uri uri = Uri.parse("content://com.zalrevio.propertybase.files/cache/system.jpg");
        helper.take(new TakeConfig(uri, false, true));
        IntentForResult photo = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        // The system camera is given the config Uri as EXTRA_OUTPUT to write the photo to.
        assertEquals(uri, photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        helper.take(new TakeConfig(uri, false, false));
        // A system video capture starts with a 10 second duration limit.
        assertEquals(10, shadowOf(host).getNextStartedActivityForResult().intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));

        // RESULT_OK with no data is enough: the reported path comes from the config Uri, not from
        // the result Intent.
        helper.onActivityResult(photo.requestCode, Activity.RESULT_OK, null);
        assertEquals(uri.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumOpensThePickerForSeveralItems() {
        helper.album();
        IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("*/*", picker.intent.getType());
        // The picker is a get-content intent for any type, with multiple selection allowed.
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }

    @Test
    public void pickedContentIsCopiedIntoTheCache() throws Exception {
        helper.album();
        int requestCode = shadowOf(host).getNextStartedActivityForResult().requestCode;
        File picked = new File(host.getFilesDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        Uri uri = Uri.parse("content://com.zalrevio.propertybase.files/picked.jpg");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DATA));
        cursor.setResults(new Object[][]{{picked.getPath()}});
        // A cursor with one DATA row makes a DATA query on that content Uri find the 3-byte file
        // on disk.
        shadowOf(host.getContentResolver()).setCursor(uri, cursor);

        helper.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(uri));
        // Loading shows at once and hides only later, so the copy runs off the calling thread;
        // waitFor then waits for the hide.
        assertEquals("[show]", loading.toString());
        waitFor(() -> loading.size() == 2);
        File copy = new File(host.getCacheDir(), "test.jpg");
        assertEquals(copy.getPath(), ShadowToast.getTextOfLatestToast());
        // The copy lands in the cache as test.jpg with all 3 bytes, and the toast shows its path.
        assertEquals(3, copy.length());
    }

    @Test
    public void switcherRefusesPhotoModeWhileRecording() {
        CameraActivity camera = camera(null, false);
        ViewGroup switcher = camera.findViewById(R.id.switcher);
        CameraView cameraView = camera.findViewById(R.id.camera_view);
        switcher.getChildAt(1).performClick();
        click(camera, R.id.take_btn);
        switcher.getChildAt(0).performClick();
        // Switching to photo while recording is refused with a toast, and the camera stays in
        // video mode.
        assertEquals("正在录制视频", ShadowToast.getTextOfLatestToast());
        assertEquals(SessionType.VIDEO, cameraView.getSessionType());

        // A second shutter tap stops the recording, after which the photo tab is accepted.
        click(camera, R.id.take_btn);
        switcher.getChildAt(0).performClick();
        assertEquals(SessionType.PICTURE, cameraView.getSessionType());
    }

    @Test
    public void flashOptionsAndFacingReachTheCamera() {
        CameraActivity camera = camera(null, false);
        ((CheckBox) camera.findViewById(R.id.flash_toggle)).setChecked(true);
        RadioGroup options = camera.findViewById(R.id.flash_option);
        assertEquals(View.VISIBLE, options.getVisibility());
        click(camera, R.id.flash_auto);
        click(camera, R.id.flash_open);
        click(camera, R.id.flash_close);
        click(camera, R.id.face_toggle);

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CameraView")) {
            logged.add(item.msg);
        }
        // The CameraView log must show each setting in click order: auto, on, off, then front
        // facing.
        assertEquals(Arrays.asList("flash AUTO", "flash ON", "flash OFF", "facing front"), logged);
    }

    private String pictureSize() {
        CameraActivity camera = camera(null, false);
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the JPEG header, filling outWidth and outHeight without allocating pixels.
        bounds.inJustDecodeBounds = true;
        ((CameraView) camera.findViewById(R.id.camera_view)).addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
            }
        });
        click(camera, R.id.take_btn);
        // Relies on the picture arriving during the click's looper idle, since bounds is read
        // right away.
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    @Test
    @Config(qualifiers = "w480dp-h640dp-mdpi")
    public void pictureSizeIsTheScreenSizeOrTheNearest() {
        // At mdpi one dp is one pixel, so a 480x640 dp screen gives a 480x640 picture.
        assertEquals("480x640", pictureSize());
        RuntimeEnvironment.setQualifiers("w320dp-h470dp");
        // A 320x470 dp screen gives 320x240 instead, the nearest size to the screen.
        assertEquals("320x240", pictureSize());
    }

    @Test
    public void savedPhotoIsRotatedByExif() throws Exception {
        File jpeg = new File(host.getCacheDir(), "exif.jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // Marks the 40x20 JPEG as needing a 90 degree turn.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        String dest = new File(host.getCacheDir(), "rotated.png").getPath();
        CameraActivity camera = camera(dest, false);
        // Hands the JPEG bytes straight to TakePhotoFragment, bypassing the shutter.
        camera.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, TakePhotoFragment.newInstance(Files.readAllBytes(jpeg.toPath()), dest)).commitNow();
        click(camera, R.id.submit);
        waitFor(camera::isFinishing);

        Bitmap saved = BitmapFactory.decodeFile(dest);
        // Width and height swap from 40x20 to 20x40, so the saved image was turned by its EXIF
        // orientation.
        assertEquals("20x40", saved.getWidth() + "x" + saved.getHeight());
    }
}
