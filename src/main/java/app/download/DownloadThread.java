/*
 * Downloads one byte range of an item over HTTP and appends it to that segment's file, so a
 * restarted thread resumes where the file ends. The range comes from splitting getTotalBytes into
 * SEGMENT_COUNT parts, and a 416 reply leads to one retry with an open-ended range. Bytes read are
 * added to the item's counter, and the optional listener runs after each block. The outcome is
 * left in resultCode, plus exception for I/O errors, for the caller to read after the thread ends;
 * it stays -1 when the thread is interrupted.
 */
package app.download;

import app.shop.DownloadInfo;

import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread extends Thread {
  private DownloadInfo item;
  private int segmentIndex;
  private int resultCode = -1;
  private Exception exception;
  private Runnable progressListener;

  DownloadThread(DownloadInfo item, int segmentIndex, Runnable progressListener) {
    this.item = item;
    this.segmentIndex = segmentIndex;
    this.progressListener = progressListener;
  }

  public Exception getException() {
    return exception;
  }

  public int getResultCode() {
    return resultCode;
  }

  @Override
  public void run() {
    HttpURLConnection urlConnection = null;
    FileOutputStream writer = null;
    InputStream is = null;
    // With 1000 total bytes and 5 segments each part is 200, so segment 0 gets 0 to 199 and
    // segment 4 gets 800 to 1000. Any remainder of the division falls into the last segment.
    int start = (item.getTotalBytes() / DownloadManager.SEGMENT_COUNT) * segmentIndex;
    int end = segmentIndex < (DownloadManager.SEGMENT_COUNT - 1) ? (item.getTotalBytes() / DownloadManager.SEGMENT_COUNT) * (segmentIndex + 1) - 1 : item.getTotalBytes();
    try {
      File segmentFile = DownloadManager.getSegmentFile(item, segmentIndex);
      URL url = new URL(item.note);
      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setRequestMethod("GET");
      urlConnection.setRequestProperty("UserAgent", AppPreferences.getInstance().getDeviceInfo());
      urlConnection.setConnectTimeout(60000);
      urlConnection.setReadTimeout(60000);
      // Bytes already in the segment file are skipped: segment 1 with 50 bytes on disk asks for
      // 250 to 399.
      if (segmentFile.exists())
        start += segmentFile.length();
      // When start is not below end, the segment is already downloaded fully.
      if (start < end) {
        urlConnection.setRequestProperty("Range", "bytes=" + start + "-" + end);
        urlConnection.setDoInput(true);
        urlConnection.connect();
        int responseCode = urlConnection.getResponseCode();
        // Range not satisfiable: the start point may lie beyond the total size.
        if (responseCode == 416) {
          urlConnection.disconnect();
          urlConnection = (HttpURLConnection) url.openConnection();
          urlConnection.setRequestMethod("GET");
          urlConnection.setRequestProperty("UserAgent", AppPreferences.getInstance().getDeviceInfo());
          urlConnection.setConnectTimeout(20000);
          urlConnection.setReadTimeout(20000);
          urlConnection.setRequestProperty("Range", "bytes=" + start + "-");
          urlConnection.setDoInput(true);
          urlConnection.connect();
          responseCode = urlConnection.getResponseCode();
          if (responseCode == 416) {
            resultCode = 9;
            return;
          }
        }
        if (responseCode < 200 || responseCode > 299) {
          resultCode = 3;
          return;
        } else if (urlConnection.getContentLength() > (end - start + 1)) {
          if(segmentIndex != 0) {
            resultCode = 9;
            urlConnection.disconnect();
            return;
          } else {
            item.setDownloadedBytes(0);
            segmentFile.delete();
          }
        }
        is = urlConnection.getInputStream();
        InputStream input = new BufferedInputStream(is);
        // Append mode keeps the earlier bytes, which matches the shifted start of the range.
        writer = new FileOutputStream(segmentFile, true);
        byte data[] = new byte[1024];
        int count;
        // Interruption is checked before each read, so an interrupt stops the copy after the
        // current 1024-byte block.
        while ((!isInterrupted()) && (count = input.read(data)) != -1) {
          writer.write(data, 0, count);
          item.addDownloadedBytes(count);
          if (progressListener != null)
            progressListener.run();
        }
        writer.flush();
        try {
          writer.close();
        } catch (IOException ignored) {}
        is.close();
      }
      // Also reached when the segment was already complete, which then counts as success.
      if (!isInterrupted())
        resultCode = 5;
    } catch (MalformedURLException e) {
      PlayerApp.logError("DownloadThread", "MalformedURLException: " + e.getMessage() + " url: " + item.note, e);
      resultCode = 3;
    } catch (IOException e) {
      if (urlConnection != null)
        urlConnection.disconnect();
      PlayerApp.logError("DownloadThread", "IOException: " + e.getMessage(), e);
      exception = e;
      resultCode = 3;
    }
  }
}
