/*
 * Tests the in-app photo picker and the byte batch class. putImages inserts rows into
 * Robolectric's MediaStore, writes each row's DATA path and remembers those paths in images, so a
 * test can check what the picker returns. openPicker starts the picker for a result from the
 * current top activity with one limit for photos and videos, and pick taps the parent of a row's
 * picture view. The tests check a picked file reaching the passport screen, the selection limit,
 * refused permissions, and which BytesIM shapes BytesIMs keeps.
 */
package com.veldador.sxyx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.veldador.sxyx.Activity.ChoosePhotoBottomDialog;
import com.veldador.sxyx.Activity.PictoolsMainAcitivty;
import com.veldador.sxyx.Activity.huzhaoActivity;
import com.veldador.sxyx.Untils.BytesIM;
import com.veldador.sxyx.Untils.BytesIMs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import host.AppHost;

/** The photo picker (PictoolsMainAcitivty) and image batches (BytesIMs). */
public class PickerTest extends AppTestBase {

    /**
     * Paths of the inserted pictures, in insert order and one per putImages argument; JUnit makes
     * a new instance for each test, so it starts empty.
     */
    private final List<String> images = new ArrayList<>();

    @Before
    public void noUpdate() {
        server.setUpdate("1", "0");
    }

    /** Puts pictures with these bytes on the device: rows inserted into the host's MediaStore, files where they say. */
    private void putImages(String... contents) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String content : contents) {
            ContentValues values = new ContentValues();
            // The display name uses the current list size, so names stay unique across several
            // calls in one test.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "img" + images.size() + ".jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // insert returns the new row's URI, which is queried back for the file path stored in
            // its DATA column.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                // The cursor starts before the first row, so moveToFirst must come before reading
                // the one inserted row.
                c.moveToFirst();
                images.add(c.getString(0));
            }
            File f = new File(images.get(images.size() - 1));
            // The directory from the DATA path may not exist yet, so it is created before the file
            // is written.
            f.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(f)) {
                // The file holds the given text in UTF-8 rather than real JPEG data.
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private PictoolsMainAcitivty openPicker(int max) {
        // The same limit is passed for photos and videos, and the picker's own request code is
        // used so its result returns to the caller.
        host.top().startActivityForResult(new Intent(host.top(), PictoolsMainAcitivty.class)
                .putExtra("CAMERA_SELECTSUMMAX", max).putExtra("VIDEO_SELECTSUMMAX", max), PictoolsMainAcitivty.qingqiu_code);
        return waitFor(PictoolsMainAcitivty.class);
    }

    /** Taps the picture of this row of the image page. */
    private void pick(int row) {
        // Waits until at least row+1 pictures are listed, so get(row) stays inside the list.
        waitUntil("pictures listed", () -> host.views("pic").size() > row);
        ((View) host.views("pic").get(row).getParent()).performClick();
        host.pump(200);
    }

    @Test
    public void pickedPictureReachesHuzhao() throws IOException {
        putImages("passport of M70412358");
        loginAs("13800000001");
        openChiefSessions();
        host.click("submit2");
        huzhaoActivity hz = waitFor(huzhaoActivity.class);

        // The bottom sheet is shown directly with a camera output file in the cache before the
        // rotation and the tap on ll2.
        new ChoosePhotoBottomDialog(hz, new File(hz.getCacheDir(), "cam.jpg"), "").show(hz.getSupportFragmentManager(), "pick");
        host.pump(300);
        host.rotate(); // the sheet is re-created with the screen
        host.click("ll2");
        waitFor(PictoolsMainAcitivty.class);
        assertTrue("photo only: no tabs", host.views("tabLo").isEmpty());
        pick(0);
        // The label shows picked over allowed; 1/1 means this entry opened the picker with a limit
        // of one.
        assertEquals("确定(1/1)", host.text("submit"));
        host.click("submit");
        waitFor(huzhaoActivity.class);
        waitUntil("the picked passport identifies the candidate", () -> "中文名：金敏智".equals(host.text("cn_name")));
    }

    @Test
    public void limitStopsPicking() throws IOException {
        putImages("a", "b", "c");
        loginAs("13800000002");
        PictoolsMainAcitivty picker = openPicker(2);
        assertTrue("images and videos: tabs", !host.views("tabLo").isEmpty());
        // Submitting with nothing picked is refused with a toast and returns no result.
        host.click("submit");
        assertEquals("请先选择", AppHost.lastToast());
        pick(0);
        pick(1);
        // The third tap is over the limit of 2: it is refused with a toast and the count stays at
        // 2/2.
        pick(2);
        assertEquals("最多只能选择2个", AppHost.lastToast());
        assertEquals("确定(2/2)", host.text("submit"));
        host.click("submit");
        // shadowOf(picker) exposes the result code and intent passed to setResult; fanhui_code is
        // the picker's own result code.
        assertEquals(PictoolsMainAcitivty.fanhui_code, shadowOf(picker).getResultCode());
        List<String> picked = shadowOf(picker).getResultIntent().getStringArrayListExtra("PhotoData");
        // The set size shows the two paths are distinct, and containsAll shows both are inserted
        // files.
        assertEquals(2, new HashSet<>(picked).size());
        assertTrue(images.containsAll(picked));
    }

    @Test
    public void deniedPermissionsShowNoPages() throws IOException {
        putImages("a");
        loginAs("13800000003");
        // Denied both at the shadow application and in the host, so the picker's permission
        // request comes back refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.denyPermissions = true;
        openPicker(1);
        waitUntil("refused", () -> "权限不足".equals(AppHost.lastToast()));
        host.pump(500);
        // No picture items and no submit button means the picker built no pages.
        assertTrue(host.views("pic").isEmpty());
        assertTrue(host.views("submit").isEmpty());

        // Camera allowed but storage denied in the same prompt: still no pages.
        PictoolsMainAcitivty picker = (PictoolsMainAcitivty) host.top();
        // The callback is called by hand with camera granted and storage denied, one grant entry
        // per permission in the same order.
        picker.onRequestPermissionsResult(0x12, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        host.pump(500);
        assertTrue(host.views("pic").isEmpty());
    }

    @Test
    public void batchKeepsImagesOfFirstShape() {
        BytesIMs batch = new BytesIMs();
        // The first image sets the shape every later one must match: 2x2, one channel, uint8.
        batch.append(new BytesIM(new byte[]{1, 2, 3, 4}, 2, 2, 1, "uint8"));
        // A different height (3) is dropped.
        batch.append(new BytesIM(new byte[]{9, 9, 9, 9, 9, 9}, 2, 3, 1, "uint8"));
        // A type differing only in letter case is kept, so the type comparison ignores case.
        batch.append(new BytesIM(new byte[]{5, 6, 7, 8}, 2, 2, 1, "UINT8"));
        // A different type name is dropped even with the same size.
        batch.append(new BytesIM(new byte[]{0, 0, 0, 0}, 2, 2, 1, "float"));
        batch.append(new BytesIM(new byte[8], 2, 2, 2, "uint8")); // another channel count
        // Only the first and third images remain, their bytes joined in append order.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, batch.getBytes());
        // extend adds after what is there, by the same rule
        batch.extend(Arrays.asList(new BytesIM(new byte[]{3, 3, 3, 3}, 2, 2, 1, "uint8"), new BytesIM(new byte[12], 2, 2, 3, "uint8")));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 3, 3, 3, 3}, batch.getBytes());
        // The batch size counts kept images: two from append and one from extend, with the
        // 3-channel image dropped.
        assertEquals(3, batch.getBatch_size());
    }
}
