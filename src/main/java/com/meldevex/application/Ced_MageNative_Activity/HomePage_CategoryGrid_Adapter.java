package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Activity;

import org.json.JSONArray;

/**
 * The category grid that topcategories shows for a "categories" extra. Its only caller asks for
 * the "list" type, which is the uncropped tile of Ced_linearcategoriesadapter, with the same keys
 * and navigation.
 */
public class HomePage_CategoryGrid_Adapter extends Ced_linearcategoriesadapter {

    HomePage_CategoryGrid_Adapter(Activity activity, JSONArray categories, String type) {
        super(activity, categories);
    }
}
