/*
 * Shows a full-width dialog that cannot be cancelled, lists ads fetched over Volley, and reports
 * installs and clicks back to the same service. The constructor resolves a base URL once through
 * LoadMakSekure. When the device is connected, showAdsDialog builds the view and then posts a
 * one-time download report and an ad request. The ad response flows through parseAds into adItems
 * and successFlag, and showGrid reads both to attach an adapter to the list view. Tapping a row
 * posts a click report and passes the package name to AdTracker.openApp.
 */
package bma.apps.studio.airballon.MitUtils.AdsGridServiceUtils;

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

/*
 * A Dialog Class for AdsGrid Layout
 * */
public class AdsGridDialog {
    /**
     * Filled by parseAds on the Volley callback, then read by showGrid and by the row click
     * listener through the row position. Each showAdsDialog call replaces it with a new empty
     * list.
     */
    private ArrayList<AdsItem> adItems;
    private Activity activity;
    private LoadMakSekure serviceLoader;
    private ListView gridView;
    /**
     * Holds the "success" value of the last ad response, and showGrid shows the list only when it
     * is 1. It stays 0 if the first response fails to parse before this field is read.
     */
    private int successFlag = 0;
    private String responseText = "";
    /**
     * Endpoint names such as "getad.php" are appended directly to baseUrl, so baseUrl must already
     * end with whatever separator the service path needs.
     */
    private String baseUrl = "",clickedPackage="";
    /**
     * Preference key that marks the download count as reported. It is stored in the preferences
     * file named after the app package.
     */
    private static String installPrefKey = "install_pref";
    public AdsGridDialog(Activity mActivity){
        this.activity = mActivity;
        serviceLoader = new LoadMakSekure(activity);
        // Resolved once per instance; every request in this class appends its endpoint to this
        // value.
        baseUrl = serviceLoader.KetchAdsService();
    }
    public void showAdsDialog(){
        final Dialog dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this.activity).inflate(R.layout.layout_ontrendingdialog,null);
        ImageView btn_yes = (ImageView) view.findViewById(R.id.btn_yes_backadsdialog);
        gridView = (ListView) view.findViewById(R.id.list_adsview_backdialog);
        dialog.setContentView(view);
        // With back-press and outside-touch cancelling both off, btn_yes is the only way to close
        // the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The window attributes are copied and widened only after show(), so the dialog fills the
        // screen width while its height follows the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        assert window != null;
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // A fresh list on each call keeps a second showing from appending ads to the ones loaded
        // before.
        adItems = new ArrayList<>();

        // Without a connection neither request is sent, and the list view keeps the visibility
        // given by the inflated layout.
        if (ConnectivityReceiver.isConnected()) {

            // hasRunBefore sets its flag while it checks it, so updateDownloadCount runs only on
            // the first connected showing.
            if (!hasRunBefore()) {
                updateDownloadCount();
            }
            // Asynchronous: the dialog is already visible when the response later reaches
            // parseAds.
            fetchAds();
        }

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });

    }
    /**
     * Returns whether the flag was already set, and sets it if it was not. The first call returns
     * false and every later call returns true until the app data is cleared.
     */
    private boolean hasRunBefore() {

        SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        boolean ranBefore = sharedPref.getBoolean(installPrefKey, false);

        if (ranBefore) {

            return true;

        } else {

            SharedPreferences.Editor editor = sharedPref.edit();
            // apply() persists in the background, but the in-memory preferences update at once, so
            // a second call in the same process already sees true.
            editor.putBoolean(installPrefKey, true).apply();

            return false;
        }
    }

    private void fetchAds(){
        try{
            String url = baseUrl+"getad.php";

            // A POST request; getParams supplies the form fields and getBodyContentType declares
            // them URL-encoded.
            StringRequest urlRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseAds(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure parseAds is never called, so showGrid never runs and the
                            // list is left as inflated.
                            Log.e("Error Grid Ads","==>"+error.getMessage());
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

            // Queued on the shared AppController queue. Volley delivers responses on the main
            // thread, which lets parseAds go on to touch views.
            AppController.getInstance().addToRequestQueue(urlRequest);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Expects {"success":1,"data":[{"app_name","package_name","app_icon"},...]}. A missing key
     * throws a JSONException, which is caught, and items added before the bad entry stay in the
     * list.
     */
    private void parseAds(String response){

        try{
            JSONObject json = new JSONObject(response);
            // If "success" is absent, getInt throws and successFlag keeps its earlier value, which
            // starts at 0.
            successFlag = json.getInt("success");
            if(successFlag ==1) {
                JSONArray jsonArray = json.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    String appName = jo.getString("app_name");
                    String packageName = jo.getString("package_name");
                    String appIcon = jo.getString("app_icon");

                    AdsItem item = new AdsItem();
                    item.setAppName(appName);
                    item.setPackageName(packageName);
                    item.setIconUrl(appIcon);

                    adItems.add(item);
                    AdsItem.setAds(adItems);
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
        // Runs outside the try so the list is still evaluated after a parse error. For example, if
        // success is 1 and the third entry lacks a key, the first two ads are still shown.
        showGrid();
    }
    private void showGrid(){
        // The list is shown only when success is 1 and at least one item parsed; otherwise the
        // view is left untouched and gets no adapter.
        boolean adsAvailable = false;
        if(successFlag == 1 && adItems.size() > 0)
            adsAvailable = true;
        if(adsAvailable  && gridView != null){
            gridView.setVisibility(View.VISIBLE);
            AdsGridAdapter adapter = new AdsGridAdapter(activity,R.layout.ads_listitem_backdialog,adItems);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position indexes adItems directly, which holds because the adapter
                    // was built from this same list.
                    String packageName = adItems.get(position).getPackageName();
                    updateClickCount(packageName);
                    AdTracker.openApp(activity, packageName);
                }
            });
        }
    }
    private void updateDownloadCount(){
        try{
            // Sent at most once, as gated by hasRunBefore, and carries only this app's package
            // name; errors are ignored.
            String url = baseUrl+"updatedownloadcount.php";

            StringRequest urlRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            responseText = response;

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

            AppController.getInstance().addToRequestQueue(urlRequest);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Public, and also records the package in clickedPackage. Errors are ignored, so a failed
     * report does not stop AdTracker.openApp from being called.
     */
    public void updateClickCount(String packageName){
        clickedPackage = packageName;
        try{
            String url = baseUrl+"updatecount.php";

            StringRequest urlRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            responseText = response;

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
                    // The form pairs this app's package as the source with the tapped ad's
                    // package.
                    params.put("frompackagename", activity.getPackageName());
                    params.put("clickedpackagename", packageName);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };

            AppController.getInstance().addToRequestQueue(urlRequest);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
