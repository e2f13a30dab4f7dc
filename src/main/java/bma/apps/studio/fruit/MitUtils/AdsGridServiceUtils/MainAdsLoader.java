/*
 * Fetches AD_TYPE_1 ads from the server whose base URL the native LoadMakSekure call returns, and
 * passes them to an AdsListener. The constructor adopts the activity as listener when it
 * implements AdsListener and may call load at once; setListener can swap it later. load sends a
 * one-time download count, then the ad request, whose Volley reply goes to parseAds and on to
 * notifyListener. updateCount reports a clicked package to the server.
 */
package bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import bma.apps.studio.fruit.MitUtils.LoadMakSekure;
import bma.apps.studio.fruit.utils.ConnectivityReceiver;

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

public class MainAdsLoader {


	

	
	/**
	 * Success value of the latest reply, starting at 0; only 1 lets notifyListener call the
	 * listener.
	 */
	private int successFlag = 0;
	
	Activity activity;
	
	private String downloadResponse = "", clickedPackage = "";
	private String serverUrl = "";

	/**
	 * Built once in the constructor and never cleared, so each further load appends another
	 * reply's entries to the earlier ones.
	 */
	private ArrayList<AdsItem> ads;


	private static String INSTALL_PREF_KEY = "install_pref";

	/**
	 * Must be set, by the activity or setListener, before a reply with ads arrives, since
	 * notifyListener calls it directly.
	 */
	public AdsListener listener;

	private LoadMakSekure loader;
	
	public MainAdsLoader(Activity activity) {
		this.activity = activity;
		loader = new LoadMakSekure(this.activity);
		serverUrl = loader.KetchAdsService();
         ads = new ArrayList<>();
		
		// Done before load so a listening activity already receives the first reply.
		if (activity instanceof AdsListener) {
			listener = (AdsListener) activity;
		}
		// Requests start here only when ConnectivityReceiver.isConnected() is true; otherwise nothing is
		// sent until load() is called.
		if(ConnectivityReceiver.isConnected())
			load();
	}
	
	/**
	 * Takes effect for replies still pending, since they are delivered later on the main thread.
	 */
	public void setListener(AdsListener listener) {
		this.listener = listener;
	}

	public void load() {

		
		// hasRunBefore() returns false only on its first call for this install, so the download
		// count is posted once. ListAdsLoader and BackAdsDialog use the same file and key, so
		// whichever runs first posts it.
		if (!hasRunBefore()) {
			updateDownloadCount();
		}
		fetchAds();
	}

	/**
	 * Writes the flag before any count request goes out, so a failed count request is not retried
	 * on a later load.
	 */
	private boolean hasRunBefore() {

		SharedPreferences prf = activity.getSharedPreferences(
				activity.getPackageName(), Context.MODE_PRIVATE);
		boolean ranBefore = prf.getBoolean(INSTALL_PREF_KEY, false);
		if (!ranBefore) {
			prf.edit().putBoolean(INSTALL_PREF_KEY, true).apply();
		}

		return ranBefore;
	}

	private void notifyListener() {
		// Example: success 1 with four entries calls onAdsLoaded with all four; success 0 or an
		// empty data array calls nothing.
		boolean isAvailable = successFlag == 1 && ads.size() >0;

		if (isAvailable&&ads != null) {
			// Hands over the ads list itself, not a copy.
			listener.onAdsLoaded(ads);
		}
	}

	private void fetchAds() {



		try {
			String url = serverUrl + AdsConstants.GET_AD_PATH;

			StringRequest stringRequest = new StringRequest( Request.Method.POST,url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							// Delivered on the main thread, so the listener is called there too.
							parseAds(response);

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// An error only logs; parseAds and the listener are not reached.
							Log.e("Error Grid Ads","==>"+error.getMessage());
						}

					}) {
				
				@Override
				protected Map<String, String> getParams()
				{
					Map<String, String>  params = new HashMap<String, String>();

					params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());

					// This loader sends AD_TYPE_1; ListAdsLoader sends AD_TYPE_5 and BackAdsDialog
					// AD_TYPE_2.
					params.put(AdsConstants.PARAM_AD_TYPE, AdsConstants.AD_TYPE_1);
					
					return params;
				}


				@Override
				public String getBodyContentType() {
					return AdsConstants.CONTENT_TYPE_FORM;
				}
			};

			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(stringRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void parseAds(String response) {
		try {
			JSONObject jObj = new JSONObject(response);
			// A missing or non-numeric success field throws; the catch keeps the earlier flag and
			// notifyListener still runs.
			successFlag = jObj.getInt("success");
			if (successFlag == 1) {

				JSONArray jsonData = jObj.getJSONArray("data");

				for (int i = 0; i < jsonData.length(); i++) {

					JSONObject adsObject = jsonData.getJSONObject(i);

					// A missing field in one entry throws and ends the loop; earlier entries
					// remain and are reported because the flag is already 1.
					String appName = adsObject.getString("app_name");
					String packageName = adsObject.getString("package_name");
					String iconUrl = adsObject.getString("app_icon");

					// Add this object to the list of ads
					AdsItem adsItem = new AdsItem();
					adsItem.setAppName(appName);
					adsItem.setPackageName(packageName);
					adsItem.setIconUrl(iconUrl);

					ads.add(adsItem);
					// The static AdsItem list then refers to this same list object.
					AdsItem.setAds(ads);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Called after a parse failure as well, so a partly read reply can still be delivered.
		notifyListener();
	}
	
	private void updateDownloadCount() {
		
	
		
		try {
			// Sends only this app's package name; the reply is stored and an error is ignored.
			String url = serverUrl + "updatedownloadcount.php";

			StringRequest stringRequest = new StringRequest( Request.Method.POST,url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							downloadResponse = response;
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}

					}) {
				
				@Override
				protected Map<String, String> getParams()
				{
					Map<String, String>  params = new HashMap<String, String>();
					
					params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());

					return params;
				}


				@Override
				public String getBodyContentType() {
					return AdsConstants.CONTENT_TYPE_FORM;
				}
			};

			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(stringRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends this app's package and the clicked one to updatecount.php; in getParams the name
	 * clickedPackage refers to this parameter, so each request keeps the package it was built
	 * with.
	 */
	public void updateCount(String clickedPackage) {
		this.clickedPackage = clickedPackage;
		
		try {
			String url = serverUrl + "updatecount.php";

			StringRequest stringRequest = new StringRequest( Request.Method.POST,url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							downloadResponse = response;
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}

					}) {

				@Override
				protected Map<String, String> getParams()
				{
					Map<String, String>  params = new HashMap<String, String>();
					
					params.put(AdsConstants.PARAM_FROM_PACKAGE, activity.getPackageName());
					params.put(AdsConstants.PARAM_CLICKED_PACKAGE, clickedPackage);

					return params;
				}


				@Override
				public String getBodyContentType() {
					return AdsConstants.CONTENT_TYPE_FORM;
				}
			};

			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(stringRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public interface AdsListener {
		void onAdsLoaded(ArrayList<AdsItem> items);
	}

}
