/*
 * Shows a dialog listing promoted apps fetched by POST from an ads service, and posts download and
 * click counts to that same service. showDialog builds a full-width, non-cancelable dialog and
 * calls loadAds only when ConnectivityReceiver reports a connection. loadAds sends a one-time
 * download count and then requests the ad list. The response callback parses the JSON into adItems
 * and fills the list view, and tapping a row posts a click count and opens the app through
 * AdTracker. Every request goes through the shared AppController queue and completes
 * asynchronously, so showDialog sets adsListView and adItems before any request starts.
 */
package bma.apps.studio.leaf.MitUtils.AdsGridServiceUtils;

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
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AppController;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AdsItem;
import bma.apps.studio.leaf.R;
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

/**
 * Dialog that lists promoted apps loaded from the ads service
 * and reports downloads and clicks back to it.
 */
public class AdsGridDialog {

    // ── Constants ──
    private static String installPrefKey = "install_pref";

    // ── UI Components ──
    private ListView adsListView;

    // ── State ──
    private Activity activity;
    /**
     * Built with the activity and used only to read the ads service base URL.
     */
    private LoadMakSekure urlLoader;
    /**
     * Rows for the list. showDialog recreates it empty and parseAdsResponse appends to it, so the
     * adapter and the click handler index into the same list.
     */
    private ArrayList<AdsItem> adItems;
    /**
     * Holds the "success" value from the last parsed response, and showAdsList shows rows only
     * when it equals 1. If the response is not valid JSON, it keeps its previous value.
     */
    private int successFlag = 0;
    private String lastResponse = "";
    private String clickedPackage = "";
    /**
     * Endpoint names are appended to this with no separator added, so baseUrl + "getad.php" is the
     * whole request address.
     */
    private String baseUrl = "";

    /**
     * Constructor
     *
     * @param parentActivity The parent activity
     */
    public AdsGridDialog(Activity parentActivity) {
        this.activity = parentActivity;
        this.urlLoader = new LoadMakSekure(activity);
        this.baseUrl = urlLoader.KetchAdsService();
    }

    /**
     * Show the ads grid dialog
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(activity);

        // This has to come before setContentView, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.layout_ontrendingdialog, null);

        ImageView btnClose = (ImageView) view.findViewById(R.id.btn_yes_backadsdialog);
        adsListView = (ListView) view.findViewById(R.id.list_adsview_backdialog);

        dialog.setContentView(view);
        // Neither the back button nor a touch outside closes the dialog, so within this class the
        // close image is the only way to dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        assert window != null;

        // Copying the current attributes keeps the other window settings while only the size
        // changes. It runs after show() so that it overrides the size the window was given on
        // display.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Starts a fresh list for each dialog so that reopening does not append to earlier rows.
        // It must exist before loadAds, because the response callback adds to it.
        adItems = new ArrayList<>();

        // Without a connection no request is sent, so this class never fills the list or makes it
        // visible.
        if (ConnectivityReceiver.isConnected()) {
            loadAds();
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Load ads from server
     */
    private void loadAds() {
        // hasRunBefore returns whether the flag was already set. The download count is therefore
        // sent only on the very first load, and never again after the flag is stored.
        if (!hasRunBefore()) {
            sendDownloadCount();
        }
        // The ad list is requested on every load. Both requests are queued without waiting for
        // each other.
        requestAds();
    }

    /**
     * Marks the install flag as set and reports whether it was already set
     *
     * @return true if the flag was already set before this call
     */
    private boolean hasRunBefore() {
        // The flag is stored in the preferences file named after the app package, so it persists
        // across app restarts.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                activity.getPackageName(), Context.MODE_PRIVATE);
        boolean ranBefore = sharedPreferences.getBoolean(installPrefKey, false);

        // apply() writes to disk asynchronously, but the in-memory value changes at once, so a
        // second call in the same process already reads true.
        if (!ranBefore) {
            sharedPreferences.edit().putBoolean(installPrefKey, true).apply();
        }

        return ranBefore;
    }

    /**
     * Request ads from server
     */
    private void requestAds() {
        try {
            // Sent as a form POST carrying this app's package name and a fixed ad type.
            String url = baseUrl + "getad.php";

            StringRequest pstrReq = new StringRequest(
                    Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseAdsResponse(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are only logged. parseAdsResponse is not called, so the list
                            // stays as it was.
                            Log.e("Error Grid Ads", "==>" + error.getMessage());
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", activity.getPackageName());
                    params.put("adtype", "3");
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    // Matches the URL-encoded form body that Volley builds from getParams.
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(pstrReq);

        } catch (Exception e) {
            // If building or queueing the request throws, the dialog stays open with no ads.
            e.printStackTrace();
        }
    }

    /**
     * Parse ads response
     *
     * @param response Server response
     */
    private void parseAdsResponse(String response) {
        try {
            // The expected reply is an object with an integer "success" and, when that is 1, a
            // "data" array of objects holding app_name, package_name and app_icon strings.
            JSONObject object = new JSONObject(response);
            successFlag = object.getInt("success");

            if (successFlag == 1) {
                JSONArray dataArray = object.getJSONArray("data");
                // A missing field throws and ends the loop, but rows added before it stay. For
                // example, if the third of five entries lacks app_icon, two rows are shown.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject mainObj = dataArray.getJSONObject(i);

                    final String appName = mainObj.getString("app_name");
                    final String packageName = mainObj.getString("package_name");
                    final String iconUrl = mainObj.getString("app_icon");

                    AdsItem adsItem = new AdsItem();
                    adsItem.setAppName(appName);
                    adsItem.setPackageName(packageName);
                    adsItem.setIconUrl(iconUrl);
                    adItems.add(adsItem);

                    AdsItem.setAds(adItems);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This call sits outside the try, so rows parsed before a JSONException are still shown.
        // With an empty list or a success value other than 1, showAdsList does nothing.
        showAdsList();
    }

    /**
     * Show ads list if available
     */
    private void showAdsList() {
        boolean adsAvailable = successFlag == 1 && adItems.size() > 0;

        // showDialog assigns the list view before any request is queued, so this check only skips
        // a view that was never created.
        if (adsAvailable && adsListView != null) {
            adsListView.setVisibility(View.VISIBLE);

            // A new adapter over adItems is built for each successful response.
            AdsGridAdapter adapter = new AdsGridAdapter(
                    activity,
                    R.layout.ads_listitem_backdialog,
                    adItems
            );

            adsListView.setAdapter(adapter);

            adsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    // pos indexes adItems directly, because the adapter was built over this same
                    // list and this class adds no header rows.
                    String packageName = adItems.get(pos).getPackageName();

                    // Send click count
                    sendClickCount(packageName);

                    // Launch app
                    AdTracker.openApp(activity, packageName);
                }
            });
        }
    }

    /**
     * Send download count to server
     */
    private void sendDownloadCount() {
        try {
            String url = baseUrl + "updatedownloadcount.php";

            StringRequest pstrReq = new StringRequest(
                    Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The reply is only stored, and nothing in this class reads it.
                            lastResponse = response;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {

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
            AppController.getInstance().addToRequestQueue(pstrReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send click count to server
     *
     * @param clickedPackageName The clicked app package name
     */
    public void sendClickCount(String clickedPackageName) {
        // The value is kept in a field, but the request body reads the captured parameter when
        // Volley calls getParams.
        clickedPackage = clickedPackageName;
        try {
            String url = baseUrl + "updatecount.php";

            StringRequest pstrReq = new StringRequest(
                    Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            lastResponse = response;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // frompackagename is this app and clickedpackagename is the app that was
                    // tapped.
                    params.put("frompackagename", activity.getPackageName());
                    params.put("clickedpackagename", clickedPackageName);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(pstrReq);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
