/*
 * Fetches a URL's response as text on a background thread and passes it to a callback. A 200 reply
 * yields the body joined from its lines; any other status or any exception yields null. The result
 * is delivered through onPostExecute on the main thread, or onCancelled is forwarded if the task
 * was cancelled.
 */
package game.kemco.kemcoad;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class jsonGet extends AsyncTask<String, Integer, String> {
    public interface jsonGetCallback {
        public void onPostExecute(String result);
        public void onCancelled();
    }

    private jsonGetCallback callback;

    public jsonGet(jsonGetCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {

        HttpURLConnection con = null;

        String response = null;
        BufferedReader in = null;
        StringBuffer tmpres = null;
        String tmp;
        try {
            con = (HttpURLConnection) new URL(params[0]).openConnection();
            con.setUseCaches(false);
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            // 接続はcon.getResponseCode()で暗黙的に行われる
            int status = con.getResponseCode();
            // Bytes are decoded with the platform default charset, UTF-8 on Android; readLine
            // strips line terminators, so a body of the lines "{" and "}" comes back as "{}".
            if (status == HttpURLConnection.HTTP_OK) {
                in = new BufferedReader(new InputStreamReader(con.getInputStream()));

                // HTTPレスポンスデータ取得
                tmpres = new StringBuffer();
                while ((tmp = in.readLine()) != null) {
                    tmpres.append(tmp);
                }
                response = tmpres.toString();
                in.close();
            }
        }catch (ProtocolException e) {
        } catch (Exception e) {
        } finally{
            if (con != null) {
                con.disconnect();
            }
        }
        // Stays null unless a 200 body was fully read, since both catch blocks leave it untouched.
        return response;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        callback.onPostExecute(result);
    }

}
