package com.calbenex.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * File downloader
 */
public class FileDownloader {

    /**
     * Download file from url
     */
    public static long download(String url, final File dlFile, final boolean blnFullName, DownloadListener listener) {
        // Returns the bytes written by this call, not counting any existing part; any failure is
        // rethrown unchecked.
        try {
            long count = -1;
            /* Remove existed fileName with same name */
            if (!blnFullName && dlFile.exists() && dlFile.isFile()) {
                // Without resume, an existing file is replaced.
                dlFile.delete();
            }

            /* Start point */
            int startPos = 0;
            // When resuming, starts from the existing size as reported by available().
            if (blnFullName && dlFile.exists() && dlFile.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(dlFile);
                    startPos = fis.available();
                } catch (IOException e) {
                    throw e;
                } finally {
                    if (fis != null)
                        fis.close();
                }
            }

            /* Start download */
            HttpGet request = new HttpGet(url);
            if (startPos > 0) {
                /* If start point <= 0, we don't need set it */
                request.addHeader("RANGE", "bytes=" + startPos + "-");
            }

            // 10 s to connect, 40 s of read inactivity.
            BasicHttpParams params = new BasicHttpParams();
            //设置连接超时时间
            HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
            //设置请求超时时间
            HttpConnectionParams.setSoTimeout(params, 40 * 1000);
            HttpClient httpClient = new DefaultHttpClient(params);

            FileOutputStream fos = null;
            InputStream input = null;
            try {
                /* Send request */
                HttpResponse response = httpClient.execute(request);
                // 200, or 206 to a range request, counts as success; any other status leaves count
                // at -1 and throws below.
                int status = response.getStatusLine().getStatusCode();
                if (status == 200 || (status == 206 && startPos > 0)) {
                    count = 0;

                    /* Check the length of the file all the characters received */
                    input = response.getEntity().getContent();
                    // -1 when the server sends no length.
                    long size = response.getEntity().getContentLength();

                    Header header = response.getFirstHeader("Content-Encoding");
                    if (header != null && header.getValue().equalsIgnoreCase("gzip")){
                        //如果是经过gzip算法压缩过的数据
                        input = new GZIPInputStream(input);
                    }

                    /* Open file output stream */
                    fos = new FileOutputStream(dlFile, blnFullName && status == 206);

                    /* byte array for saving file */
                    byte buffer[] = new byte[8192];
                    int ch;
                    // The stream appends when the server resumes with 206. The loop ends on end of stream.
                    while ((ch = input.read(buffer)) > 0) {
                        fos.write(buffer, 0, ch);
                        fos.flush();

                        count += ch;

                        if (listener != null && size > 0) {
                            // Percent of this response's length: 4096 of 8192 bytes gives 50.
                            int progress = (int)Math.min(100, count * 100 / size);
                            listener.onProgress(progress);
                        }


                    }
                }
            } finally {

                /* Close stream */
                if (fos != null) {
                    fos.close();
                }
                if (input != null) {
                    input.close();
                }
                httpClient.getConnectionManager().shutdown();
            }

            // count stays -1 only without a 200 or 206; an empty body returns 0.
            if (count < 0) {
                throw new Exception("Download file fail: " + url);
            } else {
                if (listener != null) {
                    listener.onComplete();
                }
            }
            return count;
        } catch (Throwable t) {
            // Checked exceptions reach callers unwrapped, without being declared.
            throw FileDownloader.<RuntimeException>sneakyThrow(t);
        }
    }

    /* Rethrows a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased, so t is thrown as is; the return type only lets callers write
        // "throw".
        throw (T) t;
    }


    /**
     * Callbacks run on the downloading thread.
     */
    public interface DownloadListener {
        public abstract void onProgress(int percent);

        public abstract void onComplete();
    }


}
