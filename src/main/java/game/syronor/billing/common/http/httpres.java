/*
 * Performs one GET or POST as an AsyncTask, chosen by the flag given to the constructor, and hands
 * the body to an overridable dataLoad on the main thread. The constructor already opens the
 * connection and sets timeouts and a WebView user agent, so it must run on the main thread.
 * doInBackground then fills returnStr and disconnects. POST parameters gathered with postData_set
 * before execute are encoded into the request body.
 */
package game.syronor.billing.common.http;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebSettings;
import android.webkit.WebView;

import game.syronor.billing.HttpUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

//テキスト取得
public class httpres extends AsyncTask<String, Integer, Long> {
    //サーバーデータ取得クラス

    private static final String TAG = "httpres";

    String url;
    public String returnStr = "";
    boolean postFlag = false;
    /**
     * Opened in the constructor and set to null after the request, so each instance serves a
     * single request.
     */
    HttpURLConnection httpConn;
    HashMap<String, String> nameValuePair;
    Context context;

    public httpres(Context in_context,String in_url, boolean in_flag) {

        postFlag=in_flag;
        context=in_context;
        url=in_url;
        if(nameValuePair==null) {
            nameValuePair = new HashMap<String, String>();
        }
        httpClient_set();
    }

    @Override
    protected Long doInBackground(String... string) {
        // The string arguments given to execute are not read; only postFlag chooses the method.
        dataLoad_start();
        if(postFlag==false) returnStr = getData();
        else returnStr = postData();
        httpClient_stop();
        return null;
    }

    @Override
    protected void onPostExecute(Long result) {
        // Runs on the main thread once the background work ends, so dataLoad overrides may update
        // views.
        free_httpres();
        dataLoad(returnStr);
    }

    //読み込み完了
    public void dataLoad(String data) {

    }

    public void free_httpres(){
        cancel(true);
    }

    /**
     * Parameters are sent as a UTF-8 form body; writing to the output stream opens the connection,
     * so the method and flags must be set before it.
     */
    public String postData() {

        try {
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);

            String urlParameter = HttpUtil.encodePostParam(nameValuePair);
            byte urlParameterBytes[] = urlParameter.getBytes("UTF-8");
            DataOutputStream out = new DataOutputStream(httpConn.getOutputStream());
            out.write(urlParameterBytes);
            out.close();

            httpConn.connect();

            if(httpConn.getResponseCode()<400){
                InputStream inputStream=httpConn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder=new StringBuilder();
                String line;
                while((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String result = stringBuilder.toString();
                inputStream.close();
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IO failure returns the text "IOException", while a code of 400 or more returns
            // the empty string, so callers can tell the two apart.
            return "IOException";
        }
        return "";
    }

    public String getData() {
        // Unlike postData, both an IO failure and a code of 400 or more yield the empty string.
        String result = "";
        try {
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            if(httpConn.getResponseCode()<400){
                InputStream inputStream=httpConn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder=new StringBuilder();
                String line;
                while((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                result = stringBuilder.toString();
                inputStream.close();
            }
        } catch (IOException e) {
        }
        return result;
    }
    //送信パラメーター
    public void postData_set(String s1, String s2) {

        if(nameValuePair==null) {
            nameValuePair = new HashMap<String, String>();
        }
        // A repeated key overwrites the earlier value.
        nameValuePair.put(s1, s2);
    }

    public void dataLoad_start(){

    }

    public void httpClient_set() {
        // Disconnects any earlier connection before a new one is opened.
        httpClient_stop();
        try {
            URL httpURL = new URL(url);
            httpConn = (HttpURLConnection) httpURL.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpConn.setConnectTimeout(10000);
        httpConn.setReadTimeout(10000);
        WebView webview = new WebView(context);
        WebSettings webSettings = webview.getSettings();
        // Sends the same user agent string a WebView on this device would send.
        String ua = webSettings.getUserAgentString();
        httpConn.setRequestProperty("User-Agent", ua);
    }

    public void httpClient_stop() {
        if(httpConn!=null){
            httpConn.disconnect();
            httpConn=null;
        }
    }
}
