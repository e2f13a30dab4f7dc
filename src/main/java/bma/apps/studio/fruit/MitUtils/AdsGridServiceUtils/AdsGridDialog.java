/*
 * Shows a dialog listing other apps fetched from a remote service, and reports install and click
 * counts to that same service. showAdsDialog builds the dialog and, when a connection exists,
 * calls fetchAds. On the first recorded run, fetchAds also posts a download count before posting
 * the ad request. The ad response arrives through a Volley listener and is parsed into adsList;
 * only then does showAdsList attach an adapter and reveal the list. Tapping a row posts a click
 * count and opens that package through AdTracker, and all three requests build their URL on
 * baseUrl, read once in the constructor.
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
import android.widget.ImageView;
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

/**
 * Needs an Activity, which serves as the dialog context, the preferences owner and the source of
 * the package name sent in every request.
 */
public class AdsGridDialog {

    private Activity activity;
    private LoadMakSekure adsLoader;
    private ListView adsListView;
    /**
     * Created afresh in showAdsDialog and filled by parseAdsResponse; the adapter and the row
     * click handler both read this same list.
     */
    private ArrayList<AdsItem> adsList;
    /**
     * Stays 0 until an ad response with a success field is parsed; showAdsList shows rows only
     * when it is 1.
     */
    private int successCode=0;
    /**
     * Raw body of the latest download or click count response.
     */
    private String lastResponse="";
    /**
     * Boolean key in the preferences file named after the package; absent or false means no
     * earlier run was recorded.
     */
    private static String installPrefKey="install_pref";
    /**
     * Package passed to the latest sendClickCount call.
     */
    private String clickedPackage="";
    /**
     * Prefix of every request URL; each endpoint path is appended to it.
     */
    private String baseUrl="";

    public AdsGridDialog(Activity activity) {

        this.activity=activity;
        adsLoader= new LoadMakSekure(this.activity);
        // Read once here, so every request made by this instance goes to the same service address.
        baseUrl=adsLoader.KetchAdsService();
    }


    public void showAdsDialog(){

        // Final so the button listener below can dismiss it.
        final Dialog myDialog = new Dialog(activity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Inflating the view
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_ontrendingdialog, null);

        ImageView btnYes=dialogView.findViewById(R.id.btn_yes_backadsdialog);
        adsListView=dialogView.findViewById(R.id.list_adsview_backdialog);
        myDialog.setContentView(dialogView);
        // Neither back press nor an outside touch closes the dialog, so the button is the only way
        // to leave it.
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();


        // Attributes are changed after show(), copying the current ones first so only the size
        // differs: full width, height fitted to content.
        WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
        Window window=myDialog.getWindow();

        assert window != null;
        layoutParams.copyFrom(window.getAttributes());

        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(layoutParams);


        // Reset before fetching so a repeated call does not append to an earlier result.
        adsList=new ArrayList<>();

        // With no connection nothing is requested, so the list is never filled or revealed for
        // this dialog.
        if(ConnectivityReceiver.isConnected()){
            fetchAds();
        }

        //Yes button click listener
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });


    }

    /**
     * Method to fetch Ads; on the first run the download count is reported too
     */
    private void fetchAds() {
        // hasRunBefore also records the run, so only the first fetch on an install sends the
        // download count.
        boolean firstRun=! hasRunBefore();

        if(firstRun){
            sendDownloadCount();
        }

        requestAds();
    }

    /**
     * Marks the first run
     * @return whether the app has run before
     */
    private boolean hasRunBefore() {
        SharedPreferences sharedPrefs=activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE);

        boolean ranBefore=sharedPrefs.getBoolean(installPrefKey,false);
        if(!ranBefore){
            // Marks the run on first call; apply() updates the in-memory value at once, so a later
            // call in the same process already reads true.
            sharedPrefs.edit().putBoolean(installPrefKey,true).apply();
        }
        return ranBefore;
    }

    /**
     * Method to Fetch from Server
     */
    private void requestAds(){
        try {

            // POST to the ad path; Volley form-encodes the getParams map as the body.
            String url=baseUrl+AdsConstants.GET_AD_PATH;


            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>()
                    {
                        // Volley delivers responses on the main thread, which lets parsing update
                        // the list view directly.
                        @Override
                        public void onResponse(String response) {
                            // response
                            parseAdsResponse(response);
                        }
                    },
                    new Response.ErrorListener()
                    {
                        // Failures are only logged; nothing is retried and the list stays hidden.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // error
                            Log.e("Error Grid Ads", "==>"+error.getMessage());

                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String>  params = new HashMap<String, String>();
                    params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());
                    params.put(AdsConstants.PARAM_AD_TYPE, AdsConstants.AD_TYPE_3);

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };
            // Queued on the shared AppController queue; this returns before any response arrives.
            AppController.getInstance().addToRequestQueue(postRequest);

        }catch (Exception e){
            // An exception while building or queuing is printed and swallowed, and no request is
            // sent.
            e.printStackTrace();
        }

    }

    /**
     * Method to parse Ads Response
     * @param response
     */
    private void parseAdsResponse(String response) {

        try {
            // Expects an int success and, when it is 1, a data array whose entries hold app_name,
            // package_name and app_icon strings; success 1 with two entries adds two items,
            // success 0 adds none.
            JSONObject adsObject=new JSONObject(response);
            successCode=adsObject.getInt("success");
            if(successCode==1){
                JSONArray adsArray=adsObject.getJSONArray("data");
                // A missing field throws JSONException and ends the loop; items already added stay
                // in adsList.
                for(int i=0;i<adsArray.length();i++){

                    JSONObject adsDetailObject=adsArray.getJSONObject(i);
                    // values from Json
                    String appname=adsDetailObject.getString("app_name");
                    String packageName=adsDetailObject.getString("package_name");
                    String icon=adsDetailObject.getString("app_icon");
                    AdsItem adsItem=new AdsItem();
                    adsItem.setAppName(appname);
                    adsItem.setPackageName(packageName);
                    adsItem.setIconUrl(icon);
                    adsList.add(adsItem);
                    // The growing list is handed to AdsItem.setAds after each added item.
                    AdsItem.setAds(adsList);

                }

            }

        } catch (JSONException e) {
            // Parse errors are only printed; showAdsList still runs, so the result depends on
            // successCode and whatever items were added.
            e.printStackTrace();
        }

        // Show Grid
        showAdsList();
    }

    /**
     * Method To Show ListView Database
     */
    private void showAdsList(){
        // Rows show only for a success code of 1 with at least one item, and only once
        // showAdsDialog has set adsListView.
        boolean isEnabled= (successCode==1 && adsList.size()>0);
        if(isEnabled && adsListView!=null){
            adsListView.setVisibility(View.VISIBLE);
            // The adapter is built on adsList itself.
            AdsGridAdapter adapter=new AdsGridAdapter(activity,R.layout.ads_listitem_backdialog,adsList);
            adsListView.setAdapter(adapter);
            adsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // The row position is used as an index into adsList.
                    String packageName=adsList.get(i).getPackageName();
                    // The click count is queued and the app opened right after; neither waits for
                    // the other.
                    sendClickCount(packageName);

                    //call another app
                    AdTracker.openApp(activity, packageName);

                }
            });

        }
    }

    /**
     * Method to send download count
     */
    private void sendDownloadCount() {
        try {
            // Sends only this app's package; the response is stored and errors are dropped
            // silently.
            String url=baseUrl+"updatedownloadcount.php";


            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            // response
                            lastResponse=response;
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String>  params = new HashMap<String, String>();
                    params.put(AdsConstants.PARAM_PACKAGE_NAME, activity.getPackageName());

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };
            AppController.getInstance().addToRequestQueue(postRequest);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Method to Send Click Count
     * @param clickedPackageName
     */
    public void sendClickCount(final String clickedPackageName){

        // The parameter is final so getParams can read it later, when Volley builds the body.
        clickedPackage=clickedPackageName;
        try {
            String url=baseUrl+"updatecount.php";

            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            // response
                            lastResponse=response;
                        }
                    },
                    new Response.ErrorListener()
                    {
                        // Click count failures are ignored.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String>  params = new HashMap<String, String>();
                    // Pairs the sending app's package with the tapped one.
                    params.put(AdsConstants.PARAM_FROM_PACKAGE, activity.getPackageName());
                    params.put(AdsConstants.PARAM_CLICKED_PACKAGE, clickedPackageName);

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };
            AppController.getInstance().addToRequestQueue(postRequest);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
