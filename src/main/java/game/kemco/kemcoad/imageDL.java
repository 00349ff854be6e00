/*
 * Downloads the body of a URL as a byte array on a background thread and hands it to a
 * caller-supplied callback. doInBackground fetches the first argument with a default GET and
 * returns null on any non-200 status or exception. The AsyncTask then calls onPostExecute or
 * onCancelled on the main thread, and both forward to the callback.
 */
package game.kemco.kemcoad;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class imageDL extends AsyncTask<String, Integer, byte[]> {
    public interface imageGetCallback {
        public void onPostExecute(byte[] result);
        public void onCancelled();
    }

    private imageGetCallback callback;

    public imageDL(imageGetCallback callback) {
        this.callback = callback;
    }

    @Override
    protected byte[] doInBackground(String... params) {

        HttpURLConnection con = null;

        InputStream is = null;
        ByteArrayOutputStream bos = null;
        byte[] result = null;
        // Caching is off, with 5 s to connect and 10 s per read, so a stalled server ends in an
        // exception and a null result rather than a task that never finishes.
        try {
            con = (HttpURLConnection) new URL(params[0]).openConnection();
            con.setUseCaches(false);
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            // 接続はcon.getResponseCode()で暗黙的に行われる
            int status = con.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                is = con.getInputStream();

                bos = new ByteArrayOutputStream();
                byte[] tmpbuf = new byte[1024];
                int chunksize;
                // Copies in 1024-byte chunks until read signals end of stream with -1.
                while ((chunksize = is.read(tmpbuf)) > 0) {
                    bos.write(tmpbuf, 0, chunksize);
                }
                result = bos.toByteArray();
            }
            if (is != null) {
                is.close();
            }
            if (bos != null) {
                bos.close();
            }
        }catch (ProtocolException e) {
            result = null;
        } catch (Exception e) {
            result = null;
        } finally{
            // Runs on every path, including the failure ones, so the connection is disconnected
            // whether or not the body was read.
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.onCancelled();
    }

    /**
     * result is null for failures, so the callback must accept a null array.
     */
    @Override
    protected void onPostExecute(byte[] result) {
        super.onPostExecute(result);
        callback.onPostExecute(result);
    }

}
