/*
 * Shows a full-width dialog that lists apps returned by a remote service and reports installs and
 * clicks back to that service. The base URL comes from LoadMakSekure when the object is built, and
 * each request appends an endpoint name to it and goes onto AppController's shared Volley queue as
 * a form POST. showDialog builds the dialog and, when ConnectivityReceiver reports a connection,
 * sends the install report on first run and then requests the app list. The list response flows
 * through parseAdList into the adItems field and then to showAdGrid, which attaches an adapter
 * only on success with at least one item. Tapping a row posts a click count and hands the package
 * name to AdTracker.openApp.
 */
package bma.apps.studio.interior.MitUtils.AdsGridServiceUtils;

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

import bma.apps.studio.fruit.MitUtils.LoadMakSekure;
import bma.apps.studio.fruit.MitUtils.AdTracker;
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
    private LoadMakSekure serviceLoader;
    private ArrayList<AdsItem> adItems;
    /**
     * Holds the "success" value of the last list response; it stays 0 if parsing fails before that
     * field is read, which keeps showAdGrid from binding.
     */
    private int successCode = 0;
    /**
     * Overwritten by both the download-count and click-count success callbacks with the raw
     * response body.
     */
    private String lastResponse = "";
    private String clickedPackage = "";
    private String baseUrl = "";
    private ListView adsListView;
    /**
     * Key of the first-run flag, stored in the app-private preferences file named after the
     * package.
     */
    private static String installPrefKey = "install_pref";

    public AdsGridDialog(Activity activity) {
        this.activity = activity;
        // Every endpoint URL is this base string with a file name appended directly, with no
        // separator added.
        serviceLoader = new LoadMakSekure(this.activity);
        baseUrl = serviceLoader.KetchAdsService();
    }

    /**
     * The dialog appears immediately with an empty list; rows appear only later, when the list
     * request's callback reaches showAdGrid.
     */
    public void showDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(activity).inflate(R.layout.layout_ontrendingdialog, null);
        ImageView closeBtn = (ImageView) layout.findViewById(R.id.btn_yes_backadsdialog);
        adsListView = (ListView) layout.findViewById(R.id.list_adsview_backdialog);
        dialog.setContentView(layout);
        // Back presses and outside touches are disabled, so closeBtn is the only way to dismiss
        // the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        assert window != null;
        // Current window attributes are copied first so only width and height change: full screen
        // width, height sized to content.
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Reset on each call, so calling showDialog again on the same instance starts from an
        // empty list.
        adItems = new ArrayList<>();
        // Without a connection no request is sent and the list never receives an adapter.
        if (ConnectivityReceiver.isConnected()) {
            trackAndFetchAds();
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void trackAndFetchAds() {
        // hasRunBefore() returns false only before the flag is first stored, so the download
        // count is sent once for each set of app preferences.
        if (!hasRunBefore()) {
            sendDownloadCount();
        }
        fetchAdList();
    }

    /**
     * Reads and sets the flag in one step: the first call returns false and stores true, and every
     * later call returns true.
     */
    private boolean hasRunBefore() {
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean ranBefore = prefs.getBoolean(installPrefKey, false);
        if (!ranBefore) {
            prefs.edit().putBoolean(installPrefKey, true).apply();
        }
        return ranBefore;
    }

    private void fetchAdList() {
        try {
            // Posts packagename plus adtype "3"; a success goes to parseAdList, while an error is
            // only logged and the list stays empty.
            String url = baseUrl + "getad.php";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseAdList(response);
                        }
                    },
                    new Response.ErrorListener() {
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
            AppController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects an object with an int "success" and, when it is 1, a "data" array whose objects
     * carry app_name, package_name and app_icon. A missing key throws JSONException, which ends
     * the loop; items added before it are kept.
     */
    private void parseAdList(String jsonResponse) {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            successCode = json.getInt("success");
            if (successCode == 1) {
                JSONArray data = json.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    String appName = obj.getString("app_name");
                    String packageName = obj.getString("package_name");
                    String iconUrl = obj.getString("app_icon");
                    AdsItem item = new AdsItem();
                    item.setAppName(appName);
                    item.setPackageName(packageName);
                    item.setIconUrl(iconUrl);
                    adItems.add(item);
                    // Publishes the shared list through AdsItem after each item is added.
                    AdsItem.setAds(adItems);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs whether or not parsing succeeded; showAdGrid decides from successCode and adItems.
        showAdGrid();
    }

    private void showAdGrid() {
        // For example, success 1 with an empty data array gives false, and the list keeps whatever
        // visibility the layout gives it.
        boolean hasItems = successCode == 1 && adItems.size() > 0;
        if (hasItems && adsListView != null) {
            adsListView.setVisibility(View.VISIBLE);
            AdsGridAdapter adapter = new AdsGridAdapter(activity, R.layout.ads_listitem_backdialog, adItems);
            adsListView.setAdapter(adapter);
            adsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes adItems directly, which works because the adapter was built
                    // from that same list.
                    String pkg = adItems.get(position).getPackageName();
                    sendClickCount(pkg);
                    AdTracker.openApp(activity, pkg);
                }
            });
        }
    }

    /**
     * Sends the package name once per install, as gated by hasRunBefore; errors are ignored and no
     * retry is made.
     */
    private void sendDownloadCount() {
        try {
            String url = baseUrl + "updatedownloadcount.php";
            StringRequest request = new StringRequest(Request.Method.POST, url,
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
                    params.put("packagename", activity.getPackageName());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            AppController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts this app's package as frompackagename and the tapped package as clickedpackagename;
     * failures are silently ignored.
     */
    public void sendClickCount(String packageName) {
        clickedPackage = packageName;
        try {
            String url = baseUrl + "updatecount.php";
            StringRequest request = new StringRequest(Request.Method.POST, url,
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
                    params.put("frompackagename", activity.getPackageName());
                    params.put("clickedpackagename", packageName);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            AppController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
