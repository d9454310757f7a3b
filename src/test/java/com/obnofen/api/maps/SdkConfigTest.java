/*
 * Runs the public Map.getSDKVersion and Map.initConfig against the assets the library ships. It
 * then checks the files under the app's files dir in obnofen: the version text, ver.dat and the
 * asset folders. initConfig must copy again only when the ver.dat on disk differs from the shipped
 * one, and a copy stopped part way must be redone on the next call. A last test writes plain and
 * gzip data to external storage through Tools.
 */
package com.obnofen.api.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.obnofen.internal.driver.base.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

/** Job 28: the SDK version and the asset set-up, read from what the library ships. */
@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {

    /** ver.dat as the library writes it; a different one makes initConfig copy again. */
    private static final byte[] VERSION = { 2, 0, 1, 7, 0, 3, 2, 3, 0 };

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final File root = new File(activity.getFilesDir(), "obnofen");

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void sdkVersionAndConfigComeFromTheShippedAssets() throws IOException {
        assertEquals("1.0.0", Map.getSDKVersion(activity));
        // Reading the version must not create the folder; only initConfig writes it.
        assertFalse(root.exists());
        Map.initConfig(activity);
        assertEquals("1.0.0", read(new File(root, "config/SdkVersion.txt")));
        assertArrayEquals(VERSION, Files.readAllBytes(new File(root, "ver.dat").toPath()));
        for (String dir : new String[] { "config/sql", "font", "hmi", "md/res", "md/landmark", "md/theme0",
                "md/theme3" }) {
            assertTrue(dir, new File(root, dir).isDirectory());
        }
    }

    @Test
    public void initConfigCopiesAgainOnlyWhenVerDatDiffers() throws IOException {
        Map.initConfig(activity);
        File copied = new File(root, "config/SdkVersion.txt");
        Files.write(copied.toPath(), "edited".getBytes(StandardCharsets.UTF_8));
        // ver.dat still matches, so the second call skips the copy and the edit survives.
        Map.initConfig(activity);
        assertEquals("edited", read(copied));

        // A one-byte ver.dat differs from VERSION, so the next call copies everything again,
        // overwrites the edit and writes VERSION back.
        Files.write(new File(root, "ver.dat").toPath(), new byte[] { 1 });
        Map.initConfig(activity);
        assertEquals("1.0.0", read(copied));
        assertArrayEquals(VERSION, Files.readAllBytes(new File(root, "ver.dat").toPath()));
    }

    @Test
    public void aCopyCutShortIsDoneAgainByTheNextInitConfig() throws IOException {
        File config = new File(root, "config");
        assertTrue(root.mkdirs());
        // a file where the config folder goes stops the copy at its first asset
        assertTrue(config.createNewFile());
        // This call must return without throwing and must not count as done, so the next call,
        // made after the blocking file is removed, copies config in full.
        Map.initConfig(activity);
        assertTrue(config.delete());
        Map.initConfig(activity);
        assertEquals("1.0.0", read(new File(config, "SdkVersion.txt")));
    }

    @Test
    public void writeFileAndUngzipFileWriteUnderTheCardRoot() throws IOException {
        // External storage is reported as mounted so that Tools can write under
        // getExternalStorageDirectory(); the file names are taken relative to that folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        Tools.writeFile("plain".getBytes(StandardCharsets.UTF_8), "written.txt");
        assertEquals("plain", read(new File(card, "written.txt")));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write("unzipped".getBytes(StandardCharsets.UTF_8));
        }
        // ungzipFile inflates the gzip bytes before writing, so the file holds the original text.
        Tools.ungzipFile(zipped.toByteArray(), "unzipped.txt");
        assertEquals("unzipped", read(new File(card, "unzipped.txt")));
    }
}
