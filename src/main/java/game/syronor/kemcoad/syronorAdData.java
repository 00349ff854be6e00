/*
 * A plain holder for one parsed house ad. Header strings are set through setters; each ad's values
 * are appended as a map with setAddata, and each ad image is appended with setAdImg. The code
 * looks up addata and adImg by the same index for one ad, so both lists must be appended in the
 * same order.
 */
package game.syronor.kemcoad;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One house-ad JSON as syronorAdManage parses it: its header values, one map per ad and the ad
 * images in the same order.
 */
public class syronorAdData {
	private String appid;
	private String platform;
	private String endDay;
	private String jumpurl;
	private String utmsource;
	private String utmcampaign;
	/**
	 * Public and never set in this class; whoever fills the object must also set it.
	 */
	public int weighttotal;
	private final List<Map<String, Object>> addata = new ArrayList<>();
	private List<Bitmap> adImg = new ArrayList<>();

	public String getAppid() { return appid; }
	public void setAppid(String appid) { this.appid = appid; }
	public String getPlatform() { return platform; }
	public void setPlatform(String platform) { this.platform = platform; }
	public String getEndDay() { return endDay; }
	public void setEndDay(String endDay) { this.endDay = endDay; }
	public String getJumpurl() { return jumpurl; }
	public void setJumpurl(String jumpurl) { this.jumpurl = jumpurl; }
	public String getUtmsource() { return utmsource; }
	public void setUtmsource(String utmsource) { this.utmsource = utmsource; }
	public String getUtmcampaign() { return utmcampaign; }
	public void setUtmcampaign(String utmcampaign) { this.utmcampaign = utmcampaign; }

	/**
	 * Appends rather than replaces, so an ad's index is the order of the calls.
	 */
	public void setAddata(Map<String, Object> map) { addata.add(map); }
	public Map<String, Object> getAddata(int index) { return addata.get(index); }
	public List<Map<String, Object>> getAddataList() { return addata; }

	public void setAdImg(Bitmap bitmap) { adImg.add(bitmap); }
	public Bitmap getAdImg(int index) { return adImg.get(index); }
	public List<Bitmap> getAdImgList() { return adImg; }
	/**
	 * The caller's list becomes adImg itself, so later setAdImg calls add to that list.
	 */
	public void setAdImgList(List<Bitmap> list) { adImg = list; }
}
