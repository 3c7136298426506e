package com.meldevex.application.Ced_MageNative_Activity;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.facebook.FacebookSdk;
import com.meldevex.application.Ced_MageNative_CedSession.MageNative_SessionManagement;
import com.meldevex.application.Ced_MageNative_Network.ApiClient;
import com.meldevex.application.Ced_MageNative_Network.GetDataService;

import java.util.Locale;

/**
 * The application object: one session, one Retrofit service and the language loader for every
 * screen.
 */
public class AnalyticsApplication extends Application {

    private MageNative_SessionManagement session;
    private GetDataService dataService;
    private final Language language = new Language();

    @Override
    public void onCreate() {
        super.onCreate();
        // LoginManager needs an initialised SDK, also where no init provider runs.
        FacebookSdk.sdkInitialize(this);
    }

    public MageNative_SessionManagement getSession() {
        if (session == null) {
            session = new MageNative_SessionManagement(this);
        }
        return session;
    }

    public GetDataService getDataService() {
        if (dataService == null) {
            dataService = ApiClient.create();
        }
        return dataService;
    }

    public Language getlang() {
        return language;
    }

    /**
     * Applies a store's language to the app's and the activity's resources. A store id such as
     * "2-en" names its language after the hyphen; a plain id leaves the default resources.
     */
    public class Language {

        public void setLanguagetoLoad(String storeId, Activity activity) {
            String lang = storeId != null && storeId.contains("-") ? storeId.substring(storeId.indexOf('-') + 1) : "";
            Locale locale = lang.isEmpty() ? Locale.getDefault() : new Locale(lang);
            apply(getResources(), locale);
            apply(activity.getResources(), locale);
        }

        private void apply(Resources resources, Locale locale) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
