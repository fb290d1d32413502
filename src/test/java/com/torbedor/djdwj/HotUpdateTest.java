/*
 * Serves a zip with its MD5 appended from a local HTTP server and drives the game's
 * startDownloadZip native call, reading progress from the doDownLoadStateCallback messages sent to
 * the game. A good package goes through step 3 repeatedly with curSize and totalSize, then step 7,
 * then one step 8 per unpacked entry, then step 9. Until restartEgretNative rebuilds the engine on
 * the unpacked index and version, getNativeInfo still reports the running version. Failures end
 * with step -1 and a code: 1 for a bad checksum, 0 for an unreachable host, and 2 for an entry
 * that cannot be unpacked. The served bytes and the download count are fields shared between the
 * handler thread and the tests.
 */
package com.torbedor.djdwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Hot update, with the native info and the engine restart on its result; and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {

    /**
     * Bound to a free loopback port before each test and stopped after it.
     */
    private HttpServer http;
    /**
     * The bytes every request receives, whatever its path. Each test sets them before starting a
     * download.
     */
    private byte[] served;
    /**
     * Counts handled requests. It stays 0 when a zip already on disk is reused.
     */
    private int downloads;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, and 10 is the connection backlog.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    downloads++;
                    // The exact content length is sent, which is why the reported totalSize equals
                    // served.length.
                    exchange.sendResponseHeaders(200, served.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(served);
                    out.close();
                } catch (Exception e) {
                    // Errors are printed rather than thrown, because the handler runs on the
                    // server's own thread.
                    e.printStackTrace();
                }
            }
        });
        http.start();
    }

    @After
    public void stop() {
        http.stop(0);
    }

    static byte[] zip() throws Exception {
        // The default package has three entries: version.json pointing at index2.html with version
        // 1.1, plus two game files. This matches the totalCount of 3 checked later.
        return zip("UTF-8", new String[][] { { "version.json", "{\"index\":\"index2.html\",\"version\":\"1.1\"}" },
                { "game/main.js", "console.log(1)" }, { "game/index2.html", "<html></html>" } });
    }

    /** Entries named in that charset, each with the same fixed time, so the bytes are the same on every run. */
    static byte[] zip(String charset, String[][] files) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Only entry names use the given charset, and contents are always UTF-8. The error test
        // uses GBK names to make unpacking fail.
        ZipOutputStream zip = new ZipOutputStream(bytes, Charset.forName(charset));
        for (String[] f : files) {
            ZipEntry entry = new ZipEntry(f[0]);
            entry.setTime(1577836800000L);
            zip.putNextEntry(entry);
            zip.write(f[1].getBytes("UTF-8"));
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** The content with its 16-byte MD5 appended. */
    static byte[] withMd5(byte[] content) throws Exception {
        // For 500 bytes of content the result is 516 bytes, with the digest at indexes 500 to 515.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(content);
        byte[] all = Arrays.copyOf(content, content.length + 16);
        System.arraycopy(md5, 0, all, content.length, 16);
        return all;
    }

    private String url() {
        // The handler ignores the path, but the name up.zip matches the file that
        // validZipAlreadyThereIsReused places in the zip folder beforehand.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/up.zip";
    }

    /**
     * Keeps only the download-state messages, in order, parsed from the text after their prefix.
     */
    private static List<JSONObject> steps() throws Exception {
        List<JSONObject> steps = new ArrayList<JSONObject>();
        for (String m : Play.toGame("callJS")) {
            if (m.startsWith("doDownLoadStateCallback|")) {
                steps.add(new JSONObject(m.substring("doDownLoadStateCallback|".length())));
            }
        }
        return steps;
    }

    private static JSONObject download(String url) throws Exception {
        // Starts the download through the same bridge the game uses, then polls until the last
        // message sent to the game reports step 9 or step -1.
        Play.engine().jsCall("callNative", "{\"type\":\"startDownloadZip\",\"downUrl\":\"" + url + "\"}");
        // A one-element array lets the anonymous Callable hand back the message it last read.
        final String[] last = new String[1];
        Play.waitFor("the download's last step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> all = Play.toGame("callJS");
                // An empty list gives an empty string, so the check stays false and polling
                // continues.
                last[0] = all.isEmpty() ? "" : all.get(all.size() - 1);
                return last[0].contains("\"step\":9") || last[0].contains("\"step\":-1");
            }
        });
        return new JSONObject(last[0].substring("doDownLoadStateCallback|".length()));
    }

    @Test
    public void downloadsUnpacksAndRestartsOnNewVersion() throws Exception {
        // The served bytes are set before the activity starts, so they are in place before any
        // request.
        served = withMd5(zip());
        Play.start();
        EgretNativeAndroid first = Play.engine();

        assertEquals(9, download(url()).getInt("step"));
        List<JSONObject> steps = steps();
        JSONObject firstStep = steps.get(0);
        assertEquals(3, firstStep.getInt("step"));
        assertEquals(served.length, steps.get(steps.indexOf(firstStep)).getInt("totalSize"));
        // Skips the run of step-3 progress messages, leaving i on the first message after them.
        int i = 0;
        while (steps.get(i).getInt("step") == 3) {
            i++;
        }
        // The last progress message reports the whole file received.
        assertEquals(served.length, steps.get(i - 1).getInt("curSize"));
        assertEquals(7, steps.get(i).getInt("step"));
        // One step 8 per entry, counted 1 to 3 out of 3.
        for (int n = 1; n <= 3; n++) {
            assertEquals(8, steps.get(i + n).getInt("step"));
            assertEquals(n, steps.get(i + n).getInt("curCount"));
            assertEquals(3, steps.get(i + n).getInt("totalCount"));
        }
        assertEquals(9, steps.get(i + 4).getInt("step"));
        assertTrue(new File(FileUtils.getPreloadUrlPath() + "game/main.js").isFile());
        assertTrue(new File(FileUtils.getPreloadUrlPath() + "version.json").isFile());
        // The temporary folder is left empty once the files have been moved into place.
        assertEquals(0, FileUtils.getAllFileWithInPath(FileUtils.getTmpPath()).size());

        // native info before the restart: the running version
        Play.engine().jsCall("callNative", "{\"type\":\"getNativeInfo\"}");
        JSONObject info = new JSONObject(Play.waitToGame("callJS", "setNativeInfo|").substring("setNativeInfo|".length()));
        // Before the restart the game is still on resource version 1.0 and index.html.
        assertEquals("0.2.0 1.0 http://203.0.113.10:31006/index.html",
                info.getString("nativeVersion") + " " + info.getString("resVersion") + " " + info.getString("gameUrl"));

        // engine restart: the engine is rebuilt on the new local version
        Play.engine().jsCall("callAppDelegateNative", "{\"type\":\"restartEgretNative\"}");
        // The restart builds a new engine instance and marks the old one exited. The new game URL
        // ends in the index named by the unpacked version.json.
        assertNotSame(first, Play.engine());
        assertTrue(first.exited);
        assertEquals("http://203.0.113.10:31006/index2.html", Play.engine().gameUrl);
        Play.engine().jsCall("callNative", "{\"type\":\"getNativeInfo\"}");
        assertTrue(Play.waitToGame("callJS", "setNativeInfo|").contains("\"resVersion\":\"1.1\""));
    }

    @Test
    public void errorsAreReportedWithTheirCodes() throws Exception {
        Play.start();
        byte[] zip = zip();
        served = withMd5(zip);
        // Incrementing the last digest byte makes the checksum mismatch the content, reported as
        // code 1.
        served[served.length - 1]++;
        assertEquals(1, download(url()).getInt("code"));

        // Clears earlier messages so that download polls only the messages from this run.
        Play.engine().toGame.clear();
        // Nothing listens on port 1 of the loopback address, so the connection fails, reported as
        // code 0.
        assertEquals(0, download("http://127.0.0.1:1/up.zip").getInt("code"));

        Play.engine().toGame.clear();
        served = withMd5(zip("GBK", new String[][] { { "游戏.js", "console.log(1)" } }));
        // An entry named in GBK fails to unpack and is reported as code 2.
        assertEquals(2, download(url()).getInt("code"));

        // an entry that cannot be written: its folder's name is taken by a file
        Play.engine().toGame.clear();
        // The file "game" comes first, so "game/main.js" then needs a folder where a file already
        // stands.
        served = withMd5(zip("UTF-8", new String[][] { { "game", "x" }, { "game/main.js", "console.log(1)" } }));
        assertEquals(2, download(url()).getInt("code"));
    }

    @Test
    public void validZipAlreadyThereIsReused() throws Exception {
        Play.start();
        // Places a complete zip with a correct checksum under the file name the URL ends with.
        FileOutputStream out = new FileOutputStream(FileUtils.getZipPath() + "up.zip");
        out.write(withMd5(zip()));
        out.close();
        assertEquals(9, download(url()).getInt("step"));
        // The existing file is used as is, and no HTTP request is made.
        assertEquals(0, downloads);
        assertTrue(new File(FileUtils.getPreloadUrlPath() + "game/index2.html").isFile());
    }

    @Test
    public void versionFileIsMovedLast() throws Exception {
        Play.start();
        // version.json is created first, so its last place in the listing comes from the listing's
        // ordering and not from creation order.
        for (String name : new String[] { "version.json", "a/b.js", "c.js" }) {
            File f = new File(FileUtils.getTmpPath() + name);
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        assertEquals("version.json", FileUtils.getAllFileWithInPath(FileUtils.getTmpPath()).peekLast().getName());
    }
}
