package com.dorvibex.dorvibex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import storage.FolderDocumentsProvider;

@RunWith(RobolectricTestRunner.class)
public class CInteractionTest {
    private File folder;
    private Uri tree;

    @Before
    public void start() throws IOException {
        Robolectric.buildActivity(MainActivity.class).setup();
        folder = new File(CInteraction.getAppDataPath(), "Comics");
        folder.mkdirs();
        Files.write(new File(folder, "a.txt").toPath(), "first".getBytes());
        Files.write(new File(folder, "b.txt").toPath(), "second".getBytes());
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentsProvider.AUTHORITY;
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        FolderDocumentsProvider.folder = folder.getParentFile();
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
        tree = DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, "Comics");
    }

    @Test
    public void foldersAreListedAndSearchedByPathAndByTree() {
        for (String path : List.of(folder.getPath(), tree.toString())) {
            String[] names = CInteraction.enumerateDirectory(path);
            Arrays.sort(names);
            assertArrayEquals(new String[] {"a.txt", "b.txt"}, names);
            assertEquals("", CInteraction.findFile(path, "c.txt"));
        }
        assertEquals(Uri.fromFile(new File(folder, "b.txt")).toString(), CInteraction.findFile(folder.getPath(), "b.txt"));
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "Comics/b.txt").toString(),
                CInteraction.findFile(tree.toString(), "b.txt"));
    }

    @Test
    public void filesAreReadByUriAndOpenedByPath() throws IOException {
        assertEquals("first", new String(CInteraction.readEntireFile(Uri.fromFile(new File(folder, "a.txt")).toString())));
        assertEquals("second", new String(CInteraction.readEntireFile(CInteraction.findFile(tree.toString(), "b.txt"))));
        assertNull(CInteraction.readEntireFile(Uri.fromFile(new File(folder, "c.txt")).toString()));
        assertEquals(5, CInteraction.openFileForReading(new File(folder, "a.txt").getPath()).getStatSize());
        assertNull(CInteraction.openFileForReading(new File(folder, "c.txt").getPath()));
    }

    @Test
    public void zipPagesAreCountedAndLoadedBySortedName() throws IOException {
        File zip = new File(folder, "book.cbz");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : List.of("3.png", "1.png", "2.png")) {
                out.putNextEntry(new ZipEntry(name));
                int size = name.charAt(0) - '0';
                Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        String uri = Uri.fromFile(zip).toString();
        assertEquals(3, CInteraction.getZipFileCount(uri));
        assertEquals(1, CInteraction.loadImageFromZip(uri, 0).getWidth());
        assertEquals(3, CInteraction.loadImageFromZip(uri, 2).getWidth());
    }

    @Test
    public void textIsDrawnWhiteAndWrappedLinesMakeItTaller() {
        Bitmap line = CInteraction.renderTextToBitmap("Hello", 20, 200, 0, 0);
        Bitmap wrapped = CInteraction.renderTextToBitmap("Hello there ".repeat(10), 20, 200, 0, 0);
        assertEquals(200, line.getWidth());
        assertTrue(wrapped.getHeight() > line.getHeight());
        boolean white = false;
        for (int x = 0; x < 100; ++x) {
            for (int y = 0; y < line.getHeight(); ++y) {
                white |= line.getPixel(x, y) == Color.WHITE;
            }
        }
        assertTrue(white);
    }

    @Test
    public void downloadsAndRequestsGoToTheServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/book", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Cookie") + " "
                    + new String(exchange.getRequestBody().readAllBytes())).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String host = "127.0.0.1:" + server.getAddress().getPort();
        File downloads = new File(CInteraction.getAppDataPath(), "downloads/books");
        CInteraction.createDirectory(downloads.getPath());
        File book = new File(downloads, "book.cbz");
        try {
            assertTrue(CInteraction.downloadFromWeb(80, host, "book", "session=1", book + ".part", book.getPath(), 1));
            assertEquals("GET session=1 ", new String(Files.readAllBytes(book.toPath())));
            assertTrue(MainActivityTest.engineCalls().contains("updateDownloadProgress 1 14"));
            assertFalse(CInteraction.downloadFromWeb(80, host, "book", "", downloads + "/none/a.part", book.getPath(), 0));
            assertFalse(CInteraction.downloadFromWeb(80, host, "missing", "session=1", book + ".part", book.getPath(), 1));
            HttpURLConnection connection = CInteraction.sendWebRequest(80, host, "book", "session=1", "{\"page\":2}".getBytes());
            assertEquals("POST session=1 {\"page\":2}", new String(connection.getInputStream().readAllBytes()));
            assertNull(CInteraction.sendWebRequest(80, host, "missing", "session=1", null));
        } finally {
            server.stop(0);
        }
    }
}
