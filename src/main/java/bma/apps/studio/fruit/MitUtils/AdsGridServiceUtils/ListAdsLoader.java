/*
 * Fetches AD_TYPE_5 ads from the server whose base URL comes from the native LoadMakSekure call,
 * and hands the parsed list to an AdsListener. The constructor takes the activity as listener when
 * it implements AdsListener and may start load at once; setListener can replace it afterwards.
 * load posts a one-time download count, then the ad request; the Volley reply goes to parseAds,
 * which fills ads and calls notifyListener. updateCount is public so callers can report a clicked
 * package.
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

public class ListAdsLoader {
	

	
	/**
	 * Success value of the latest reply; notifyListener fires only when it is 1.
	 */
	private int successFlag = 0;
	
	Activity activity;
	
	private String downloadResponse = "", clickedPackage = "";
	private String serverUrl = "";

	/**
	 * Created once in the constructor and only appended to, so a second load adds the next reply's
	 * entries after the earlier ones, duplicates included.
	 */
	private ArrayList<AdsItem> ads;


	private static String INSTALL_PREF_KEY = "install_pref";

	/**
	 * A listener must be in place before a reply with ads arrives, since notifyListener calls it
	 * directly.
	 */
	public AdsListener listener;

    private LoadMakSekure loader;
	
	public ListAdsLoader(Activity act) {
		
		activity = act;
		loader = new LoadMakSekure(activity);
		serverUrl = loader.KetchAdsService();
         ads = new ArrayList<>();
		
		// Set before load runs, so a listening activity is ready when the first reply comes back.
		if (activity instanceof AdsListener) {
			listener = (AdsListener) activity;
		}
		// Requests start here only when ConnectivityReceiver.isConnected() is true; otherwise call load()
		// yourself.
		if(ConnectivityReceiver.isConnected())
		load();
	}
	
	/**
	 * A listener set after construction still gets the reply, because Volley delivers it later on
	 * the main thread.
	 */
	public void setListener(AdsListener listener) {
		this.listener = listener;
	}

	public void load() {
		
		// hasRunBefore() is false only on its first call for this install, so the download count is
		// posted once. The flag file and key are shared with MainAdsLoader and BackAdsDialog, so
		// only the first of them posts.
		if (!hasRunBefore()) {
			updateDownloadCount();
		}
		fetchAds();
	}

	/**
	 * The flag is written before the count request is sent, so a failed count request is not sent
	 * again.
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
		// Example: success 1 with two entries calls onAdsLoaded with both; success 0 or an empty
		// data array calls nothing.
		boolean isAvailable = successFlag == 1 && ads.size() >0;

		if (isAvailable&&ads != null) {
			// Passes the ads list itself, so the listener sees entries appended by later loads.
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

							// Runs on the main thread, so the listener callback does too.
							parseAds(response);

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure notifyListener is not reached, so the listener gets no
							// callback.
							Log.e("Error Grid Ads"," MitListAds::  ==>"+error.getMessage());
						}

					}) {
				
				@Override
				protected Map<String, String> getParams()
				{
					Map<String, String>  params = new HashMap<String, String>();
					
					params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
					
					// This loader asks for AD_TYPE_5; MainAdsLoader sends AD_TYPE_1 and
					// BackAdsDialog AD_TYPE_2.
					params.put(AdsConstants.PARAM_AD_TYPE, AdsConstants.AD_TYPE_5);
					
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
			// getInt throws if success is missing or not a number; the catch keeps the earlier
			// flag and notifyListener still runs.
			successFlag = jObj.getInt("success");
			if (successFlag == 1) {

				JSONArray jsonData = jObj.getJSONArray("data");

				for (int i = 0; i < jsonData.length(); i++) {

					JSONObject adsObject = jsonData.getJSONObject(i);

					// A missing field in one entry throws and stops the loop; entries added before
					// it stay and are reported, since the flag is already 1.
					String appName = adsObject.getString("app_name");
					String packageName = adsObject.getString("package_name");
					String iconUrl = adsObject.getString("app_icon");

					// Add this object to the list of ads
					AdsItem adsItem = new AdsItem();
					adsItem.setAppName(appName);
					adsItem.setPackageName(packageName);
					adsItem.setIconUrl(iconUrl);

					ads.add(adsItem);
					// Points the static AdsItem list at this same list object, so both see the
					// same entries.
					AdsItem.setAds(ads);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs after a parse failure too, so a partly read reply can still reach the listener.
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
	 * Posts this app's package and the clicked one to updatecount.php. Inside getParams the name
	 * clickedPackage means this method's parameter, so each request carries the package it was
	 * built with.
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
