/*
 * Tests the house ad manager. On first construction for a language it parses the bundled asset
 * JSON; once a JSON has been saved, it reads that instead. Helpers build ad JSON with one entry
 * per weight and read an asset with newlines removed. The tests cover taking only data with a
 * newer adid, weighted index choice, the end-time check, the jump URL and its query, saving and
 * loading the image list, and the jsonGet and imageDL downloads, which give null for missing
 * files.
 */
package game.syronor.kemcoad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import game.kemco.kemcoad.imageDL;
import game.kemco.kemcoad.jsonGet;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import testsupport.Await;
import testsupport.StubServerTest;

public class SyronorAdManageTest extends StubServerTest {
    private static final String NEW_JSON_URL = "https://ad.example/ad/androidja.json";

    /**
     * Each weight makes one entry with package "pkgN" and image "N.png", so adJson(id, end, 1, 1)
     * gives two entries with images 0.png and 1.png.
     */
    private static String adJson(String adid, String end, int... weights) {
        StringBuilder ads = new StringBuilder();
        for (int i = 0; i < weights.length; i++) {
            ads.append(i == 0 ? "" : ",").append("{\"packagename\":\"pkg").append(i)
                    .append("\",\"imgurl\":\"https://ad.example/ad/").append(i).append(".png\",\"displaytime\":5,")
                    .append("\"closebtn\":\"1\",\"backgroundcolor\":\"#000000\",\"weight\":").append(weights[i]).append("}");
        }
        return "{\"adid\":\"" + adid + "\",\"adplatform\":\"android\",\"end\":\"" + end + "\",\"jumpurl\":\"https://ad.example/jump\","
                + "\"utmsource\":\"src\",\"utmcampaign\":\"camp\",\"adsource\":[" + ads + "]}";
    }

    private String asset(String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            // Newlines are stripped so the asset text can be compared with getJson.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\n", "");
        }
    }

    @Test
    public void firstInitParsesTheAssetThenTheSavedJsonIsTaken() throws Exception {
        syronorAdManage ja = new syronorAdManage(activity, syronorAdManage.LANGUAGE_JA);
        assertEquals("20260101", ja.getAdid());
        assertEquals(1, ja.getAdDataLength());
        assertEquals("syronor.execreate.othergame", ja.getImagePacname(0));
        assertNotNull(ja.getAdImage(0));
        assertEquals(asset("androidja.json"), ja.getJson());
        assertEquals("20260102", new syronorAdManage(activity, syronorAdManage.LANGUAGE_EN).getAdid());
        assertEquals("20260104", new syronorAdManage(activity, "fr", true).getAdid());

        ja.saveJson(adJson("20270101", "2099-01-01 00:00:00", 1));
        // Saving the image list alongside the JSON lets the next instance load one image for the
        // single saved entry.
        ja.saveAdImageList(ja.getAdImageList());
        syronorAdManage again = new syronorAdManage(activity, syronorAdManage.LANGUAGE_JA);
        assertEquals("20270101", again.getAdid());
        assertEquals(1, again.loadAdImageList().size());
    }

    @Test
    public void updateAndImageListTakeOnlyNewerData() {
        syronorAdManage manage = new syronorAdManage(activity, syronorAdManage.LANGUAGE_JA);
        // An adid older than the current one yields no image list.
        assertNull(manage.jsonImgList(adJson("20250101", "2099-01-01 00:00:00", 1)));
        // updateParse returns true here, yet the older adid is not taken, so the current adid
        // stays.
        assertTrue(manage.updateParse(adJson("20250101", "2099-01-01 00:00:00", 1, 1)));
        assertEquals("20260101", manage.getAdid());
        assertEquals(Arrays.asList("https://ad.example/ad/0.png", "https://ad.example/ad/1.png"),
                manage.jsonImgList(adJson("20270101", "2099-01-01 00:00:00", 1, 1)));
        // Weights 0, 3 and 0 leave only index 1 with a nonzero weight, so all thirty draws of
        // randomAdIndex give 1.
        manage.updateParse(adJson("20270101", "2099-01-01 00:00:00", 0, 3, 0));
        assertEquals("20270101", manage.getAdid());
        assertEquals(3, manage.getAdDataLength());
        for (int i = 0; i < 30; i++) assertEquals(1, manage.randomAdIndex());
    }

    @Test
    public void endDayAndJumpUrl() {
        syronorAdManage manage = new syronorAdManage(activity, syronorAdManage.LANGUAGE_JA);
        // The asset's end time has not passed, so endDayCheck is true; after an update with an end
        // time in the past it turns false.
        assertTrue(manage.endDayCheck());
        manage.setSelectAdPacname("syronor.execreate.othergame");
        // getJumpurl appends the utm values, the selected package and the platform as query
        // parameters, taking the utm values from the asset rather than from adJson.
        assertEquals("https://ad.example/jump?utmsource=dragonprana&utmcampaign=house_ja"
                + "&packagename=syronor.execreate.othergame&adplatform=android", manage.getJumpurl());
        manage.updateParse(adJson("20270101", "2001-01-01 00:00:00", 1));
        assertFalse(manage.endDayCheck());
    }

    @Test
    public void imageListSavesAndLoads() {
        syronorAdManage manage = new syronorAdManage(activity, syronorAdManage.LANGUAGE_JA);
        Bitmap image = manage.getAdImage(0);
        // The same bitmap is saved twice, so the round trip is checked by count and by the second
        // image's width and height.
        manage.saveAdImageList(Arrays.asList(image, image));
        List<Bitmap> loaded = manage.loadAdImageList();
        assertEquals(2, loaded.size());
        assertEquals(image.getWidth(), loaded.get(1).getWidth());
        assertEquals(image.getHeight(), loaded.get(1).getHeight());
    }

    @Test
    public void downloadsGiveTheServedFilesOrNull() throws Exception {
        List<Object> got = new ArrayList<>();
        jsonGet.jsonGetCallback text = new jsonGet.jsonGetCallback() {
            public void onPostExecute(String result) { got.add(result); }
            public void onCancelled() { }
        };
        imageDL.imageGetCallback bytes = new imageDL.imageGetCallback() {
            public void onPostExecute(byte[] result) { got.add(result); }
            public void onCancelled() { }
        };
        // Each download waits for its callback before the next starts, so got holds, in order: the
        // JSON text, null for the missing JSON, the image bytes, and null for the missing image.
        new jsonGet(text).execute(NEW_JSON_URL);
        Await.until(() -> got.size() == 1);
        new jsonGet(text).execute("https://ad.example/ad/none.json");
        Await.until(() -> got.size() == 2);
        new imageDL(bytes).execute("https://ad.example/ad/kemcoad_ad_new.png");
        Await.until(() -> got.size() == 3);
        new imageDL(bytes).execute("https://ad.example/ad/none.png");
        Await.until(() -> got.size() == 4);

        syronorAdManage manage = new syronorAdManage(activity, syronorAdManage.LANGUAGE_JA);
        assertEquals(Arrays.asList("https://ad.example/ad/kemcoad_ad_new.png"), manage.jsonImgList((String) got.get(0)));
        assertNull(got.get(1));
        try (InputStream in = getClass().getResourceAsStream("/stubserver/data/files/ad/kemcoad_ad_new.png")) {
            // The downloaded bytes must equal the test resource file byte for byte.
            assertArrayEquals(in.readAllBytes(), (byte[]) got.get(2));
        }
        assertNull(got.get(3));
    }
}
