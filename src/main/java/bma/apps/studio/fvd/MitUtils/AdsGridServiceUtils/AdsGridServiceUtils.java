/*
 * Shows a dialog that cannot be cancelled and that lists promoted apps fetched from a remote
 * service, and reports first-run and click events back to that service. showDialog builds the
 * dialog and calls loadAdsIfNeeded only when ConnectivityReceiver reports a connection.
 * loadAdsIfNeeded queues a download-count update on the first run and then requests the ad list.
 * The ad response arrives later on the Volley listener, is parsed into adsList and then bound to
 * the dialog's ListView, whose item clicks post a click-count update and open the chosen package.
 * gridView, adsList and successFlag carry state from showDialog into these callbacks, so
 * showDialog must run before any response is handled.
 */
package bma.apps.studio.fvd.MitUtils.AdsGridServiceUtils;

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

public class AdsGridServiceUtils {
    private Activity activity;
    private ListView gridView;
    /**
     * Holds the "success" value of the last parsed ad response; showAdsGrid binds the list only
     * when it is 1. It starts at 0, so nothing is shown before a response is parsed.
     */
    private int successFlag = 0;
    /**
     * Raw body of the most recent download-count or click-count response; each of those requests
     * overwrites it.
     */
    private String downloadResult = "";
    /**
     * Package name of the last ad passed to updateClickCount.
     */
    private String clickedPackage = "";
    private ArrayList<AdsItem> adsList;
    /**
     * Service root, read once in the constructor; endpoint file names are appended to it directly,
     * so it must end with the path separator for the URLs to resolve.
     */
    private String baseUrl = "";

    private LoadMakSekure loader;

    /**
     * Set to true the first time hasRunBefore() runs; an absent key reads as false.
     */
    private static String PREF_KEY_INSTALL = "install_pref"; // boolean


    /**
     * baseUrl is set only here, so an instance keeps the service root it read at construction.
     */
    public AdsGridServiceUtils(Activity activity) {
        this.activity = activity;
        loader = new LoadMakSekure(this.activity);
        baseUrl = loader.KetchAdsService();
    }

    /**
     * Builds and shows the dialog before any ads exist; the list is filled in only when the
     * asynchronous response arrives, so the dialog can appear with no entries first.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = LayoutInflater.from(activity);
        View dialogView = li.inflate(R.layout.layout_ontrendingdialog, null);
        ImageView btn_continue = (ImageView) dialogView.findViewById(R.id.btn_yes_backadsdialog);
        gridView = (ListView) dialogView.findViewById(R.id.list_adsview_backdialog);
        dialog.setContentView(dialogView); // set inflated view to dialog
        // Together with the next line, this leaves the continue button as the only way to close
        // the dialog: back presses and outside touches are ignored.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Copies the current window attributes so that only the size changes: MATCH_PARENT makes
        // the dialog span the screen width, and WRAP_CONTENT fits its height to the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        //get the current window on which the layout is inflated and set this dialog
        Window window = dialog.getWindow();
        assert window != null;
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // A new list is made on each showDialog call, so entries from an earlier call are dropped;
        // parseAds appends to this list.
        adsList = new ArrayList<>();
        // With no connection, no request is made, the list stays empty and the ListView never gets
        // an adapter.
        if (ConnectivityReceiver.isConnected()) {
            loadAdsIfNeeded();
        }
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the download-count update only on the first call whose preference flag is absent, then
     * always fetches the ads. The two requests are queued independently, and their responses come
     * back in no fixed order.
     */
    private void loadAdsIfNeeded() {
        if (!hasRunBefore()) {
            updateDownloadCount();
        }
        fetchAds();
    }

    /**
     * Returns the flag's previous value and sets it when it was false. The first call therefore
     * returns false and later calls return true, across restarts too, until the app's preferences
     * are cleared.
     */
    private boolean hasRunBefore() {
        // Uses a private preferences file named after the app's own package.
        SharedPreferences appPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean ranBefore = appPreferences.getBoolean(PREF_KEY_INSTALL, false);
        if (!ranBefore) {
            //It is the first run
            appPreferences.edit().putBoolean(PREF_KEY_INSTALL, true).apply();
        }
        return ranBefore;
    }

    /**
     * Posts a form-encoded request to getad.php carrying this app's package name and the fixed
     * adtype value 3. Volley delivers a success to parseAds on the main thread. An error is only
     * logged, and the list stays empty.
     */
    private void fetchAds() {
        final String url;
        try {
            url = baseUrl + "getad.php";
            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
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

            // The request runs asynchronously on the shared queue held by AppController, so this
            // method returns before any response arrives.
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON object with an integer "success" and, when that is 1, a "data" array of
     * objects with app_name, package_name and app_icon strings. A malformed body or a missing
     * field throws JSONException, which ends parsing at that point but still reaches showAdsGrid.
     * Entries added before the failure remain: with three entries where the second lacks app_icon,
     * only the first is shown.
     */
    private void parseAds(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            successFlag = jObj.getInt("success");
            if (successFlag == 1) {
                JSONArray data = jObj.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject adsData = data.getJSONObject(i);
                    String app_name = adsData.getString("app_name");
                    String pkg_name = adsData.getString("package_name");
                    String app_icon = adsData.getString("app_icon");
                    AdsItem obj = new AdsItem();
                    obj.setAppName(app_name);
                    obj.setPackageName(pkg_name);
                    obj.setIconUrl(app_icon);
                    adsList.add(obj);
                    // Called once per entry with the same growing list, so the last call passes
                    // the list holding every entry parsed so far.
                    AdsItem.setAds(adsList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed outside the try, so the grid update still runs after a parse error.
        showAdsGrid();
    }

    /**
     * Binds the list only when the last response reported success and at least one item was
     * parsed; otherwise the ListView is left as it was.
     */
    private void showAdsGrid() {
        boolean show = false;
        if (successFlag == 1 && adsList.size() > 0) {
            show = true;
        }
        if (show && gridView != null) {
            gridView.setVisibility(View.VISIBLE);
            // The click handler looks up adsList by row position, so the adapter has to show
            // adsList in the same order.
            AdsGridAdapter objAdapter = new AdsGridAdapter(activity, R.layout.ads_listitem_backdialog, adsList);
            gridView.setAdapter(objAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    final String packageName = adsList.get(i).getPackageName();
                    // The click is reported before the app is opened; the report is asynchronous
                    // and its result is not awaited.
                    updateClickCount(packageName);
                    AdTracker.openApp(activity, packageName);
                }
            });
        }
    }


    /**
     * Posts this app's package name to updatedownloadcount.php; the response body goes to
     * downloadResult, and the empty error listener discards failures.
     */
    private void updateDownloadCount() {
        final String url;
        try {
            url = baseUrl + "updatedownloadcount.php";
            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    downloadResult = response;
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

            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores packageName in clickedPackage, then posts both this app's package and the clicked
     * package to updatecount.php. Failures are discarded, as in updateDownloadCount.
     */
    public void updateClickCount(String packageName) {
        clickedPackage = packageName;
        final String url;
        try {
            url = baseUrl + "updatecount.php";
            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    downloadResult = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {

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
