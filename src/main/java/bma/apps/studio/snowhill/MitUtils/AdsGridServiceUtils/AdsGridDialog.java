/*
 * Shows a non-cancelable, full-width dialog that lists promoted apps fetched from a remote
 * service. The constructor resolves a base URL through LoadMakSekure. showAdsDialog builds the
 * dialog and, only when ConnectivityReceiver reports a connection, calls loadAds, which posts a
 * one-time install report and then a form-encoded request for the ad list. Each request goes
 * through AppController's queue, so its reply arrives later in a listener. parseAdsResponse fills
 * adItems and calls showGrid, which binds the list and sends each tap to reportClick and
 * AdTracker.openApp. successFlag and adItems are shared between those listeners and the grid
 * setup.
 */
package bma.apps.studio.snowhill.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AppController;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AdsGridAdapter;
import bma.apps.studio.fruit.MitUtils.AdsGridServiceUtils.AdsItem;
import bma.apps.studio.leaf.R;
import bma.apps.studio.fruit.MitUtils.LoadMakSekure;
import bma.apps.studio.fruit.MitUtils.AdTracker;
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

public class AdsGridDialog {

    /**
     * Serves as the context for the dialog, the preferences and the adapter, and supplies the
     * package name sent with every request.
     */
    private Activity activity;

    private ListView adsListView;
    /**
     * Assigned in showAdsDialog before loadAds can run, so the response listener always finds a
     * list to append to.
     */
    private ArrayList<AdsItem> adItems;

    private LoadMakSekure adsLoader;
    /**
     * Prefix that each request method joins with its endpoint file name, for example base plus
     * "getad.php".
     */
    private String baseUrl;
    /**
     * Holds the "success" value of the latest ad reply. It keeps its previous value when parsing
     * fails before that key is read, and showGrid shows the list only when it is 1.
     */
    private int successFlag = 0;
    /**
     * Key of the first-run boolean, kept in a preferences file named after the app's package.
     */
    private static String installPrefKey = "install_pref";

    /**
     * Receives the raw body of the download-count and click replies.
     */
    private String lastResponse = "";
    /**
     * Package name most recently passed to reportClick.
     */
    private String clickedPackage = "";

    /**
     * Resolves the service base URL once; every request method appends its own endpoint to it.
     */
    public AdsGridDialog(Activity activity) {
        this.baseUrl = "";
        this.activity = activity;
        adsLoader = new LoadMakSekure(this.activity);
        baseUrl = adsLoader.KetchAdsService();
    }

    /**
     * Cancel and outside touches are both disabled, so the close image is the only way to dismiss
     * the dialog. The window attributes are copied from the shown window and then changed to full
     * width and content height.
     */
    public void showAdsDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(activity)
                .inflate(R.layout.layout_ontrendingdialog, null);

        ImageView closeButton = (ImageView) dialogView.findViewById(R.id.btn_yes_backadsdialog);

        adsListView = (ListView) dialogView.findViewById(R.id.list_adsview_backdialog);

        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        assert window != null;
        lp.copyFrom(window.getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // A fresh list on each show, so entries from an earlier dialog are not added again.
        adItems = new ArrayList<>();

        // Without a connection no request is sent, and the list keeps the visibility the layout
        // gives it.
        if (ConnectivityReceiver.isConnected()) {
            loadAds();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Both requests are queued one after the other, but each reply arrives on its own, so nothing
     * here orders the install report before the ad list.
     */
    private void loadAds() {
        // hasRunBefore returns the stored flag as it was before the call. This branch therefore
        // runs only while the preference is still unset, which is once per install.
        if (!hasRunBefore()) {
            reportDownloadCount();
        }
        fetchGridAds();
    }

    /**
     * Reads and sets the flag in one step. The first call sees false, writes true with apply() and
     * returns false; every later call returns true.
     */
    private boolean hasRunBefore() {
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean(installPrefKey, false);
        if (!ranBefore) {
            preferences.edit().putBoolean(installPrefKey, true).apply();
        }
        return ranBefore;
    }

    /**
     * Posts the fields packagename and adtype "3". A reply goes to parseAdsResponse; a failure is
     * only logged, so showGrid is not reached and the list stays as it was.
     */
    private void fetchGridAds() {
        try {
            String adsUrl = baseUrl + "getad.php";

            StringRequest postRequest = new StringRequest(Request.Method.POST, adsUrl,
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
                // StringRequest builds its POST body from this map, which is sent form-encoded to
                // match the content type declared below.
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

            // Queues the request; the listeners above run once it completes.
            AppController.getInstance().addToRequestQueue(postRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"success":1,"data":[{"app_name","package_name","app_icon"},...]}. A missing key
     * throws JSONException, which ends the loop and keeps the items added so far, and showGrid
     * still runs afterwards.
     */
    private void parseAdsResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            successFlag = jsonObject.getInt("success");

            // Any other success value skips the data array, leaving the list empty.
            if (successFlag == 1) {
                JSONArray data = jsonObject.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject adItem = data.getJSONObject(i);

                    String adItemAppName = adItem.getString("app_name");
                    String adItemPackage = adItem.getString("package_name");
                    String adItemIcon = adItem.getString("app_icon");

                    AdsItem item = new AdsItem();
                    item.setAppName(adItemAppName);
                    item.setPackageName(adItemPackage);
                    item.setIconUrl(adItemIcon);

                    adItems.add(item);
                    // AdsItem is handed the same shared list again after each append.
                    AdsItem.setAds(adItems);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Placed outside the try block so the grid check runs after both a clean parse and a JSON
        // failure.
        showGrid();

    }

    private void showGrid() {
        // For example, success 1 with an empty data array gives false, and the list is not shown.
        boolean shouldShowGrid = successFlag == 1 && adItems.size() > 0;

        // The null check keeps a reply that arrives before the list view is set up from binding
        // anything.
        if (shouldShowGrid && adsListView != null) {
            adsListView.setVisibility(View.VISIBLE);
            AdsGridAdapter adapter = new AdsGridAdapter(activity, R.layout.ads_listitem_backdialog, adItems);
            adsListView.setAdapter(adapter);

            // The adapter was built on adItems itself, so the clicked position indexes that same
            // list. The click is reported before the app is opened.
            adsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String packageName = adItems.get(position).getPackageName();
                    reportClick(packageName);
                    AdTracker.openApp(activity, packageName);
                }
            });
        }

    }

    /**
     * Sends this app's package name to updatedownloadcount.php. Errors are ignored, and the reply
     * body is only stored.
     */
    private void reportDownloadCount() {
        try {
            String countUrl = baseUrl + "updatedownloadcount.php";
            StringRequest request = new StringRequest(Request.Method.POST, countUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            lastResponse = response;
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

            AppController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends this app's package as frompackagename and the tapped one as clickedpackagename to
     * updatecount.php. The request is not retried, and errors are ignored.
     */
    public void reportClick(String packageName) {
        clickedPackage = packageName;
        try {
            String clickUrl = baseUrl + "updatecount.php";
            StringRequest postRequest = new StringRequest(Request.Method.POST, clickUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            lastResponse = response;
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
                    params.put("clickedpackagename", packageName);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

            };

            AppController.getInstance().addToRequestQueue(postRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
