/*
 * Fetches the product list for the app's package and splits it into all items and the items with a
 * positive count, passing both to abstract callbacks. listGet_start checks connectivity and runs
 * an httpres GET. Its dataLoad override either reports an error or passes the comma-split reply to
 * item_check.
 */
package game.syronor.billing.common.http;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//商品リスト受信
public abstract class itemcodeGet {

    private httpres http;

    private String pacname = "";
    private Activity act;

    private static final String ITEM_LIST_URL = "https://items.example/app/item/getitemlist.php?";

    public itemcodeGet(Activity in_act) {
        act = in_act;
        pacname = act.getPackageName();
    }

    //読み込み完了
    public abstract void itemList(int id, String[] name, int[] code, int[] count);

    public abstract void itemListError(String err);

    public abstract void itemPointList(int id, String[] name, int[] code, int[] count);

    public void listGet_start() {

        String url = ITEM_LIST_URL + "pname=" + pacname;
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // Without an active connected network no request is made and the error is "NOTACCESS".
        if (ni != null && ni.isConnected()) {

            http = new httpres(act,url, false) {
                @Override
                public void dataLoad(String rep) {
                    // An empty reply, which httpres also returns when the request fails, is
                    // reported as "ACCESSERROR"; an "ERR" reply is passed on as the error.
                    if (rep != null && !rep.isEmpty()) {
                        if (rep.equals("ERR") && !rep.equals("=")) {
                            itemListError(rep);
                        } else {
                            String[] res = rep.split(",", 0);
                            item_check(res);
                        }
                    } else itemListError("ACCESSERROR");
                }
            };
            http.execute("start");

        } else{
            itemListError("NOTACCESS");
        }
    }

    /**
     * Each entry is name=code=count. For "A=1=5,B=2=0", itemList gets 2, [A,B], [1,2], [5,0] and
     * itemPointList gets 1, [A,null], [1,0], [5,0]. The point arrays keep the full length, so only
     * the first pc slots hold data.
     */
    private void item_check(String[] in) {

        String[] point_name = new String[in.length];
        int[] point_code = new int[in.length];
        int[] point_count = new int[in.length];

        String[] item_name = new String[in.length];
        int[] item_code = new int[in.length];
        int[] item_count = new int[in.length];
        int pc = 0;
        for (int i = 0; i < in.length; i++) {
            String[] tok = in[i].split("=", 0);
            // Entries without exactly three parts leave a null name and a zero code and count at
            // their index in the item arrays; a non-numeric code or count throws
            // NumberFormatException.
            if (tok.length == 3) {
                if (Integer.parseInt(tok[2]) > 0) {
                    point_name[pc] = tok[0];
                    point_code[pc] = Integer.parseInt(tok[1]);
                    point_count[pc] = Integer.parseInt(tok[2]);
                    pc++;
                }
                item_name[i] = tok[0];
                item_code[i] = Integer.parseInt(tok[1]);
                item_count[i] = Integer.parseInt(tok[2]);
            }
        }
        itemList(in.length, item_name, item_code, item_count);
        itemPointList(pc, point_name, point_code, point_count);
    }
}
