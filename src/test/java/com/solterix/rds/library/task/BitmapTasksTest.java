/*
 * Runs the bitmap AsyncTasks under Robolectric and checks what they hand to their listeners. run
 * starts a task, blocks on get until its background work ends, then idles the main looper so that
 * what the task posted there runs before the asserts. The shared listener keeps only the last
 * success bitmap, failure message and name, so each assertion reads the most recent run.
 * downloadDecodesCachesAndSaves serves a PNG from a local HttpServer, which stopServer shuts down
 * after each test.
 */
package com.solterix.rds.library.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;

import com.solterix.rds.library.util.MemoryCache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapTasksTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Null unless a download test started it; stopServer checks for that, so other tests skip the
     * shutdown.
     */
    private HttpServer server;
    private Bitmap loaded;
    /**
     * Set by both success and failure, so it names the input of whichever callback ran last.
     */
    private String loadedName;
    private String error;

    private final BitmapLoadedListener listener = new BitmapLoadedListener() {
        @Override
        public void onLoadImageTaskComplete(Bitmap bitmap, String fileNameOrUrl) {
            loaded = bitmap;
            loadedName = fileNameOrUrl;
        }

        @Override
        public void onLoadImageTaskFailure(String message, String fileNameOrUrl) {
            error = message;
            loadedName = fileNameOrUrl;
        }
    };

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static <P, R> void run(AsyncTask<P, Void, R> task, P... params) throws Exception {
        // get waits only for the background work; idling the main looper afterwards lets the
        // result delivery posted there reach the listener.
        task.execute(params).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * ScaleBitmapTask is expected to give exactly the asked 4x2 from an 8x6 source, named
     * "scaledBitmap"; MaskBitmapTask gives the mask's 5x5 size and passes the given name through.
     */
    @Test
    public void scaleAndMaskGiveTheAskedSize() throws Exception {
        Bitmap source = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);

        run(new ScaleBitmapTask(source, 4, 2, listener));
        assertEquals(4, loaded.getWidth());
        assertEquals(2, loaded.getHeight());
        assertEquals("scaledBitmap", loadedName);

        run(new MaskBitmapTask(source, Bitmap.createBitmap(5, 5, Bitmap.Config.ALPHA_8), "cover.png", listener));
        assertEquals(5, loaded.getWidth());
        assertEquals(5, loaded.getHeight());
        assertEquals("cover.png", loadedName);

        // A zero width is expected to fail with an empty message.
        run(new ScaleBitmapTask(source, 0, 2, listener));
        assertEquals("", error);
        // Null source and mask still report the name back; which callback carries it is not
        // asserted.
        run(new MaskBitmapTask(null, null, "none.png", listener));
        assertEquals("none.png", loadedName);
    }

    @Test
    public void saveWritesAJpegAndRecyclesTheBitmap() throws Exception {
        File file = new File(folder.getRoot(), "saved.jpg");
        // Slot 0 gets the success path and slot 1 the failure message.
        String[] saved = new String[2];
        SaveBitmapListener saveListener = new SaveBitmapListener() {
            @Override
            public void onSaveTaskComplete(String filePath) {
                saved[0] = filePath;
            }

            @Override
            public void onSaveImageTaskFailure(String message, String filePath) {
                saved[1] = message;
            }
        };
        Bitmap bitmap = Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888);

        run(new SaveBitmapTask(file.getPath(), saveListener), bitmap);
        assertEquals(file.getPath(), saved[0]);
        assertTrue(bitmap.isRecycled());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds fills only the size into bounds without building a bitmap; a width of
        // 7 shows the file decodes as the saved image.
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(7, bounds.outWidth);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(head));
        }
        // The file must begin with the two bytes that open every JPEG stream, so the saved format
        // is JPEG whatever the file's extension.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head);

        // This overload takes a File whose parent folder does not exist, so the save is expected
        // to fail with the fixed message.
        run(new SaveBitmapTask(new File(folder.getRoot(), "missing/dir.jpg"), saveListener),
                Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        assertEquals("error while savingBitmap", saved[1]);
    }

    /**
     * Serves a 3x2 PNG and expects it decoded at that size, cached under its URL and written to
     * the save path; a path the server lacks gives "HTTP 404".
     */
    @Test
    public void downloadDecodesCachesAndSaves() throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free port, read back through getAddress to build the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", exchange -> {
            // Passing the exact body size sends the response with a fixed Content-Length.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        MemoryCache cache = new MemoryCache();
        File saveFile = new File(folder.getRoot(), "cover.png");

        run(new DownloadBitmapTask(base + "/cover.png", listener, cache, null, saveFile.getPath()));
        assertEquals(base + "/cover.png", loadedName);
        assertEquals(3, loaded.getWidth());
        assertEquals(2, loaded.getHeight());
        // assertSame requires the cached bitmap to be the very instance handed to the listener,
        // not an equal copy.
        assertSame(loaded, cache.get(base + "/cover.png"));
        assertTrue(saveFile.length() > 0);

        // Cleared so that the null check below shows the failed download delivered no bitmap,
        // instead of reading the first one.
        loaded = null;
        run(new DownloadBitmapTask(base + "/missing.png", listener, cache, null, null));
        assertNull(loaded);
        assertEquals("HTTP 404", error);
    }
}
