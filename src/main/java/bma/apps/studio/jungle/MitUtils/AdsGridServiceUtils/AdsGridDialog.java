/*
 * Shows a full-width dialog listing other apps, fetched by POSTing this app's package name to a
 * web service whose base URL comes from the loader built in the constructor. showAdsDialog
 * inflates the layout and, only when connected, calls loadAds. On the first run in this
 * preferences store, loadAds also posts a one-time download count, then requests the ad list. The
 * reply arrives through a callback, is parsed into ads, and is bound to the list only if success
 * is 1 and at least one item came back. Tapping an item posts a click count and opens that package
 * through AdTracker. adsListView, ads and success are shared between showAdsDialog and the network
 * callbacks, so the dialog must be shown before any reply can be handled.
 */
package bma.apps.studio.jungle.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import bma.apps.studio.fruit.MitUtils.AdTracker;
import bma.apps.studio.fruit.MitUtils.LoadMakSekure;
import bma.apps.studio.fruit.utils.ConnectivityReceiver;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AppController;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AdsItem;
import bma.apps.studio.leaf.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsGridDialog {
	private Activity activity;
	private static final String installPrefKey = "install_pref";
	/**
	 * Request URLs are built by appending file names such as getad.php directly to this value, so
	 * it must already end with its own separator.
	 */
	private String baseUrl = "";
	private LoadMakSekure loader;

	public AdsGridDialog(Activity act) {
		this.activity = act;
		loader = new LoadMakSekure(activity);
		baseUrl = loader.KetchAdsService();
	}

	/**
	 * The dialog closes only through the close button, because back presses and outside touches
	 * are turned off.
	 */
	public void showAdsDialog() {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = LayoutInflater.from(activity).inflate(
				R.layout.layout_ontrendingdialog, null);
		ImageView closeButton = (ImageView) dialogView
				.findViewById(R.id.btn_yes_backadsdialog);

		adsListView = (ListView) dialogView
				.findViewById(R.id.list_adsview_backdialog);

		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

		Window window = dialog.getWindow();
		assert window != null;
		// Starts from the window's current attributes so that only width and height change: the
		// dialog spans the screen width and is as tall as its content.
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);

		// Each showing gets a fresh list, so calling showAdsDialog twice does not add a second
		// copy of the items to the earlier ones.
		ads = new ArrayList<AdsItem>();

		// Without a connection no request is made, and the list is never made visible by
		// setAdsToView.
		if (ConnectivityReceiver.isConnected()) {

			loadAds();

		}

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
	}

	private ListView adsListView;
	private ArrayList<AdsItem> ads;
	private int success = 0;
	private String message = "";
	private String clickedPackage = "";

	private void loadAds() {
		// hasRunBefore sets its flag on its first call, so the download count is posted at most
		// once per preferences store, even if that request then fails.
		if (!hasRunBefore())
			addDownloadCount();
		makeJsonArrayRequest();
	}

	/**
	 * Returns the flag's earlier value and sets it as a side effect. The first call returns false
	 * and stores true, and every later call returns true.
	 */
	private boolean hasRunBefore() {

		SharedPreferences prefs = activity.getSharedPreferences(
				activity.getPackageName(), Context.MODE_PRIVATE);
		boolean ranBefore = prefs.getBoolean(installPrefKey, false);
		if (!ranBefore)
			prefs.edit().putBoolean(installPrefKey, true).apply();

		return ranBefore;
	}

	private void makeJsonArrayRequest() {
		try {
			// Sends the form fields packagename and adtype "3"; parseAds handles the reply.
			String url = baseUrl + "getad.php";
			StringRequest strReq = new StringRequest(
					Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							parseAds(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							// A failed request is only logged, so the list stays unbound.
							Log.e("Error Grid Ads", "==>" + error.getMessage());
						}
					}) {

				/*
				 * Passing the request body parameters
				 */

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<>();

					params.put("packagename", activity.getPackageName());
					params.put("adtype", "3");
					return params;
				}

				@Override
				public String getBodyContentType() {
					return "application/x-www-form-urlencoded; charset=UTF-8";
				}
			};

			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(strReq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects an object with an int "success" and, when it is 1, a "data" array whose entries each
	 * carry app_name, package_name and app_icon.
	 */
	private void parseAds(String res) {
		try {
			JSONObject jObj = new JSONObject(res);

			// If "success" is missing, getInt throws, and success keeps its earlier value, which
			// is 0 on the first reply.
			success = jObj.getInt("success");
			if (success == 1) {
				JSONArray adsItemArray = jObj.getJSONArray("data");
				for (int a = 0; a < adsItemArray.length(); a++) {
					JSONObject adsItem = adsItemArray.getJSONObject(a);
					String app_name = adsItem.getString("app_name");
					String package_name = adsItem.getString("package_name");
					String app_icon = adsItem.getString("app_icon");

					AdsItem item = new AdsItem();
					item.setAppName(app_name);
					item.setPackageName(package_name);
					item.setIconUrl(app_icon);
					ads.add(item);
					// Publishes the same growing list through AdsItem after each entry is added.
					AdsItem.setAds(ads);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSONException, so entries parsed before a bad one are still shown when
		// success was 1.
		setAdsToView();
	}

	private void setAdsToView() {
		if (success == 1 && ads.size() > 0) {
			if (adsListView != null) {
				adsListView.setVisibility(View.VISIBLE);

				AdsGridAdapter adapterad = new AdsGridAdapter(activity,
						R.layout.ads_listitem_backdialog, ads);
				adsListView.setAdapter(adapterad);

				adsListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> a, View v,
									int position, long id) {

								// The adapter is given this same ads list, so a row position
								// indexes straight into it.
								String packageName = ads.get(position).getPackageName();
								addClickCount(packageName);
								AdTracker.openApp(activity, packageName);
							}
						});

			}
		}
	}

	private void addDownloadCount() {
		try {
			String url = baseUrl + "updatedownloadcount.php";
			StringRequest strRequest = new StringRequest(
					Request.Method.POST, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							message = response;
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {

				/*
				 * Passing the request body parameters
				 */

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<>();

					params.put("packagename", activity.getPackageName());

					return params;
				}

				@Override
				public String getBodyContentType() {
					return "application/x-www-form-urlencoded; charset=UTF-8";
				}
			};

			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(strRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts frompackagename (this app) and clickedpackagename (the tapped entry) to the count
	 * endpoint; the reply is only stored in message.
	 */
	public void addClickCount(String packageName) {
		clickedPackage = packageName;
		try {
			String url = baseUrl + "updatecount.php";
			StringRequest strRequest = new StringRequest(
					Request.Method.POST, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							message = response;
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}) {

				/*
				 * Passing the request body parameters
				 */

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<>();

					params.put("frompackagename", activity.getPackageName());
					params.put("clickedpackagename", packageName);

					return params;
				}

				@Override
				public String getBodyContentType() {
					return "application/x-www-form-urlencoded; charset=UTF-8";
				}
			};

			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(strRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
