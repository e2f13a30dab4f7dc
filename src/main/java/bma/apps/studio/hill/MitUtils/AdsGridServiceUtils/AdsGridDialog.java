/*
 * Shows a full-width dialog listing promoted apps fetched from a remote service, and reports
 * downloads and clicks back to that service through Volley. When the device is connected,
 * showAdsDialog sends the download report on the first connected show only, guarded by a
 * shared-preferences flag. It then posts a list request on every connected show. The list response
 * is parsed into AdsItem objects in the shared adsItems field, and populateAdsGrid binds them to
 * the list view through AdsGridAdapter. Tapping a row posts a click report and opens the tapped
 * package through AdTracker.openApp. Every endpoint URL is built by appending a script name to the
 * base URL fetched once in the constructor.
 */
package bma.apps.studio.hill.MitUtils.AdsGridServiceUtils;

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
     * Boolean preference key marking that the download report has been sent; it is static, so
     * every instance checks the same flag.
     */
    private static String prefKey = "install_pref";
    /**
     * Holds the "success" value of the last list response; populateAdsGrid binds rows only when it
     * is 1, and it keeps its old value if parsing fails before that key is read.
     */
    private int successFlag = 0;
    /**
     * Raw body of the last successful download or click report; both success listeners overwrite
     * it.
     */
    private String downloadResponse = "";
    /**
     * Last package name passed to reportClick.
     */
    private String clickedPackage = "";
    /**
     * Endpoint script names are appended to this with no separator, so it is used exactly as
     * KetchAdsService returns it.
     */
    private String baseUrl = "";
    /**
     * Stays null until showAdsDialog inflates the dialog, so populateAdsGrid checks for null
     * before binding.
     */
    private ListView adsList;
    /**
     * Replaced by a new empty list on each showAdsDialog call; parseAdsResponse appends to
     * whichever list the field holds when the response arrives.
     */
    private ArrayList<AdsItem> adsItems;
    private Activity activity;
    private LoadMakSekure urlLoader;

    /**
     * The base URL is read once here, so later values from the loader are not seen by this
     * instance.
     */
    public AdsGridDialog(Activity activity) {
        this.activity = activity;
        this.urlLoader = new LoadMakSekure(this.activity);
        this.baseUrl = urlLoader.KetchAdsService();
    }

    /**
     * Builds and shows the dialog, then sizes its window. The window attributes are copied and
     * reapplied after show(), so the dialog spans the screen width while its height wraps the
     * list.
     */
    public void showAdsDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_ontrendingdialog, null);
        ImageView closeBtn = dialogView.findViewById(R.id.btn_yes_backadsdialog);
        adsList = dialogView.findViewById(R.id.list_adsview_backdialog);
        dialog.setContentView(dialogView);
        // The back button and outside taps cannot dismiss the dialog; only the close button's
        // listener does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        assert window != null;
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        // A new list per show stops rows from an earlier show from being bound a second time.
        adsItems = new ArrayList<>();
        // When offline, nothing is requested, so populateAdsGrid never runs and the list view
        // keeps its layout state.
        if (ConnectivityReceiver.isConnected()) {
            loadAdsOnFirstRun();
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void loadAdsOnFirstRun() {
        // hasRunBefore returns the previous flag value, so the download is reported only on the
        // first connected show.
        if (!hasRunBefore()) {
            reportDownload();
        }
        // The list is requested on every connected show, not only the first one.
        requestAdsList();
    }

    /**
     * Reads the flag, sets it to true if it was false, and returns the old value, so the first
     * call returns false and later calls return true. apply() writes to disk in the background,
     * but the in-memory preferences already hold true for the next call.
     */
    private boolean hasRunBefore() {
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean ranBefore = prefs.getBoolean(prefKey, false);
        if (!ranBefore) {
            prefs.edit().putBoolean(prefKey, true).apply();
        }
        return ranBefore;
    }

    /**
     * Posts a form request for the list. A successful response goes to parseAdsResponse; an error
     * is only logged, so no rows are bound for that show.
     */
    private void requestAdsList() {
        try {
            String url = baseUrl + "getad.php";
            StringRequest req = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseAdsResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", activity.getPackageName());
                    // Sends a fixed adtype value together with this app's own package name.
                    params.put("adtype", "3");
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            AppController.getInstance().addToRequestQueue(req);
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

    /**
     * Expects a JSON object with an integer "success" and, when it is 1, a "data" array of objects
     * with string fields app_name, package_name and app_icon. A JSONException stops the loop, but
     * items added before it remain. For example, if the third entry lacks app_icon, the first two
     * are still bound. populateAdsGrid runs in every case, and a response of
     * {"success":1,"data":[]} binds nothing because the list is empty.
     */
    private void parseAdsResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            successFlag = json.getInt("success");
            if (successFlag == 1) {
                JSONArray items = json.getJSONArray("data");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String app_name = item.getString("app_name");
                    String package_name = item.getString("package_name");
                    String app_icon = item.getString("app_icon");
                    AdsItem adsItem = new AdsItem();
                    adsItem.setAppName(app_name);
                    adsItem.setPackageName(package_name);
                    adsItem.setIconUrl(app_icon);
                    adsItems.add(adsItem);
                    // Runs on each iteration with the same growing list, so by the end of the loop
                    // it has been given every parsed item.
                    AdsItem.setAds(adsItems);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        populateAdsGrid();
    }

    /**
     * Binds only when the last response succeeded and produced at least one item. Each call
     * creates a new adapter.
     */
    private void populateAdsGrid() {
        boolean isDataReady = successFlag == 1 && adsItems.size() > 0;
        if (isDataReady && adsList != null) {
            adsList.setVisibility(View.VISIBLE);
            AdsGridAdapter adapter = new AdsGridAdapter(activity, R.layout.ads_listitem_backdialog, adsItems);
            adsList.setAdapter(adapter);
            adsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the row through the adapter rather than by index into adsItems. The
                    // click report is queued before the app is opened, so its response may arrive
                    // after the activity has left the foreground.
                    String target = ((AdsItem) parent.getItemAtPosition(position)).getPackageName();
                    reportClick(target);
                    AdTracker.openApp(activity, target);
                }
            });
        }
    }

    /**
     * Posts this app's package name once. Errors are ignored, and the preference flag has already
     * been set, so a failed report is not sent again on later shows.
     */
    private void reportDownload() {
        try {
            String url = baseUrl + "updatedownloadcount.php";
            StringRequest req = new StringRequest(Request.Method.POST, url,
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
            AppController.getInstance().addToRequestQueue(req);
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

    /**
     * Public, so code outside the grid can report a click too. It records the target package, then
     * posts it together with this app's package name; errors are ignored.
     */
    public void reportClick(String targetPackage) {
        this.clickedPackage = targetPackage;
        try {
            String url = baseUrl + "updatecount.php";
            StringRequest req = new StringRequest(Request.Method.POST, url,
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
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("frompackagename", activity.getPackageName());
                    params.put("clickedpackagename", targetPackage);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            AppController.getInstance().addToRequestQueue(req);
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }
}
