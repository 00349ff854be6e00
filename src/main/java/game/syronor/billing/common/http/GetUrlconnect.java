/*
 * Runs one HTTP GET on a single background thread and reports the body through hooks a subclass
 * overrides: dataLoad_start before the request, and dataLoad with the body after it. start creates
 * the executor and getData fills returnStr. The same task then closes the connection and drops the
 * executor, so a later start can run again.
 */
package game.syronor.billing.common.http;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetUrlconnect {
    //サーバーデータ取得クラス
    //通信を別スレッド化

    private static final String TAG = "Urlconnect";

    /**
     * Kept as a field so the worker can disconnect it after getData returns.
     */
    HttpURLConnection httpURLConnection;
    private HashMap<String, String> nameValuePair;
    private Activity activity;
    public String url;
    public String returnStr;
    boolean postFlag = false;
    ExecutorService executor=null;

    public GetUrlconnect(Activity in_act, String in_url, boolean in_flag) {

        activity = in_act;
        url = in_url;
        postFlag = in_flag;

    }

    private String getData() {
        String result = "";
        try {
            Log.d(TAG, "getData: try");
            URL httpURL=new URL(url);
            httpURLConnection =(HttpURLConnection) httpURL.openConnection();

            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();

            // Only codes below 400, such as 200, have their body read; a 404, a 500 or an
            // IOException leaves the empty string.
            if(httpURLConnection.getResponseCode()<400){
                Log.i(TAG,"getData: access "+httpURLConnection.getResponseCode());
                InputStream inputStream=httpURLConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder=new StringBuilder();
                String line;
                // readLine drops line breaks, so a body with the two lines "12" and "34" comes
                // back as "1234".
                while((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                result = stringBuilder.toString();
                inputStream.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "getData: IOException="+e.toString());
        }
        return result;
    }

    /**
     * Called on the executor thread, not the main thread, so an override that touches views must
     * post to the UI thread itself.
     */
    public void dataLoad(String data) {

    }
    public void dataLoad_start(){

    }

    public void start(){
        // While a request is running the executor is non-null, so a second start does nothing.
        if(executor==null) {
            executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    dataLoad_start();
                    returnStr = getData();
                    dataLoad(returnStr);
                    if(httpURLConnection!=null){
                        httpURLConnection.disconnect();
                        httpURLConnection=null;
                    }
                    executor.shutdown();
                    executor=null;
                }
            });
        }
    }
}
