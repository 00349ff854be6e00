/*
 * Exercises the HTTP helpers against the stub server. Each callback's output is collected as a
 * string in got, and the test polls with Await until the expected count arrives. itemcodeGet is
 * subclassed to record the full item list, the point-bearing list and errors. httpres posts form
 * fields, and GetUrlconnect fetches a body. HttpUtil.getAsync must call back on the main thread,
 * and once the server is stopped it must still call back, with an empty body.
 */
package game.syronor.billing.common.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import game.syronor.billing.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import stubserver.StubServer;
import testsupport.Await;
import testsupport.StubServerTest;

public class HttpHelpersTest extends StubServerTest {
    /**
     * Shared by every callback in a test; each test gets a fresh instance, so counts start at
     * zero.
     */
    private final List<String> got = new ArrayList<>();

    /**
     * Inner class, so its callbacks can write to got and pass the inherited activity to the
     * superclass.
     */
    private class ItemList extends itemcodeGet {
        ItemList() {
            super(activity);
        }

        @Override
        public void itemList(int id, String[] name, int[] code, int[] count) {
            got.add("items " + id + " " + String.join(",", name));
            assertArrayEquals(new int[] {101, 102, 201}, code);
            assertArrayEquals(new int[] {100, 500, 0}, count);
        }

        @Override
        public void itemPointList(int id, String[] name, int[] code, int[] count) {
            // Only the first two entries are read. The test expects exactly gem100 and gem500
            // here, which leaves out unlock_all, whose count is 0.
            got.add("points " + id + " " + name[0] + "=" + count[0] + "," + name[1] + "=" + count[1]);
        }

        @Override
        public void itemListError(String err) {
            got.add(err);
        }
    }

    @Test
    public void itemListGivesTheAppsEntries() {
        new ItemList().listGet_start();
        // One listGet_start fires both itemList and itemPointList, so the wait is for two entries.
        Await.until(() -> got.size() == 2);
        assertEquals("items 3 gem100,gem500,unlock_all", got.get(0));
        assertEquals("points 2 gem100=100,gem500=500", got.get(1));
    }

    @Test
    public void itemListErrors() throws Exception {
        startWithoutTheAppsItems();
        new ItemList().listGet_start();
        Await.until(() -> got.size() == 1);
        assertEquals("ERR", got.get(0));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        new ItemList().listGet_start();
        // The assert follows without any wait, so the no-network case must report "NOTACCESS"
        // before listGet_start returns.
        assertEquals("NOTACCESS", got.get(1));
    }

    @Test
    public void httpresPostsItsFormBody() {
        httpres http = new httpres(activity, "https://restore.example/link/ios/point_rescue.php", true) {
            @Override
            public void dataLoad(String data) {
                got.add(data);
            }
        };
        http.postData_set("rand_txt", "POST20");
        http.postData_set("p_name", activity.getPackageName());
        http.execute("start");
        Await.until(() -> got.size() == 1);
        assertEquals("20", got.get(0));
    }

    @Test
    public void getUrlconnectHandsOnTheBodyOrEmpty() {
        for (String url : new String[] {"https://items.example/app/item/getitemlist.php?pname=" + activity.getPackageName(),
                "https://items.example/none.json"}) {
            new GetUrlconnect(activity, url, false) {
                @Override
                public void dataLoad(String data) {
                    got.add(data);
                }
            }.start();
            // The first URL brings got to one entry and the second to two, so the wait target
            // depends on the URL in flight. An unknown path still calls dataLoad, with an empty
            // string.
            Await.until(() -> got.size() == (url.endsWith("json") ? 2 : 1));
        }
        assertEquals("gem100=101=100,gem500=102=500,unlock_all=201=0", got.get(0));
        assertEquals("", got.get(1));
    }

    @Test
    public void getAsyncCallsBackOnTheMainThread() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pname", activity.getPackageName());
        HttpUtil.HttpCallback callback = result -> {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            got.add(result.body);
        };
        HttpUtil.getAsync(activity, callback, "https://items.example/app/item/getitemlist.php", null, params);
        Await.until(() -> got.size() == 1);
        // With the server stopped, the second request still reaches the callback, on the main
        // thread and with an empty body.
        StubServer.stop();
        HttpUtil.getAsync(activity, callback, "https://items.example/app/item/getitemlist.php", null, params);
        Await.until(() -> got.size() == 2);
        assertEquals("gem100=101=100,gem500=102=500,unlock_all=201=0", got.get(0));
        assertEquals("", got.get(1));
    }
}
