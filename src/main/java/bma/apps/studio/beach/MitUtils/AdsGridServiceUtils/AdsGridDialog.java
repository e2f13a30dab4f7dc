/*
 * Shows a full-width dialog listing promoted apps fetched from a web service, and reports first
 * launches and ad clicks to the same service. showDialog builds the view and, only when
 * ConnectivityReceiver reports a connection, calls loadAdsOnStart, which may post a one-time
 * download count and then requests the ad list. Volley delivers the responses later through the
 * AppController queue: parseAds appends the parsed items to the ads list, and showAdList binds
 * that list to the ListView with a click handler that reports the click and opens the app through
 * AdTracker. The ads list is created in showDialog before any request is sent, and every request
 * is a form-encoded POST to an endpoint appended to baseUrl.
 */
package bma.apps.studio.beach.MitUtils.AdsGridServiceUtils;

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

    /**
     * Key of the boolean kept in the app-private preferences file named after the package; it
     * becomes true once a first launch has been recorded.
     */
    private static String INSTALL_PREF_KEY = "install_pref";

    private Activity activity;
    private LoadMakSekure loader;
    private ListView adsList;

    /**
     * Filled by parseAds and used as the adapter's backing list, so a list position from an item
     * click indexes straight into it.
     */
    private ArrayList<AdsItem> ads;

    /**
     * The "success" field of the last ad response; showAdList requires it to equal 1. It stays at
     * its previous value if parsing fails before the field is read.
     */
    private int success = 0;
    private String countResponse = "";

    private String clickedPackage = "";

    /**
     * Prefix for every request URL; endpoint names are appended with no separator added, so the
     * prefix has to end with one.
     */
    private String baseUrl = "";

    public AdsGridDialog(Activity activity){
        this.activity = activity;
        loader = new LoadMakSekure(this.activity);
        // Read once here; every request built later reuses this value.
        baseUrl = loader.KetchAdsService();
    }

    public void showDialog(){
        // The dialog is a local; only the close button's listener holds it, so nothing outside
        // this method can dismiss it.
        final Dialog open_content_view = new Dialog(activity);
        open_content_view.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final LayoutInflater factory = LayoutInflater.from(activity);
        final View view = factory.inflate(R.layout.layout_ontrendingdialog, null);
        final ImageView yes_open = (ImageView) view.findViewById(R.id.btn_yes_backadsdialog);
        adsList = (ListView) view.findViewById(R.id.list_adsview_backdialog);

        open_content_view.setContentView(view);
        // Back press and outside touches are both disabled, leaving the close image as the only
        // way to dismiss the dialog.
        open_content_view.setCancelable(false);
        open_content_view.setCanceledOnTouchOutside(false);
        open_content_view.show();
        // Size is set after show() by copying the window's current attributes and overriding width
        // and height, which stretches the dialog to the screen width while its height follows the
        // content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = open_content_view.getWindow();
        assert window != null;
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Created before any request so parseAds always has a list to append to; each showDialog
        // call starts with a fresh, empty list.
        ads = new ArrayList<AdsItem>();

        // Offline, no request is sent and the list is never filled, but the dialog still shows
        // with its close button.
        if( ConnectivityReceiver.isConnected() ) {
            loadAdsOnStart();
        }

        yes_open.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                open_content_view.dismiss();
            }
        });
    }

    private void loadAdsOnStart(){
        // hasRunBefore returns the stored flag before setting it. It is false only on the first
        // call after install or after app data is cleared, so the download count is posted once.
        boolean ranBefore = hasRunBefore();

        if(!ranBefore){
            updateDownloadCount();
        }

        // The ad list is requested on every online open, whether or not the count was posted;
        // nothing here orders the two responses.
        getAds();
    }

    private boolean hasRunBefore() {

        // Preferences file named after the app's package and private to the app.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean ranBefore = sharedPreferences.getBoolean(INSTALL_PREF_KEY, false);

        // Remember that the app has been opened, so the download is only counted once.
        if (!ranBefore) {
            sharedPreferences.edit().putBoolean(INSTALL_PREF_KEY, true).apply();
        }

        return ranBefore;
    }

    private void getAds(){
        try {
            String url = baseUrl + "getad.php";

            // Success hands the raw body to parseAds; failure is only logged, so the list stays
            // unfilled.
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseAds(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {

                //Pass Your Parameters here
                @Override
                protected Map<String, String> getParams() {
                    // Form fields sent: this app's package name and a fixed adtype value.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("packagename", activity.getPackageName());
                    params.put("adtype", "3");

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    // Matches the form fields from getParams, which Volley encodes as the request
                    // body.
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

            };

            // Queued on the shared AppController queue; any exception while building or queuing is
            // printed and swallowed, so nothing reaches the caller.
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"success":1,"data":[{"app_name":…,"package_name":…,"app_icon":…}]}. A missing key
     * or malformed body throws JSONException, which is printed; items added before the failure
     * stay in the list, and showAdList still runs.
     */
    private void parseAds(String jsonResponse){
        try {
            JSONObject jObj = new JSONObject(jsonResponse);
            success = jObj.getInt("success");

            // Any other success value leaves ads as it was.
            if(success == 1){
                JSONArray data = jObj.getJSONArray("data");

                for(int i = 0; i < data.length(); i++){
                    JSONObject obj = data.getJSONObject(i);

                    String appName = obj.getString("app_name");
                    String packageName = obj.getString("package_name");
                    String iconURL = obj.getString("app_icon");

                    AdsItem item = new AdsItem();

                    item.setAppName(appName);
                    item.setPackageName(packageName);
                    item.setIconUrl(iconURL);

                    ads.add(item);
                    AdsItem.setAds(ads);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showAdList();
    }

    private void showAdList(){
        // The local shadows the field. Example: success 1 with three items shows the list; success
        // 1 with an empty data array shows nothing.
        boolean success = this.success == 1 && ads.size() > 0;
        if(success){
            if(adsList != null){
                adsList.setVisibility(View.VISIBLE);
                AdsGridAdapter adapter = new AdsGridAdapter(activity, R.layout.ads_listitem_backdialog, ads);
                adsList.setAdapter(adapter);

                adsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter was built on this same list, so the clicked row's position
                        // picks the matching item.
                        String packageName = ads.get(position).getPackageName();

                        // The click report is queued without waiting for its response, so the app
                        // is opened at once.
                        updateClickCount(packageName);
                        AdTracker.openApp(activity, packageName);
                    }
                });
            }
        }
    }

    /**
     * Reports a first launch of this package to the service. The preference flag is already set
     * before this runs and errors are ignored, so the post is not sent again on a later launch
     * even if this one fails.
     */
    private void updateDownloadCount(){
        try {
            String url = baseUrl + "updatedownloadcount.php";

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    countResponse = response;
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {

                //Pass Your Parameters here
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("packagename", activity.getPackageName());

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

            };
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports that packageName was opened from this app, sending both package names; the response
     * text replaces countResponse and errors are dropped. Public, so it can be called without
     * showing the dialog, since baseUrl is set in the constructor.
     */
    public void updateClickCount(String packageName){
        clickedPackage = packageName;

        try {
            String url = baseUrl + "updatecount.php";

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    countResponse = response;
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {

                //Pass Your Parameters here
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("frompackagename", activity.getPackageName());
                    params.put("clickedpackagename", packageName);

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

            };
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
