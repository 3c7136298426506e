/*
 * Lists the signed-in customer's downloadable purchases inside the navigation drawer's frame.
 * onCreate registers checkstatus as an observer of the Downloadmodel response, then asks the model
 * for downloads keyed by "user-id". Only a SUCCESS result reaches applydata, which either shows an
 * empty-state layout with a button back to the home page, or stores the order.data array and
 * checks storage permissions. displaydata turns that array into string maps in downloads and gives
 * them, with a permission flag and the view model, to Ced_DownloadsAdapter. It runs at once when
 * both permissions are held, otherwise from onRequestPermissionsResult.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Downloadmodel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_MyDownloadableProducts extends MageNative_NavigationActivity {

    MageNative_SessionManagement session;
    private Downloadmodel downloadmodel;
    ViewGroup content;
    ListView downloadslist;
    /**
     * Request parameters for getDownloadable; only "user-id" is put into it.
     */
    HashMap<String,String>hashmap = new HashMap<>();
    /**
     * One map per entry of the downloads array, appended by displaydata; this list object is what
     * Ced_DownloadsAdapter receives.
     */
    ArrayList<HashMap<String, String>> downloads;
    String customer_id ="";
    JSONObject object;
    /**
     * The order.data array saved by applydata; displaydata iterates it, so it must be set before
     * displaydata runs, including the call from the permission callback.
     */
    JSONArray data;
    String Jstring ="";
    private Ced_NewLoader ced_newLoader;




    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's layout is appended to the drawer activity's frame (attachToRoot true)
        // rather than set as content, so the drawer stays around it; the empty-state layout is
        // later appended to this same container.
        content = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_activity_my_downloadable_products, content, true);
        hide_toolbar();
        downloadslist = (ListView) findViewById(R.id.MageNative_downloadslist);
        // ViewModelProviders.of(this) scopes the model to this activity; the observer is
        // registered before the request is made and follows this activity's lifecycle.
        downloadmodel = ViewModelProviders.of(this).get(Downloadmodel.class);
        downloadmodel.getResponseDownloadable().observe(this, apirequest -> checkstatus(apirequest));

        // Created before the request so displaydata always has a list to append to.
        downloads = new ArrayList<>();

        // The application object is cast to AnalyticsApplication for the session; any exception
        // here is only printed, and then no request is sent and the list stays empty.
        try {
            session = ((AnalyticsApplication)this.getApplication()).getSession();
            customer_id =session.getcustomer_id();
            hashmap.put("user-id",customer_id);
            downloadmodel.getDownloadable(hashmap,ced_newLoader);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only SUCCESS has an effect: LOADING and ERROR do nothing, so a failed request leaves the
     * screen without a list or message.
     */
    private void  checkstatus(Apirequest apirequest) {
        switch (apirequest.status){
            case SUCCESS:
                assert apirequest.data != null;
                applydata(apirequest.data.toString());
                break;
            case LOADING:
                break;
            case ERROR:
                break;
        }
    }

    /**
     * Expects data.order.status. Only the value "success" is followed by reading data.order.data.
     * A missing key throws JSONException, which is printed and shown as a "something went wrong"
     * toast.
     */
    private void applydata(String data) {
        try {
            object = new JSONObject(data);
            // Example: {"data":{"order":{"status":"success","data":[...]}}} takes this branch; any
            // other status text goes to the empty-state branch below.
            if(object.getJSONObject("data").getJSONObject("order").getString("status").equals("success")){
                this.data = object.getJSONObject("data").getJSONObject("order").getJSONArray("data");
                // A non-empty array leads to the permission check; an empty one shows the same
                // empty state as a non-success status.
                if (this.data.length() >0){
                    int Permission_write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int Permission_read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    // Both write and read must already be granted for the list to be built here
                    // without asking.
                    if (Permission_write == PackageManager.PERMISSION_GRANTED && Permission_read == PackageManager.PERMISSION_GRANTED) {
                        displaydata(true);
                    }else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }else {
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }else {
                    // The empty-state view is added into content and its "orderconti" text becomes
                    // a button back to the home page.
                    getLayoutInflater().inflate(R.layout.magenative_empty_downloadable, content, true);
                    ((TextView)findViewById(R.id.orderconti)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent goHomePage;
                            // The session theme is compared with R.string.defaultxt to choose
                            // between MageNative_Homepage and CustomHomepage.
                            if(session.get_theme().equals(getResources().getString(R.string.defaultxt))){
                                goHomePage = new Intent(Ced_MyDownloadableProducts.this, MageNative_Homepage.class);
                            }else{
                                goHomePage = new Intent(Ced_MyDownloadableProducts.this, CustomHomepage.class);
                            }
                            // NEW_TASK together with CLEAR_TASK replaces the whole task with the
                            // home page, so back cannot return here; finish() also ends this
                            // activity.
                            goHomePage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            goHomePage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(goHomePage);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            finish();
                        }
                    });
                    Toast.makeText(this,""+getResources().getString(R.string.notdownloadable), Toast.LENGTH_SHORT).show();

                }

            }else{
                // Any status other than "success" gets the same empty state and home button as an
                // empty download list.
                getLayoutInflater().inflate(R.layout.magenative_empty_downloadable, content, true);
                ((TextView)findViewById(R.id.orderconti)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent goHomePage;
                        if(session.get_theme().equals(getResources().getString(R.string.defaultxt))){
                            goHomePage = new Intent(Ced_MyDownloadableProducts.this, MageNative_Homepage.class);
                        }else{
                            goHomePage = new Intent(Ced_MyDownloadableProducts.this, CustomHomepage.class);
                        }
                        goHomePage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        goHomePage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(goHomePage);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        finish();
                    }
                });
                Toast.makeText(this,""+getResources().getString(R.string.notdownloadable), Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this,""+getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads every entry of data into a map and installs a fresh adapter; the flag is passed
     * through to Ced_DownloadsAdapter unchanged.
     */
    private void  displaydata(Boolean permission) {
        try {

            // A missing key in any entry throws JSONException, which ends the loop before the
            // adapter is set; entries read before it stay in downloads.
            for (int i = 0; i<data.length();i++){
                JSONObject object = data.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                String remaing = object.getString("downloads_remaining");
                String expire = object.getString("access_expires");
                // Example: downloads_remaining "" becomes "unlimited" while "3" stays "3";
                // access_expires read as the text "null", which getString gives for a JSON null,
                // becomes "never".
                remaing = remaing.equals("")?"unlimited": object.getString("downloads_remaining");
                expire = expire.equals("null")? "never": object.getString("access_expires");
                // Readers of these maps must use the keys exactly as spelled here, such as
                // "downloads_remaing".
                map.put("downloads_remaing", remaing);
                map.put("downloads_name", object.getString("download_name"));
                // file is a nested object; both its "file" and "name" strings are copied into the
                // row.
                map.put("file", object.getJSONObject("file").getString("file"));
                map.put("file_name", object.getJSONObject("file").getString("name"));
                map.put("downloads_url", object.getString("download_url"));
                map.put("product_name", object.getString("product_name"));
                map.put("order_id", object.getString("order_id"));
                map.put("access_expires", expire);
                map.put("order_key", object.getString("order_key"));
                map.put("product_id", object.getString("product_id"));
                map.put("download_id", object.getString("download_id"));
                downloads.add(map);
            }
            Ced_DownloadsAdapter downloadsAdapter = new Ced_DownloadsAdapter(this, downloads,permission,downloadmodel);
            // A transparent divider with zero height removes the separator lines between rows.
            downloadslist.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
            downloadslist.setDividerHeight(0);
            downloadslist.setAdapter(downloadsAdapter);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The toolbar home button closes this screen; other items go to the drawer activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return status;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    /**
     * Called with the result of the request made in applydata; the request code is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty result arrays. Both read and write must be granted.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            displaydata(true);
        }else{
            // The list is still built when permission is refused; only the flag given to the
            // adapter changes.
            displaydata(false);

        }
    }
}
