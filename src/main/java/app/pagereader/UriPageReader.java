/*
 * Serves DataInput reads from either a content Uri opened through the ContentResolver or a URL
 * read over HTTP with Range requests, split into 51216-byte pages held in a ten-entry LruCache.
 * readByte maps the shared position to a page and fetches a missing one through loadPage, which
 * reads the file channel or downloads the range, moving network work to an AsyncTask and blocking
 * on it when called on the main thread. getLength follows the same pattern with a HEAD request.
 * Checked exceptions on these paths are rethrown unchecked through bubbleUp, so most public
 * methods declare none.
 */
package app.pagereader;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.collection.LruCache;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;

import app.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UriPageReader implements DataInput {

    private URL url;
    private Uri uri;
    ParcelFileDescriptor descriptor;
    FileInputStream stream;
    /**
     * Non-null only for content Uris; loadPage and readPageData take the network path when it is
     * null.
     */
    FileChannel channel;
    private final LruCache cache;
    long pageIndex;
    long length;
    long position;
    //for (un)marshalling fixed width types
    byte[] scratch;
    //for buffered (un)marshalling
    DataInputStream scratchStream;
    ByteOrder order;
    byte[] buffer;

    /**
     * A string starting with "content" is opened read-only and its channel serves page reads;
     * anything else must parse as a URL. Failures such as FileNotFoundException or
     * MalformedURLException propagate unchecked through bubbleUp.
     */
    public UriPageReader(String url) {
        pageIndex = -1;
        length = -1;
        order = ByteOrder.LITTLE_ENDIAN;

        try {
            if (url != null && url.startsWith("content")) {
                uri = Uri.parse(url);
                descriptor = PlayerApp.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
                stream = new FileInputStream(descriptor.getFileDescriptor());
                channel = stream.getChannel();
            } else {
                this.url = new URL(url);
            }
            cache = new LruCache(10);
            position = 0;
            scratch = new byte[16];
            scratchStream = new DataInputStream(new ByteArrayInputStream(scratch));
            scratchStream.mark(16);
        } catch (Throwable throwable) {
            throw bubbleUp(throwable);
        }
    }

    /**
     * The OR of offset and length is negative if either is, and the subtraction keeps offset +
     * length from overflowing.
     */
    public static void checkBounds(int arrayLength, int offset, int length) {
        if ((offset | length) < 0 || offset > arrayLength || arrayLength - offset < length) {
            throw new ArrayIndexOutOfBoundsException(arrayLength);
        }
    }

    /**
     * Fills data with page pageNo or throws. On the main thread a network read goes to
     * ReadPageTask with its arguments in the order doInBackground casts them, and task.get blocks
     * until the page is in data; the task returns its IOException instead of throwing, so it is
     * rethrown here. Channel reads, and calls from other threads, run directly on the caller's
     * thread.
     */
    private void loadPage(final long pageNo, byte[] data) {
        try {
            // network reads must not run on the main thread
            if (channel == null && Looper.myLooper() == Looper.getMainLooper()) {
                AsyncTask task = new ReadPageTask();
                ApiClient.executeTask(task, pageNo, data, channel, url);
                try {
                    IOException exception = (IOException) task.get();
                    if (exception != null) {
                        throw exception;
                    }
                } catch (ExecutionException e) {
                    throw new IOException("executionException");
                } catch (InterruptedException e) {
                    throw new IOException("interruptedException");
                }
            } else {
                readPageData(pageNo, data, channel, url);
            }
        } catch (Throwable throwable) {
            throw bubbleUp(throwable);
        }
    }

    /**
     * DataInputStream decodes big-endian, so little-endian bytes are stored reversed: 01 02 00 00
     * becomes scratch {00, 00, 02, 01} and readInt yields 513. reset then rewinds to the mark at
     * offset 0.
     */
    private void fillScratch(int amount) {
        if (order == ByteOrder.BIG_ENDIAN) {
            for (int i = 0; i < amount; i++) {
                scratch[i] = readByte();
            }
        } else {
            for (int i = amount - 1; i >= 0; i--) {
                scratch[i] = readByte();
            }
        }
        try {
            scratchStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a HEAD request and returns the Content-Length of a 200 reply, using the long getter
     * from API level N on; any other status, or a reply without a length, gives -1, which
     * getLength treats as a failure.
     */
    public static long fetchLength(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("HEAD");

        AppPreferences preferences = AppPreferences.getInstance();
        String userAgent = preferences.getDeviceInfo();
        conn.setRequestProperty("UserAgent", userAgent);

        conn.setConnectTimeout(60 * 1000);
        conn.setReadTimeout(60 * 1000);
        conn.setDoInput(true);
        conn.connect();

        long length;
        int responseCode = conn.getResponseCode();
        conn.disconnect();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                length = conn.getContentLengthLong();
            } else {
                length = conn.getContentLength();
            }
        } else {
            length = -1;
        }
        return length;
    }

    /**
     * With a channel, one read is issued at the page offset and the method returns; otherwise up
     * to ten GET attempts ask for exactly the page's bytes.
     */
    private static void readPageData(long pageNo, byte[] data, FileChannel channel, URL url) throws IOException {
        // pages are 51216 bytes long
        long offset = pageNo * 51216L;
        InputStream inputStream;
        int c, l;
        if (channel != null) {
            channel.position(offset);
            channel.read(ByteBuffer.wrap(data));
            return;
        } else {
            final int RETRY_COUNT = 10;
            int retry = 0;
            while (true) {
                if (retry >= RETRY_COUNT) {
                    throw new IOException("Range request not honoured");
                }
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                AppPreferences preferences = AppPreferences.getInstance();
                String userAgent = preferences.getDeviceInfo();
                conn.setRequestProperty("UserAgent", userAgent);
                conn.setConnectTimeout(60 * 1000);
                conn.setReadTimeout(60 * 1000);
                // The range is inclusive: page 1 with a full array asks for bytes=51216-102431.
                conn.setRequestProperty("Range", String.format(Locale.US, "bytes=%d-%d", offset, offset + data.length - 1));
                conn.setDoInput(true);
                conn.connect();
                int responseCode = conn.getResponseCode();
                // A 200 reply for a page past the first means the server ignored the Range header.
                // The request is retried once per second, at most 10 times. After that the method
                // throws an IOException.
                if (responseCode == HttpURLConnection.HTTP_OK && pageNo > 0) {
                    // whole content returned instead of the requested range: wait and retry
                    conn.disconnect();
                    // An interrupt during the wait is ignored and still counts as one attempt.
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {

                    }
                    retry++;
                } else {
                    // Accepts a 206 whose length equals the page, or a 200 for page 0, whose body
                    // starts at byte 0 so its first data.length bytes form the page. Any other
                    // reply, such as a 404 or a shorter 206, throws.
                    if ((responseCode == HttpURLConnection.HTTP_PARTIAL && conn.getContentLength() == data.length)
                            || (responseCode == HttpURLConnection.HTTP_OK && pageNo == 0)) {
                        //represents correct response of pages of a book
                        inputStream = conn.getInputStream();
                        l = 0;
                        // Stops at end of stream, or once data is full, when the zero-length read
                        // returns 0.
                        while ((c = inputStream.read(data, l, data.length - l)) > 0) {
                            l += c;
                        }
                    } else {
                        conn.disconnect();
                        throw new IOException("Service not found");
                    }
                    conn.disconnect();
                    return;
                }
            }
        }
    }

    /**
     * Computes the size once and caches it. Content Uris ask FileUtils; URLs use a HEAD request,
     * through FetchLengthTask with a ten-second wait on the main thread or directly elsewhere. For
     * a URL, interruption, task failure, timeout or a bad reply leave length at -1 and throw an
     * IOException unchecked, so the next call tries again.
     */
    public long getLength() {
        try {
            if (length == -1) {
                if (uri != null) {
                    length = FileUtils.getFileSize(PlayerApp.getAppContext(), uri);
                } else if (url != null) {

                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        AsyncTask<URL, Void, Long> task = new FetchLengthTask();
                        ApiClient.executeTask(task, new URL[]{url});
                        try {
                            length = task.get(10L, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            length = -1;
                        } catch (ExecutionException e) {
                            length = -1;
                        } catch (TimeoutException e) {
                            length = -1;
                        }
                    } else {
                        try {
                            length = fetchLength(url);
                        } catch (IOException e) {
                            e.printStackTrace();
                            length = -1;
                        }
                    }

                    if (length == -1) {
                        throw new IOException("Can't connect to " + url.toString());
                    }
                }
            }
            return length;
        } catch (Throwable throwable) {
            throw bubbleUp(throwable);
        }
    }

    public void setByteOrder(ByteOrder byteOrder) {
        order = byteOrder;
    }

    /**
     * Throws before reading anything when fewer than buffer.length bytes remain, then reads byte
     * by byte so that page crossings go through readByte.
     */
    public void readBytes(byte[] buffer) {
        checkBounds(buffer.length, 0, buffer.length);
        if (buffer.length > (getLength() - position)) {
            throw new BufferUnderflowException();
        }
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = readByte();
        }

    }

    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    public boolean readBoolean() throws IOException {
        fillScratch(1);
        return scratchStream.readBoolean();
    }

    @Override
    public byte readByte() {
        // The first call may block on a network request, or throw if the length cannot be fetched.
        if (position >= getLength()) {
            throw new BufferUnderflowException();
        }

        // Example: position 102440 gives page 2 and index 102440 % 51216 = 8.
        long pageNo = this.position / 51216L;
        if (pageIndex != pageNo) {
            buffer = (byte[]) cache.get(pageNo);
            if (buffer == null) {
                // The last page holds only the bytes left: with a length of 60000, page 1 gets an
                // 8784-byte array.
                buffer = new byte[(int) Math.min(getLength() - pageNo * 51216L, 51216L)];

                // fetch new page
                loadPage(pageNo, buffer);
                // Unlike LocalPageReader, a page is cached after every loadPage that does not
                // throw.
                cache.put(pageNo, buffer);
            }
            pageIndex = pageNo;
        }

        position += 1;
        return buffer[(int) ((position - 1) % 51216L)];
    }

    @Override
    public char readChar() throws IOException {
        fillScratch(2);
        return scratchStream.readChar();
    }

    @Override
    public double readDouble() throws IOException {
        fillScratch(8);
        return scratchStream.readDouble();
    }

    @Override
    public float readFloat() throws IOException {
        fillScratch(4);
        return scratchStream.readFloat();
    }

    @Override
    public void readFully(byte[] buffer) {
        readBytes(buffer);
    }

    @Override
    public int readInt() throws IOException {
        fillScratch(4);
        return scratchStream.readInt();
    }

    @Override
    public String readLine() {
        return null;
    }

    @Override
    public long readLong() throws IOException {
        fillScratch(8);
        return scratchStream.readLong();
    }

    @Override
    public short readShort() throws IOException {
        fillScratch(2);
        return scratchStream.readShort();
    }

    @Override
    public String readUTF() {
        return null;
    }

    @Override
    public int readUnsignedByte() throws IOException {
        fillScratch(1);
        return scratchStream.readUnsignedByte();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        fillScratch(2);
        return scratchStream.readUnsignedShort();
    }

    @Override
    public int skipBytes(int count) {
        // Moves the cursor without any bounds check; readByte throws later if it lands at or past
        // the end.
        position += count;
        return 0;
    }

    @Override
    public void readFully(byte[] buffer, int offset, int length) {
        checkBounds(buffer.length, offset, length);
        if (length > (getLength() - position)) {
            throw new BufferUnderflowException();
        }
        for (int i = 0; i < length; i++) {
            buffer[offset + i] = readByte();
        }
    }

    /**
     * Runs fetchLength off the main thread for getLength and turns an IOException into -1.
     */
    static class FetchLengthTask extends AsyncTask<URL, Void, Long> {

        @Override
        protected Long doInBackground(URL... params) {
            long length;
            try {
                length = fetchLength(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
                length = -1;
            }
            return length;
        }
    }

    /**
     * Runs readPageData in the background for loadPage. The parameters are positional: the page
     * number as a Long, the page array, the channel and the URL. The array is filled in place, and
     * an IOException is returned as the result rather than thrown.
     */
    static class ReadPageTask extends AsyncTask {

        @Override
        protected IOException doInBackground(Object... params) {
            try {
                readPageData((Long) params[0], (byte[]) params[1], (FileChannel) params[2], (URL) params[3]);
            } catch (IOException ex) {
                return ex;
            }
            return null;
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException bubbleUp(Throwable throwable) throws T {
        // T is inferred as RuntimeException at each call site and the cast is erased, so the
        // original throwable, checked or not, is thrown unchanged. The return type only lets
        // callers write throw bubbleUp(...); the method never returns.
        throw (T) throwable;
    }
}
