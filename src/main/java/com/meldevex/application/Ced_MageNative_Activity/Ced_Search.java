/*
 * Runs a product search screen that fetches name suggestions once the typed text reaches three
 * characters, shows them in an autocomplete dropdown, and opens either a product page or the full
 * results screen. Typed text flows from onTextChanged to searchmodel.getSuggestions, and the
 * LiveData observer sends the response through checkstatus, applydata and addautocomplete. These
 * steps share the request flag, the suggestions list, the product_name_id map and change_text. The
 * cycle only restarts when the field is emptied.
 */
package com.meldevex.application.Ced_MageNative_Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.Ced_MageNative_Network.Apirequest;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Searchmodel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_Search extends MageNative_NavigationActivity
{
    AutoCompleteTextView search;
    /**
     * Holds the last parsed "products" array from a successful response.
     */
    JSONArray suggestion = null;
    /**
     * hashmap is reused as the request parameters. product_name_id maps each shown name to its
     * product id for the click lookup, and a repeated name keeps the id it was first stored with.
     */
    HashMap<String, String> hashmap,product_name_id;
    JSONObject object;
    private Searchmodel searchmodel;
    private Ced_NewLoader ced_newLoader;
    ArrayList<String> suggestions;
    TextView cancel;
    /**
     * Gate for suggestion requests: set false when text reaches three characters and reset by a
     * SUCCESS response or by emptying the field.
     */
    boolean request=true;
    String Jstring="",product_name="",product_id;
    /**
     * Latest text from the watcher, written back into the field by addautocomplete after each
     * adapter rebuild.
     */
    CharSequence change_text="";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(R.id.MageNative_frame_container);
        ced_newLoader = new Ced_NewLoader(this);
        // The search layout is inflated into the navigation activity's frame container rather than
        // set as the content view.
        getLayoutInflater().inflate(R.layout.magenative_searchpage, contentFrameLayout,true);
        search=(AutoCompleteTextView)findViewById(R.id.MageNative_editText);
        cancel=(TextView)findViewById(R.id.MageNative_cancel);
        hashmap=new HashMap<>();
        product_name_id=new HashMap<>();
        object=new JSONObject();
        searchmodel=ViewModelProviders.of(this).get(Searchmodel.class);
        // The observer is bound to this activity's lifecycle, so responses are only delivered
        // while it is active.
        searchmodel.getResponseSuggestion().observe(this, apirequest -> {
            checkstatus(apirequest);
        });
        suggestions=new ArrayList<>();
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action opens the results screen with whatever text is
                // typed, of any length, under the "ID" extra.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Log.i("searchpage","activity called");
                    Intent productView = new Intent(Ced_Search.this, Ced_Searchview.class);
                    productView.putExtra("ID", search.getText().toString());
                    productView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(productView);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    return true;
                }

                return false;
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("searchpage","activity called before");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Log.i("searchpage","activity called on text");
                change_text=s;
                // Emptying the field drops the old suggestions and reopens the gate, so the next
                // three-character input fetches afresh.
                if(s.length()==0)
                {
                    suggestions.clear();
                    request=true;
                    Log.i("currentLenght1:", "" + suggestions.size());
                }
                // Example: typing "sho" sends search=sho. Typing "shoe" then sends nothing,
                // because either the gate is still closed or suggestions is already non-empty.
                if(s.length()>=3)
                {
                    if(request)
                    {
                        request=false;
                        if(suggestions.size()==0)
                        {
                            Log.i("search","suggestions == 0");
                            hashmap.put("search", s.toString());
                            searchmodel.getSuggestions(hashmap, null);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("searchpage","activity called after");
            }
        });
    }
    private void checkstatus(Apirequest apirequest)
    {
        // Only SUCCESS is handled, so any other status leaves request false until the field is
        // cleared.
        switch (apirequest.status)
        {
            case SUCCESS:
                String response = apirequest.data.toString();
                request=true;
                applydata(response);
                break;
        }
    }
    private void applydata(String response)
    {
        try {
            object = new JSONObject(response);
            Log.i("searchview", object.toString());
            String status = object.getString("status");
            String message = object.getString("message");
            // Both values must match exactly, otherwise the response is ignored and no suggestions
            // are added.
            if (status.equals("200ok") && message.equals("success")) {
                suggestion = object.getJSONArray("products");
                for (int i = 0; i < suggestion.length(); i++)
                {
                    JSONObject child = suggestion.getJSONObject(i);
                    product_name = child.getString("product_name");
                    product_id = child.getString("product_id");
                    // Names already in the list are skipped, so duplicates never reach the adapter
                    // or overwrite their stored id.
                    if (suggestions.size() > 0)
                    {
                        if (suggestions.contains(product_name))
                        {
                            continue;
                        }
                        else
                        {
                            suggestions.add(product_name);
                            product_name_id.put(product_name, product_id);
                        }
                    } else {
                        suggestions.add(product_name);
                        product_name_id.put(product_name, product_id);
                    }
                    // Runs once per newly added product, so the adapter is rebuilt each time and
                    // the last call holds the full list.
                    addautocomplete(change_text);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void addautocomplete(final CharSequence temp)
    {

        // No adapter is built when the list is empty or the activity is finishing.
        if(suggestions.size() > 0 && !isFinishing())
        {
            String[] array = suggestions.toArray(new String[suggestions.size()]);
            final ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.textview, array);
            search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent categoryview = new Intent(Ced_Search.this, Ced_ProductView.class);
                    // The adapter item text is the product name, which is used as the key into
                    // product_name_id.
                    String key = adapter.getItem(position).toString();
                    categoryview.putExtra("product_id", product_name_id.get(key));
                    categoryview.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(categoryview);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    Log.i("searchkey", "serach key-- "+product_name_id.get(key));
                }


            });
            // A threshold of 1 lets the dropdown show for text of any non-zero length.
            search.setThreshold(1);
            search.setAdapter(adapter);
            // setText fires onTextChanged again. With three or more characters this closes the
            // request gate, but no request goes out because suggestions is non-empty.
            search.setText(temp);
            search.showDropDown();
            // Moves the caret to the end of the text that setText just replaced.
            search.setSelection(search.getText().length());


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId())
        {
            // The toolbar home button closes this screen.
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

}
