/*
 * Fills a ListView with one row per download record, each a map of string fields, and turns a tap
 * on a row's download icon into a download. A tap works only when the permission flag given to the
 * constructor is true. It fills the shared hashMap with the row's order_key, product_id and
 * download_id and asks Downloadmodel for a link. The result returns through the observer set in
 * the constructor to checkstatus and then downloadfile, which starts Ced_DownloadFileFromURL under
 * the name held in file_name. Because hashMap and file_name are shared, the row tapped last
 * decides both.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.Ced_MageNative_Network.Ced_DownloadFileFromURL;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Downloadmodel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Ced_DownloadsAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so all adapter instances share it, and each constructor replaces it with one from
     * its own activity.
     */
    private static LayoutInflater inflater = null;
    /**
     * Points to the file name view of the row tapped last. downloadfile names the saved file from
     * it.
     */
    private TextView file_name;
    /**
     * One map reused for every request. Each tap overwrites the same three keys, so no value from
     * another row survives.
     */
    HashMap<String, String> hashMap;
    String Jstring = "";
    /**
     * Fixed at construction, so a permission granted later is not seen by this adapter.
     */
    Boolean permiss = false;
    private Downloadmodel downloadmodel;
    private Ced_NewLoader ced_newLoader;

    /**
     * activity must be a FragmentActivity, because it is cast to one to observe the view model's
     * data.
     */
    public Ced_DownloadsAdapter(Activity a, ArrayList<HashMap<String, String>> d, Boolean permiss, Downloadmodel downloadmodel) {
        activity = a;
        data = d;
        this.permiss = permiss;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        hashMap = new HashMap<>();
        this.downloadmodel = downloadmodel;

        this.downloadmodel.getData().observe((FragmentActivity) activity, this::checkstatus);


        ced_newLoader = new Ced_NewLoader(activity);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, boxed, and not the row map; getItemId likewise returns the
     * position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Both branches bind alike. A null convertView is inflated fresh; otherwise the recycled view
     * is refilled and its listener replaced, so the listener holds this position's views.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        HashMap<String, String> tempval = new HashMap<String, String>();
        final View mView;
        if (convertView == null) {

            mView = inflater.inflate(R.layout.magenative_downloads_items, null);
            tempval = new HashMap<String, String>();

            tempval = data.get(position);

            //Setting all values in listview
            TextView order_number = mView.findViewById(R.id.MageNative_order_id);
            TextView date = mView.findViewById(R.id.MageNative_date);
            TextView title = mView.findViewById(R.id.MageNative_title);
            TextView downloadurl = mView.findViewById(R.id.MageNative_download_url);
            // Each bind moves the shared file_name to this row, so after the list draws it points
            // at the last row bound.
            file_name = mView.findViewById(R.id.MageNative_file_name);
            TextView link_title = mView.findViewById(R.id.MageNative_link_title);
            TextView status = mView.findViewById(R.id.MageNative_status);
            TextView remaining_dowload = mView.findViewById(R.id.MageNative_remaining_dowload);
            ImageView downloadlink = mView.findViewById(R.id.MageNative_Downloadlink);
            final TextView product_id = mView.findViewById(R.id.productid);
            final TextView download_id = mView.findViewById(R.id.downloadid);
            final TextView order_key = mView.findViewById(R.id.orderkey);
            // The row's own file name view, so a download is saved under the name of the row tapped.
            final TextView row_file_name = file_name;

            TextView order_id_tag = mView.findViewById(R.id.MageNative_order_id_tag);
            TextView title_tag = mView.findViewById(R.id.MageNative_title_tag);
            TextView link_title_tag = mView.findViewById(R.id.MageNative_link_title_tag);
            TextView status_tag = mView.findViewById(R.id.MageNative_status_tag);
            TextView remaining_dowload_tag = mView.findViewById(R.id.MageNative_remaining_dowload_tag);


            order_number.setText(tempval.get("order_id"));
            // The date view always shows this dash text; no value from the row map is used for it.
            date.setText("-------");
            title.setText(tempval.get("product_name"));
            downloadurl.setText(tempval.get("downloads_url"));
            file_name.setText(tempval.get("file_name"));
            link_title.setText(tempval.get("file"));
            status.setText(tempval.get("access_expires"));
            // Map keys must match these spellings exactly, for example "downloads_remaing". A
            // missing key gives null, which the TextView shows as empty text.
            remaining_dowload.setText(tempval.get("downloads_remaing"));
            product_id.setText(tempval.get("product_id"));
            order_key.setText(tempval.get("order_key"));
            download_id.setText(tempval.get("download_id"));

            downloadlink.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (permiss) {
                        // Needed because later getView calls move the shared field to whichever
                        // row was bound last, and downloadfile reads it only when the response
                        // arrives.
                        file_name = row_file_name;
                        hashMap.put("order_key", order_key.getText().toString());
                        hashMap.put("product_id", product_id.getText().toString());
                        hashMap.put("download_id", download_id.getText().toString());
                        // The link arrives asynchronously through checkstatus, not as a return
                        // value.
                        downloadmodel.getDownloadLink(hashMap, ced_newLoader);

                    } else {
                        Toast.makeText(activity, "Please allow Storage Permission for this app", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            tempval = new HashMap<String, String>();

            tempval = data.get(position);

            //Setting all values in listview
            TextView order_number = convertView.findViewById(R.id.MageNative_order_id);
            TextView date = convertView.findViewById(R.id.MageNative_date);
            TextView title = convertView.findViewById(R.id.MageNative_title);
            TextView downloadurl = convertView.findViewById(R.id.MageNative_download_url);
            file_name = convertView.findViewById(R.id.MageNative_file_name);
            TextView link_title = convertView.findViewById(R.id.MageNative_link_title);
            TextView status = convertView.findViewById(R.id.MageNative_status);
            TextView remaining_dowload = convertView.findViewById(R.id.MageNative_remaining_dowload);
            ImageView downloadlink = convertView.findViewById(R.id.MageNative_Downloadlink);
            final TextView product_id = convertView.findViewById(R.id.productid);
            final TextView download_id = convertView.findViewById(R.id.downloadid);
            final TextView order_key = convertView.findViewById(R.id.orderkey);
            // The row's own file name view, so a download is saved under the name of the row tapped.
            final TextView row_file_name = file_name;

            TextView order_id_tag = convertView.findViewById(R.id.MageNative_order_id_tag);
            TextView title_tag = convertView.findViewById(R.id.MageNative_title_tag);
            TextView link_title_tag = convertView.findViewById(R.id.MageNative_link_title_tag);
            TextView status_tag = convertView.findViewById(R.id.MageNative_status_tag);
            TextView remaining_dowload_tag = convertView.findViewById(R.id.MageNative_remaining_dowload_tag);


            order_number.setText(tempval.get("order_id"));
            date.setText("-------");
            title.setText(tempval.get("product_name"));
            downloadurl.setText(tempval.get("downloads_url"));
            file_name.setText(tempval.get("file_name"));
            link_title.setText(tempval.get("file"));
            status.setText(tempval.get("access_expires"));
            remaining_dowload.setText(tempval.get("downloads_remaing"));
            product_id.setText(tempval.get("product_id"));
            order_key.setText(tempval.get("order_key"));
            download_id.setText(tempval.get("download_id"));

            downloadlink.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (permiss) {
                        file_name = row_file_name;
                        hashMap.put("order_key", order_key.getText().toString());
                        hashMap.put("product_id", product_id.getText().toString());
                        hashMap.put("download_id", download_id.getText().toString());
                        downloadmodel.getDownloadLink(hashMap, ced_newLoader);

                    } else
                        Toast.makeText(activity, "Please allow Storage Permission for this app", Toast.LENGTH_LONG).show();
                }
            });

            mView = convertView;
        }

        return mView;
    }


    /**
     * Only SUCCESS starts a download; other statuses end with no message.
     */
    private void checkstatus(Apirequest apirequest) {
        switch (apirequest.status) {
            case SUCCESS:
                downloadfile(apirequest.data.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Expects data.status. When it is true, data.download_url is both the constructor argument and
     * the task argument. A missing key lands in the catch block, which shows the same message as a
     * false status.
     */
    private void downloadfile(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getJSONObject("data").getBoolean("status")) {
                // The name is read from file_name when the response arrives, so it comes from the
                // row tapped most recently.
                new Ced_DownloadFileFromURL(activity, file_name.getText().toString(), jsonObject.getJSONObject("data").getString("download_url")).execute(jsonObject.getJSONObject("data").getString("download_url"));
            } else {
                Toast.makeText(activity, "" + activity.getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, "" + activity.getResources().getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
        }
    }
}
