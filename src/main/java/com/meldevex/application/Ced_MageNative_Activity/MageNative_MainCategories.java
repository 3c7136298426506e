/*
 * Shows the top-level category list inside the navigation drawer layout. onCreate inflates its
 * content into the drawer frame, builds a vertical spaced RecyclerView and asks the Category view
 * model for data. The observed SUCCESS result goes to createcategories, which turns each entry
 * into a Ced_Categories_Model and hands the list to Ced_RecyclerView_CategoriesAdapter.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Category;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MageNative_MainCategories extends MageNative_NavigationActivity {
    RecyclerView categories;
    ArrayList<Ced_Categories_Model> categorieslist;
    Category category;
    private Ced_NewLoader ced_newLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // MageNative_frame_container comes from the parent activity's layout, so super.onCreate
        // must run first or this lookup finds nothing.
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.activity_mage_native_main_categories, viewGroup, true);

        categories = (RecyclerView) findViewById(R.id.categories);
        // Tells the RecyclerView that adapter content changes never change its own size, so it can
        // skip a full re-layout.
        categories.setHasFixedSize(true);
        ced_newLoader = new Ced_NewLoader(MageNative_MainCategories.this);
        LinearLayoutManager ced_recyclerViewlinearLayoutManager = new LinearLayoutManager(MageNative_MainCategories.this,RecyclerView.VERTICAL,false);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        // Uses the spacing dimension converted to pixels, and SpacesItemDecoration applies it
        // around every row.
        categories.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        categories.setLayoutManager(ced_recyclerViewlinearLayoutManager);
        categories.setNestedScrollingEnabled(false);
        category = ViewModelProviders.of(MageNative_MainCategories.this).get(Category.class);
        category.getData().observe(MageNative_MainCategories.this,apirequest -> checkstatus(apirequest));
        // Starts the request once the observer is registered; the result arrives through
        // checkstatus.
        category.getCatgories(ced_newLoader);

    }

    /**
     * Only SUCCESS builds the list; other statuses leave it as it was.
     */
    private void checkstatus(Apirequest apirequest) {
        switch (apirequest.status){
            case SUCCESS: createcategories(apirequest.data.toString());
            break;
        }
    }

    private void createcategories(String data) {
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.getString("status").equals("success")) {

                JSONObject json_data = jsonObject.getJSONObject("data");
                JSONArray jsonArray = json_data.getJSONArray("categories");
                // An empty categories array creates no adapter, so the RecyclerView keeps whatever
                // it showed before.
                if (jsonArray.length()>0){
                    categorieslist = new ArrayList<>();
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);

                        // Converts the &amp; entity in names back to & for display; has_child is
                        // passed on as the raw string from the response.
                        categorieslist.add(new Ced_Categories_Model(object.getString("category_name").replace("&amp;","&"),
                                object.getString("category_image"),
                                object.getString("category_id"),object.getString("has_child")));
                    }

                 Ced_RecyclerView_CategoriesAdapter adapter = new Ced_RecyclerView_CategoriesAdapter(this,categorieslist);
                    categories.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar Up button closes this screen instead of navigating to a declared parent
        // activity.
        if (itemId == android.R.id.home) {
            MageNative_MainCategories.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
