/*
 * Shows a list of orders in an ExpandableListView: each order is one group row with its number and
 * date, and it has exactly one child row with the amount, the status and a link that opens the
 * order detail screen. A group position is resolved in three steps. order_data_list gives the
 * order number, order_data_map turns that number into the group's field map, and that map is then
 * the key into data for the child's field map. The constructor keeps references to the caller's
 * three collections rather than copying them, so the caller must keep all three consistent with
 * each other.
 */
package com.meldevex.application.Ced_MageNative_OrderActivity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.meldevex.application.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * Keyed by the group map itself, so a lookup succeeds with any map holding equal entries,
     * because HashMap equality compares contents.
     */
    HashMap<HashMap<String,String>,HashMap<String,String>> data;

    /**
     * Sets the group order: position i shows the order number at index i.
     */
    ArrayList<String> order_data_list;
    HashMap<String,HashMap<String,String>> order_data_map;

    public ExpandableListAdapter(Context context, HashMap<HashMap<String,String>,HashMap<String,String>> data,
                                 ArrayList<String> order_data_list,HashMap<String,HashMap<String,String>> order_data_map) {
        this._context = context;
        this.data = data;
        this.order_data_list = order_data_list;
        this.order_data_map = order_data_map;
    }

    @Override
    public int getGroupCount() {
        // Only order numbers in order_data_list become groups, so entries in order_data_map with
        // no list entry are never shown.
        return this.order_data_list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Every group always has exactly one child, which holds the whole order summary.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null when the order number at this position has no entry in order_data_map.
        return this.order_data_map.get(order_data_list.get(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // For example, position 0 gives "100001", which gives {order_id=100001, date=...}, and
        // that map then fetches the child map from data.
        return this.data.get(order_data_map.get(order_data_list.get(groupPosition)));
    }

    @Override
    public long getGroupId(int groupPosition) {

        // Ids are plain positions, and hasStableIds returns false, so the list does not rely on
        // them staying the same after the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // This is an unchecked cast, so the values in order_data_map must be String-to-String
        // maps.
        HashMap<String,String> group = (HashMap<String, String>) getGroup(groupPosition);
        TextView order_id,order_date,ordertext,placedontext;
        // A new row is inflated only when there is no recycled view. Both branches look up the
        // views again and rebind the text, because a recycled row still shows the previous group's
        // order.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
           ordertext=(TextView)convertView.findViewById(R.id.ordertext);
            order_id=(TextView)convertView.findViewById(R.id.order_id);
            placedontext=(TextView)convertView.findViewById(R.id.placedontext);
            order_date=(TextView)convertView.findViewById(R.id.order_date);
            // The keys "order_id" and "date" must match the keys the caller writes into each group
            // map.
            order_id.setText(group.get("order_id"));
            order_date.setText(group.get("date"));
        } else {
            ordertext=(TextView)convertView.findViewById(R.id.ordertext);
             order_id=(TextView)convertView.findViewById(R.id.order_id);
             placedontext=(TextView)convertView.findViewById(R.id.placedontext);
             order_date=(TextView)convertView.findViewById(R.id.order_date);
            order_id.setText(group.get("order_id"));
            order_date.setText(group.get("date"));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final HashMap<String,String> value = (HashMap<String, String>) getChild(groupPosition, childPosition);
        final TextView amount_text,amount_value,order_status,status_value,incrementorder_id,view_data;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
            amount_text=(TextView)convertView.findViewById(R.id.amount_text);
            amount_value=(TextView)convertView.findViewById(R.id.amount_text_value);
            order_status=(TextView)convertView.findViewById(R.id.order_status_text);
            status_value=(TextView)convertView.findViewById(R.id.order_status_text_value);
            incrementorder_id=(TextView)convertView.findViewById(R.id.incrementorder_id);
            view_data=(TextView)convertView.findViewById(R.id.viewdata);
           // Joins the currency and the total with a space, so currency "INR" and total "500.00"
           // display as "INR 500.00".
           amount_value.setText(value.get("currency")+" "+value.get("total_amount"));
           status_value.setText(value.get("order_status"));
           incrementorder_id.setText(value.get("order_id"));
            // The click reads the order number from the row's TextView at click time, so a
            // recycled row opens the order it currently shows, not the one it was first built for.
            view_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts MageNative_OrderView with the "orderid" extra, which that activity
                    // reads in onCreate to request the order's details.
                    Intent ok=new Intent(_context,MageNative_OrderView.class);
                    ok.putExtra("orderid",incrementorder_id.getText().toString());
                    _context.startActivity(ok);
                }
            });
        } else {
           // A recycled child row is rebound in full, and its click listener is replaced on every
           // bind.
           amount_text=(TextView)convertView.findViewById(R.id.amount_text);
            amount_value=(TextView)convertView.findViewById(R.id.amount_text_value);
            order_status=(TextView)convertView.findViewById(R.id.order_status_text);
            status_value=(TextView)convertView.findViewById(R.id.order_status_text_value);
            incrementorder_id=(TextView)convertView.findViewById(R.id.incrementorder_id);
            view_data=(TextView)convertView.findViewById(R.id.viewdata);
            Log.i("ordersymbol",  "symbol adapter"    + value.get("currency"));
            amount_value.setText(value.get("currency")+" "+value.get("total_amount"));
            status_value.setText(value.get("order_status"));
            incrementorder_id.setText(value.get("order_id"));
            view_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent ok=new Intent(_context,MageNative_OrderView.class);
                    ok.putExtra("orderid",incrementorder_id.getText().toString());
                    _context.startActivity(ok);
                }
            });
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable so that touches on the child row reach its views.
        return true;
    }
}
