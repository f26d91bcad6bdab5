/*
 * A static bridge between native code and the Android side. It declares native entry points for
 * window, touch, resize, download-progress and selection events. Its static Java methods give
 * native code UI requests, text rendering, HTTP transfers, zip reading and file access. UI
 * requests go to the shared handler with a request code in arg1, and the file and zip methods open
 * content through javaContext's content resolver. This class reads handler, javaContext,
 * assetManager and appDataPath but never assigns them, so they must be set before any method that
 * uses them runs.
 */
package com.dorvibex.dorvibex;

import app.documents.Document;
import app.documents.FileDocument;
import app.documents.TreeDocument;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.text.LineBreaker;
import android.graphics.text.MeasuredText;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.Surface;

import androidx.annotation.Keep;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@Keep
public class CInteraction {
    /**
     * Request codes carried in Message.arg1; each sender below posts one of them to handler.
     */
    public static final int MESSAGE_RENDER = 1;
    public static final int MESSAGE_TOGGLE_FULLSCREEN = 2;
    public static final int MESSAGE_LAUCH_FOLDER_SELECT_ACTIVITY = 3;
    public static final int MESSAGE_OPEN_GOOGLE_OAUTH = 4;
    /**
     * The one handler that every UI request posts to; the senders also lock on this object.
     */
    public static Handler handler;
    public static String appDataPath;
    public static AssetManager assetManager;
    /**
     * The context behind the alert dialog and behind every content-resolver lookup in the file and
     * zip methods.
     */
    public static Context javaContext;

    /**
     * Builds the dialog with an empty title, the message, and one OK button whose only action is
     * to cancel the dialog.
     */
    public static void showSystemAlert(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(javaContext);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which){dialog.cancel();}});
        builder.show();
    }

    public static native boolean render(long windowHandle, float deltaTime);

    public static void wakeUpWindow()
    {
        Message message = new Message();
        message.arg1 = MESSAGE_RENDER;
        // Locks on the handler object itself, so posts from different threads go through one
        // monitor. If handler is null, the synchronized block throws NullPointerException.
        synchronized (handler) {
            handler.sendMessage(message);
        }
    }
    public static native void resizeEvent(long windowHandle, int width, int height, float newDensity);
    public static native void touchDownEvent(long windowHandle, float x, float y, int iDOfMouse);
    public static native void touchMoveEvent(long windowHandle, float x, float y, int iDOfMouse);
    public static native void touchUpEvent(long windowHandle, float x, float y, int iDOfMouse);
    public static native void quitEvent(long windowHandle);
    public static native long createWindow(AssetManager am);
    public static native void createSwapchain(long windowHandle, Surface surface);
    public static native void destroySwapchain(long windowHandle);
    public static native void safeMarginsChangeEvent(long windowHandle, int topMargin, int bottomMargin, int leftMargin, int rightMargin);
    public static native void folderSelectedEvent(long windowHandle, String url);
    public static native void googleOAuthEvent(long windowHandle, String token);
    /**
     * downloadFromWeb calls this with the byte count of each chunk.
     */
    public static native void updateDownloadProgress(long rootWindowHandle, int newProgress);

    public static String getAppDataPath() { return appDataPath;}
    public static AssetManager getAssets(){ return assetManager; }

    /**
     * Draws white text on a transparent ARGB_8888 bitmap that is maxSize wide. Its height is the
     * sum of the heights of the lines that LineBreaker computes for the available width.
     */
    public static Bitmap renderTextToBitmap(String content, float textDimensions, int maxSize, int iShouldWrapContent, int iVerticalAlignment) {
        Paint clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setStyle(Paint.Style.FILL);
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textDimensions);
        float offsetToCenterText = 0.0f;
        // Alignment code 2 centers the text on the bitmap's midpoint, found with integer division,
        // so maxSize 101 gives x = 50.
        if (iVerticalAlignment == 2)
        {
            paint.setTextAlign(Paint.Align.CENTER);
            offsetToCenterText = maxSize / 2;
        }
        float height = 0.0f;
        MeasuredText measuredText = new MeasuredText.Builder(content.toCharArray())
                .appendStyleRun(paint, content.length(), false)
                .build();
        LineBreaker.ParagraphConstraints constraints = new LineBreaker.ParagraphConstraints();
        // The wrap argument acts as a margin taken off both sides, so maxSize 200 with value 10
        // leaves 180 for line breaking.
        constraints.setWidth(maxSize - iShouldWrapContent * 2);
        LineBreaker.Result res = new LineBreaker.Builder().build().computeLineBreaks(measuredText, constraints, 0);
        // Each line adds descent minus ascent. Ascent is negative, so a line with ascent -30 and
        // descent 8 adds 38.
        for (int i = 0; i < res.getLineCount(); i++) {
            height += (res.getLineDescent(i) - res.getLineAscent(i));
        }
        // The first baseline sits one font ascent below the top, and drawText lays out the whole
        // content along that single baseline.
        int textHeight = (-paint.getFontMetricsInt ().ascent);
        // The height is cut to an int, and Bitmap.createBitmap rejects a height below 1, so the
        // summed line height must reach at least one pixel.
        Bitmap result_bitmap = Bitmap.createBitmap (maxSize, (int) height, Bitmap
                .Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result_bitmap);
        canvas.drawPaint (clearPaint);
        canvas.drawText(content, offsetToCenterText, textHeight, paint);
        return result_bitmap;
    }
    public static void toggleFullscreen()
    {
        Message message = new Message();
        message.arg1 = MESSAGE_TOGGLE_FULLSCREEN;
        synchronized (handler) {
            handler.sendMessage(message);
        }
    }

    public static void launchFolderSelectActivity()
    {
        Message message = new Message();
        message.arg1 = MESSAGE_LAUCH_FOLDER_SELECT_ACTIVITY;
        synchronized (handler) {
            handler.sendMessage(message);
        }
    }
    public static void launchGoogleOAuthActivity()
    {
        Message message = new Message();
        message.arg1 = MESSAGE_OPEN_GOOGLE_OAUTH;
        synchronized (handler) {
            handler.sendMessage(message);
        }
    }

    /**
     * Downloads a resource to fileLocation and then renames it to newFileLocation. Returns true
     * after a 200 response whose body streams through, and false otherwise.
     */
    public static boolean downloadFromWeb(int port, String ipAddress, String urlEndPoint, String bearerToken, String fileLocation, String newFileLocation, long rootWindowHandle)
    {
        try
        {
            String protocol = "http";
            if (port == 443) protocol = "https";

            URL url = new URL(protocol + "://" + ipAddress + "/" + urlEndPoint);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("type", "active");
            conn.setRequestProperty("data", "data");
            conn.setDoOutput(true);
            // The bearer token is sent as the raw Cookie header value.
            conn.setRequestProperty("Cookie", bearerToken);
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                int read = 0;
                byte[] bytes = new byte[1024];

                conn.getContentLength();

                try (InputStream inputStream = conn.getInputStream(); FileOutputStream outputStream = new FileOutputStream(fileLocation)) {
                    // Reads chunks of up to 1024 bytes. If the root handle is non-zero, each
                    // chunk's own byte count, not a running total, goes to updateDownloadProgress,
                    // and a render wake-up follows every chunk.
                    while((read = inputStream.read(bytes)) != -1) {
                        outputStream.write(bytes, 0, read);
                        if (rootWindowHandle != 0)
                        {
                            updateDownloadProgress(rootWindowHandle, read);
                        }
                        wakeUpWindow();
                    }
                } catch (FileNotFoundException e) {
                    // A FileNotFoundException here, such as from a fileLocation that can't be
                    // opened for writing, returns false; the finally block still disconnects.
                    return false;
                } finally {
                    conn.disconnect();
                }
                // Writing to one path and renaming afterwards means newFileLocation is only
                // touched after the whole body has been written.
                File oldFile = new File(fileLocation);
                File newFile = new File(newFileLocation);
                oldFile.renameTo(newFile);
                return true;
            }
            else
            {
                conn.disconnect();
                return false;
            }
        }
        catch(IOException e)
        {
        }
        // Any other IOException, including a malformed URL, ends here with false.
        return false;
    }
    public static void createDirectory(String directoryLocation)
    {
        // Also creates missing parent directories. The result isn't checked, so a directory that
        // already exists passes without error.
        new File(directoryLocation).mkdirs();
    }
    /**
     * Returns the open connection after a 200 response, so the caller reads the body and must
     * disconnect it. Any other status, or an IOException, gives null.
     */
    public static HttpURLConnection sendWebRequest(int port, String ipAddress, String urlEndPoint, String bearerToken, byte[] jsonPostParam)
    {
        try
        {
            String protocol = "http";
            if (port == 443) protocol = "https";

            URL url = new URL(protocol + "://" + ipAddress + "/" + urlEndPoint);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("type", "active");
            conn.setRequestProperty("data", "data");
            conn.setDoOutput(true);
            conn.setRequestProperty("Cookie", bearerToken);
            // A non-null body switches the request to POST. The body is written and the stream
            // closed before getResponseCode, which is the call that sends the request.
            if(jsonPostParam != null)
            {
                conn.setRequestMethod("POST");
                OutputStream out = conn.getOutputStream();
                out.write(jsonPostParam);
                out.flush();
                out.close();
            }
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                return conn;
            }
            else
            {
                conn.disconnect();
                return null;
            }
        }
        catch(IOException e)
        {
        }

        return null;
    }

    /**
     * Counts entries by walking the stream. If an IOException happens part way, the count reached
     * so far is returned.
     */
    public static int getZipFileCount(String zipPath)
    {
        Uri zipUri = Uri.parse(zipPath);
        int fileCount = 0;
        try (ZipInputStream zis = new ZipInputStream(javaContext.getContentResolver().openInputStream(zipUri))) {
            ZipEntry entry = zis.getNextEntry();
            // Each pass fetches the next entry and then counts the one already held, so three
            // entries give 3 and an empty archive gives 0.
            while (entry != null) {
                entry = zis.getNextEntry();
                ++fileCount;
            }
        } catch (IOException e) {
        }
        return fileCount;
    }
    /**
     * ZipInputStream only reads forward, so the archive is scanned twice: once to find the name at
     * the index in sorted order, and once to reach that entry's data.
     */
    public static Bitmap loadImageFromZip(String zipPath, int index)
    {
        Uri zipUri = Uri.parse(zipPath);
        // find the name of the entry at the given index in sorted order
        String targetEntry = new String();
        {
            try (ZipInputStream zis = new ZipInputStream(javaContext.getContentResolver().openInputStream(zipUri));) {
                ZipEntry entry;
                List<String> fileNames = new ArrayList<>();

                while ((entry = zis.getNextEntry()) != null) {
                    fileNames.add(entry.getName());
                }

                // Sorting uses plain string order, so img10.png comes before img2.png, and index
                // refers to this order, not archive order. An index outside the list throws
                // IndexOutOfBoundsException, which isn't caught here.
                Collections.sort(fileNames);
                targetEntry = fileNames.get(index);
            } catch (IOException e) {
            }
        }
        try (ZipInputStream zis = new ZipInputStream(javaContext.getContentResolver().openInputStream(zipUri))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.getName().equals(targetEntry)) {
                    // After getNextEntry the stream sits at this entry's data, so decodeStream
                    // reads only that entry. decodeStream returns null if the data isn't a
                    // decodable image.
                    return BitmapFactory.decodeStream(zis);
                }
            }
        } catch (IOException e) {
        }
        // didn't find the file, return null
        return null;
    }
    /**
     * Returns the names of a folder's children, or an empty array when the path resolves as
     * neither a tree URI nor a file path.
     */
    public static String[] enumerateDirectory(String folderPath)
    {
        Document rootDocument = null;
        try
        {
            // First treats the path as a document-tree URI. getTreeDocumentId throws
            // IllegalArgumentException for a URI that isn't a tree, and that falls through to
            // treating the path as a plain file path.
            Uri uri = Uri.parse(folderPath);
            final Uri rootFolderUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
            rootDocument = new TreeDocument(javaContext, rootFolderUri);
        }
        catch (IllegalArgumentException e){
            try {
                File file = new File(folderPath);
                rootDocument = new FileDocument(file);
            } catch (IllegalArgumentException e2) {
            }
        }

        if(rootDocument != null)
        {
            Document[] files = rootDocument.listFiles();
            String[] toReturn = new String[files.length];
            for(int i = 0; i < files.length; ++i)
            {
                toReturn[i] = files[i].getName();
            }
            return toReturn;
        }

        return new String[0];
    }

    /**
     * Resolves the folder the same way as enumerateDirectory, then returns the URI string of the
     * first child whose name matches exactly, or an empty string when none does.
     */
    public static String findFile(String folderPath, String fileName)
    {
        Document rootDocument = null;
        try
        {
            Uri uri = Uri.parse(folderPath);
            final Uri rootFolderUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
            rootDocument = new TreeDocument(javaContext, rootFolderUri);
        }
        catch (IllegalArgumentException e){
            try {
                File file = new File(folderPath);
                rootDocument = new FileDocument(file);
            } catch (IllegalArgumentException e2) {
            }
        }

        Document targetFile = null;

        Document[] files = rootDocument.listFiles();
        for(int i = 0; i < files.length; ++i)
        {
            // A linear scan; names are compared case-sensitively with equals.
            if(fileName.equals(files[i].getName()))
            {
                targetFile = files[i];
                break;
            }
        }

        if(targetFile == null)
        {
            return new String();
        }
        else
        {
            return targetFile.getUri().toString();
        }
    }
    /**
     * Reads a whole file into memory, taking either a content URI string or a file path. Returns
     * null when neither form opens or when reading fails.
     */
    public static byte[] readEntireFile(String filename) {
        InputStream is = null;
        try
        {
            Uri uri = Uri.parse(filename);
            is = javaContext.getContentResolver().openInputStream(uri);
        }
        catch (FileNotFoundException e){
            // A string that doesn't open as a URI is tried again as a file path through a file
            // URI.
            try {
                Uri uri = Uri.fromFile(new File(filename));
                is = javaContext.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e2) {
            }
        }
        // Try-with-resources closes the stream when it was opened and skips the close when it is
        // null.
        try (InputStream stream = is) {
            if(is != null)
            {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // Copies 2048 bytes at a time until read returns -1.
                byte[] buffer = new byte[2048];
                int count;
                while ((count = is.read(buffer)) != -1)
                    byteStream.write(buffer, 0, count);

                return byteStream.toByteArray();
            }
            else
            {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Opens a read-only file descriptor with the same URI-then-path fallback. The caller owns the
     * descriptor and must close it; null means neither form opened.
     */
    public static ParcelFileDescriptor openFileForReading(String filename)
    {
        try
        {
            Uri uri = Uri.parse(filename);
            return javaContext.getContentResolver().openFileDescriptor(uri, "r");
        }
        catch (FileNotFoundException e){
            try {
                Uri uri = Uri.fromFile(new File(filename));
                return javaContext.getContentResolver().openFileDescriptor(uri, "r");
            } catch (FileNotFoundException e2) {
                return null;
            }
        }
    }
}
