/*
 * Plain holder for one advertised app's name, package and icon URL, each starting as an empty
 * string, plus a static list that the loaders point at the ads list they are filling.
 */
package bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

public class AdsItem {

	public static ArrayList<AdsItem> ads = new ArrayList<>();


	String appName = "",packageName = "", iconUrl = "";

	public static ArrayList<AdsItem> getAds() {
		return ads;
	}

	public static void setAds(ArrayList<AdsItem> ads) {
		AdsItem.ads = ads;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}


}
