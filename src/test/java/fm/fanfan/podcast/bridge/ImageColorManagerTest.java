/*
 * Builds an 8 by 6 PNG in memory with every pixel 0x336699, serves it from a local HTTP server and
 * asks the image colour module for the main colour of that URL; the answer must split that one
 * colour into r 0x33, g 0x66 and b 0x99.
 */
package fm.fanfan.podcast.bridge;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.WritableNativeMap;
import com.sun.net.httpserver.HttpServer;

import fm.fanfan.podcast.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageColorManagerTest {

    /** the main colour of a one-colour PNG comes back as r, g, b. */
    @Test
    public void mainColorOfServedImage() throws Exception {
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 6; y++) {
                image.setRGB(x, y, 0x336699);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        HttpServer server = TestApp.startServer();
        TestApp.serve(server, "/cover.png", "image/png", png.toByteArray());
        try {
            TestApp.launch();
            TestApp.Recorder recorder = new TestApp.Recorder();
            TestApp.module(ImageColorManager.class).imageMainColorWithUrl(TestApp.url(server, "/cover.png"), recorder);
            // The answer comes through the callback after a fetch, so the test idles the main
            // looper until it arrives, for up to 10 s.
            TestApp.waitUntil(() -> recorder.last() != null, 10000);
            WritableNativeMap color = (WritableNativeMap) recorder.last()[0];
            assertEquals(0x33, color.getInt("r"));
            assertEquals(0x66, color.getInt("g"));
            assertEquals(0x99, color.getInt("b"));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop(0);
        }
    }
}
