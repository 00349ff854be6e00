/*
 * Tests the billing wrapper through a Game subclass that records each callback as a string in
 * events. The list is synchronized because callbacks may arrive from other threads. StandInStore
 * is given products and purchases for the activity before the wrapper is built. started() waits
 * for the init callback and checks that the inventory holds 500 points for "gem500". The tests
 * cover prices, a cancelled purchase followed by an empty restore, restore result codes per
 * product, item-list failures, the saved backup, signature checks and the Play Pass restore at
 * start.
 */
package game.syronor.billing.gplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.StandInStore;

import game.syronor.billing.SyronorBilling;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import stubserver.StubServer;
import testsupport.Await;
import testsupport.StubServerTest;

public class BillingV3MainTest extends StubServerTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** The game's side, as it subclasses BillingV3Main. */
    private class Game extends BillingV3Main {
        Game() {
            super(activity, "", Arrays.asList("gem100", "gem500", "unlock_all"));
        }

        @Override
        public void initComplete(SyronorInventory inventory, List<ProductDetails> details) {
            events.add("init " + inventory.getConsumablePoint("gem500"));
        }

        @Override
        public void biillingError(String error) {
            events.add(error);
        }

        @Override
        public void purchaseComplete(List<String> errList) {
            List<String> sorted = new ArrayList<>(errList);
            Collections.sort(sorted);
            events.add(String.join(";", sorted));
        }

        @Override
        public void item_Get(int pointDigit, String[] sku, String dlContent, String[] developerPayload) {
            events.add(pointDigit + " " + dlContent);
        }
    }

    private Game started() {
        Game game = new Game();
        Await.until(() -> events.size() == 1);
        // Removing the init event lets each test count its own events from zero.
        assertEquals("init 500", events.remove(0));
        return game;
    }

    @Test
    public void setupGivesInventoryAndPrices() {
        StandInStore.addProduct(activity, "gem100", "¥120");
        StandInStore.addProduct(activity, "gem500", "¥480");
        Game game = started();
        // Only products added to StandInStore appear, so "unknown" is dropped; each known entry is
        // written as name=price followed by a comma.
        assertEquals("GET_ITEM_LIST:gem100=¥120,gem500=¥480,",
                game.getGplayItemList(new String[] {"gem100", "gem500", "unknown"}));
    }

    @Test
    public void buyingIsCancelledAndNothingIsRestored() {
        StandInStore.addProduct(activity, "gem100", "¥120");
        Game game = started();
        game.start_Billing("gem100");
        Await.until(() -> events.size() == 1);
        game.start_Restore();
        Await.until(() -> events.size() == 2);
        // With nothing bought, restore reports NOTPAY after the cancel error.
        assertEquals(Arrays.asList("BILLINGERROR_USER_CANCELED", "NOTPAY"), events);
    }

    @Test
    public void restoredPurchasesAreCheckedAgainstInventoryAndSignature() throws Exception {
        StandInStore.addPurchase(activity, "{\"productId\":\"gem100\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", "c2ln");
        StandInStore.addPurchase(activity, "{\"productId\":\"gem999\",\"purchaseToken\":\"t2\",\"purchaseState\":0}", "c2ln");
        started().start_Restore();
        Await.until(() -> events.size() == 1);
        // Each restored purchase reports product, status and points. errList order is not fixed,
        // so purchaseComplete sorts it before joining. gem100 is in the inventory with 100 points;
        // gem999 is not and gets -1.
        assertEquals("gem100:ERR:100;gem999:VERIFYERR:-1", events.get(0));
    }

    @Test
    public void itemListFailuresAreReported() throws Exception {
        // When the list server lacks this app's items, the init reports "ERR". The second Game,
        // built after the server is stopped, reports "ACCESSERROR".
        startWithoutTheAppsItems();
        new Game();
        Await.until(() -> events.size() == 1);
        StubServer.stop();
        new Game();
        Await.until(() -> events.size() == 2);
        assertEquals(Arrays.asList("ERR", "ACCESSERROR"), events);
    }

    @Test
    public void savedBackupAndItemRules() {
        // The backup pairs each item with its points as "a,p=50,b,p=20". pay_result sums them to
        // 50 + 20 = 70 and joins the names into "a,b".
        activity.getSharedPreferences(activity.getPackageName() + ".BILLING_BACKUP", Context.MODE_PRIVATE)
                .edit().putString("BACKUP", "a,p=50,b,p=20").commit();
        Game game = started();
        game.pay_result();
        assertEquals("70 a,b", events.get(0));
        // dlItemCheck compares comma lists regardless of order: "a,b" matches "b,a" but not "a,c".
        // payPoint_re gives -1 for an unknown product.
        assertTrue(game.dlItemCheck("a,b", "b,a"));
        assertFalse(game.dlItemCheck("a,b", "a,c"));
        assertEquals(-1, game.payPoint_re("x"));
    }

    @Test
    public void signatureCheck() throws Exception {
        // A fresh RSA pair signs the JSON with SHA1withRSA, and the key and signature are passed
        // base64-encoded without line wraps. Changed data and a null key must both fail.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("{\"a\":1}".getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        assertTrue(Security.verifyPurchase(key, "{\"a\":1}", signature));
        assertFalse(Security.verifyPurchase(key, "{\"a\":2}", signature));
        assertFalse(Security.verifyPurchase(null, "{\"a\":1}", signature));
    }

    @Test
    public void playPassRestoreAtStart() throws Exception {
        StandInStore.addPurchase(activity, "{\"productId\":\"gem100\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", "c2ln");
        SyronorBilling.setCallback(() -> events.add("close"));
        // requestRestoreAppStart is expected to end by invoking the static callback. With only a
        // gem100 purchase in the store, getPlayPassUse is expected to be false afterwards.
        new SyronorBilling(activity, 0, true).requestRestoreAppStart();
        Await.until(() -> events.size() == 1);
        assertFalse(SyronorBilling.getPlayPassUse(activity));
    }
}
