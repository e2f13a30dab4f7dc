/*
 * Shows a full-width, non-cancelable exit dialog with No, Yes and More buttons and, when the
 * device is connected, a list of ads from the server. Yes closes the dialog and finishes the
 * activity, No only closes it, and More closes it and calls AdTracker.showMoreApps. The server
 * base URL is read through LoadMakSekure in the constructor; loadAds posts a one-time download
 * count, then fetchAds asks for AD_TYPE_2 ads, and the Volley reply goes through parseAds to
 * populateList, which fills the list and reports clicks through updateCount.
 */
package bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils;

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
import android.widget.Button;
import android.widget.ListView;

import bma.apps.studio.fruit.MitUtils.AdTracker;
import bma.apps.studio.fruit.MitUtils.LoadMakSekure;
import bma.apps.studio.fruit.utils.ConnectivityReceiver;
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

public class BackAdsDialog {
	

	
	/**
	 * Success value of the latest reply; populateList shows ads only when it is 1, and it starts
	 * at 0.
	 */
	private int successFlag = 0;
	
	Activity activity;
	
	/**
	 * downloadResponse keeps the reply of the most recent count request; clickedPackage keeps the
	 * package last passed to updateCount.
	 */
	private String downloadResponse = "", clickedPackage = "";
	/**
	 * Request paths such as getad.php are appended to this string as they are, with nothing added
	 * between them.
	 */
	private String serverUrl = "";

	private ArrayList<AdsItem> ads;

	/**
	 * Key of the boolean, in the preferences file named after the package, that ListAdsLoader and
	 * MainAdsLoader also read and set, so one download-count post covers all three classes.
	 */
	private static String INSTALL_PREF_KEY = "install_pref";
	
	private LoadMakSekure loader;
	
	private ListView adsListView;
	
	public BackAdsDialog(Activity act) {
		activity = act;
		// The base URL is read once here, and every request from this instance uses it.
		loader = new LoadMakSekure(activity);
		serverUrl = loader.KetchAdsService();
	}
	
	public void show() {
		
		 final Dialog dialog  = new Dialog(activity);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		 final View view  = LayoutInflater.from(activity).inflate(R.layout.layout_onbackdialog,null);
		 
		 Button btnNo  = (Button) view.findViewById(R.id.btn_no_backadsdialog);
		 
		 Button btnYes  = (Button) view.findViewById(R.id.btn_yes_backadsdialog);
		 
		 
		 Button btnMore = (Button) view.findViewById(R.id.btn_more_backadsdialog);
		 
		 // Kept in a field because populateList fills it later, once the network reply arrives.
		 adsListView  = (ListView) view.findViewById(R.id.list_adsview_backdialog);

		dialog.setContentView(view);
		// Neither the back key nor an outside touch closes the dialog, so the three buttons are
		// the only ways to dismiss it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Copies the window's current attributes and overrides only width and height, so the
		// dialog spans the screen width and its height follows the content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		assert window != null;
		lp.copyFrom(window.getAttributes());
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		 // A new list on each show, so ads from an earlier show are not carried over; parseAds
		 // appends to this one.
		 ads = new ArrayList<>();
		
		
		// Offline, no request is sent and the list view is never given an adapter for this
		// showing.
		if(ConnectivityReceiver.isConnected())
		loadAds();
		
		btnNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				
				
			}
		});
		
		
		btnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				activity.finish();
				
				
			}
		});
		
		
		btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				AdTracker.showMoreApps(activity);
				
				
			}
		});
		
		
	}
	
	private void loadAds() {
		
		// hasRunBefore sets the flag on its first call, so the download count goes out once per
		// install across this class and both loaders.
		if (!hasRunBefore()) {
			updateDownloadCount();
		}
		fetchAds();
	}

	/**
	 * The flag is written before the count request is even queued, so the first call returns
	 * false, every later one true, and a failed count request is not sent again.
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


	private void fetchAds() {



		try {
			String url = serverUrl + AdsConstants.GET_AD_PATH;

			// Volley calls getParams and getBodyContentType while building the body, so
			// packagename and adtype go out as a form-encoded POST.
			StringRequest stringRequest = new StringRequest( Request.Method.POST,url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							// Volley delivers this on the main thread, so parseAds and
							// populateList can touch the list view directly.
							parseAds(response);
							Log.e("onResponse: ","Back diloge Respons...:::>>  "+response );

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network or server error nothing is parsed and populateList is
							// not reached.
							Log.e("Error Grid Ads","==>"+error.getMessage());
						}

					}) {
				
				@Override
				protected Map<String, String> getParams()
				{
					Map<String, String>  params = new HashMap<String, String>();
					
					params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
					
					// This dialog asks for AD_TYPE_2, while ListAdsLoader sends AD_TYPE_5 and
					// MainAdsLoader AD_TYPE_1.
					params.put(AdsConstants.PARAM_AD_TYPE, AdsConstants.AD_TYPE_2);
					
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
			// A failure while building or queuing the request is only printed; the dialog and its
			// buttons still work without ads.
			e.printStackTrace();
		}

	}

	private void parseAds(String response) {

		try {
			JSONObject jObj = new JSONObject(response);
			// getInt throws if success is missing or not a number; the catch then keeps the
			// earlier flag and populateList still runs.
			successFlag = jObj.getInt("success");
			// Any value other than 1 skips the data array, so nothing is added.
			if (successFlag == 1) {

				JSONArray jsonData = jObj.getJSONArray("data");

				for (int i = 0; i < jsonData.length(); i++) {

					JSONObject adsObject = jsonData.getJSONObject(i);

					// A missing field in one entry throws and ends the loop; entries added before
					// it stay and are still shown, since the flag is already 1.
					String appName = adsObject.getString("app_name");
					String packageName = adsObject.getString("package_name");
					String iconUrl = adsObject.getString("app_icon");

					// Add this object to the list of ads
					AdsItem adsItem = new AdsItem();
					adsItem.setAppName(appName);
					adsItem.setPackageName(packageName);
					adsItem.setIconUrl(iconUrl);

					ads.add(adsItem);
					// Points the static AdsItem list at this same list object, so it grows along
					// with ads.
					AdsItem.setAds(ads);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs after a parse failure too, so a partly read reply can still be shown.
		populateList();
	}
	
	private void populateList() {
		
		// Example: success 1 with three entries shows three rows; success 1 with an empty data
		// array, or success 0, leaves the list view untouched.
		boolean isAvailable = successFlag == 1 && ads.size() >0;

		if (isAvailable && adsListView != null) {
			adsListView.setVisibility(View.VISIBLE);
			// The adapter is given the same ads list, so row order matches list order.
			AdsGridAdapter adapter = new AdsGridAdapter(activity,
					R.layout.ads_listitem_backdialog, ads);

			adsListView.setAdapter(adapter);
			adsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {

					// The row position indexes ads directly, which holds because the adapter shows
					// the same list in the same order.
					String clickedPackage = ads.get(arg2).getPackageName();
					// The click is reported before AdTracker.openApp is handed the package.
					updateCount(clickedPackage);
					AdTracker.openApp(activity, clickedPackage);

				}
			});
		}
		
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
	 * Posts this app's package as frompackagename and the clicked one as clickedpackagename to
	 * updatecount.php. Inside getParams the name clickedPackage resolves to this method's
	 * parameter, so each request carries the package it was built with even if the field changes
	 * later.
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
}
