/*
 * Runs FileEncryptionHelper's pending-file cycle in the app's fanDLoad folder: with no input file
 * nothing is written, with one under its fixed name en_out is written with bytes that differ, and
 * decryptPending restores them into origin_file; a missing file makes checkHeader and encryptFile
 * return false.
 */
package fm.fanfan.podcast.module.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fm.fanfan.podcast.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileEncryptionHelperTest {

    @Test
    public void pendingFileIsEncryptedAndRestored() throws Exception {
        File dir = new File(MainApplication.getAppContext().getExternalFilesDir(null), "fanDLoad");
        FileEncryptionHelper helper = new FileEncryptionHelper();
        helper.encryptPending(null);
        assertFalse(new File(dir, "en_out").exists());

        // The sample mixes a NUL, a 0xff byte and CR/LF, so any text-mode or sign-extension damage
        // would break the round trip.
        byte[] original = {'a', '\n', 0, (byte) 0xff, 'z', '\r', '\n'};
        File input = new File(dir, "NTBiaZDhjMjFiaZmFmYTZlNGU5NjJmNmE5NDhiaMWVmOTI");
        Files.write(input.toPath(), original);
        helper.encryptPending(null);
        byte[] encrypted = Files.readAllBytes(new File(dir, "en_out").toPath());
        assertFalse(Arrays.equals(original, encrypted));
        helper.decryptPending();
        assertArrayEquals(original, Files.readAllBytes(new File(dir, "origin_file").toPath()));

        assertTrue(helper.checkHeader(input.getPath(), null));
        assertFalse(helper.checkHeader(new File(dir, "none").getPath(), null));
        assertFalse(helper.encryptFile(new File(dir, "none").getPath(), new File(dir, "x").getPath()));
    }
}
