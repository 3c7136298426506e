package com.meldevex.application.Ced_MageNative_CheckoutProcess;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.ViewModelProviders;

import com.meldevex.application.Ced_MageNative_Activity.Ced_NewLoader;
import com.meldevex.application.Ced_MageNative_NavigationDrawer.Activity.MageNative_NavigationActivity;
import com.meldevex.application.R;
import com.meldevex.application.viewmodel.Checkout;

/**
 * Shows the page in the "link" extra: the web checkout from the cart, the redirect of an online
 * payment after an order, or a "website" banner or notification. JavaScript is on, and the page
 * can call Android.ContinueShopping(text) (Ced_WebAppInterface) when the payment ends, which
 * clears the cart and opens the completion or failure screen. Links stay inside this WebView.
 */
public class Ced_Payment_Webview extends MageNative_NavigationActivity {
    WebView webView;
    private Ced_NewLoader ced_newLoader;
    Checkout checkout;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup contentFrameLayout = findViewById(R.id.MageNative_frame_container);
        getLayoutInflater().inflate(R.layout.magenative_payment_webview, contentFrameLayout, true);
        hide_toolbar();
        ced_newLoader = new Ced_NewLoader(this);
        webView = findViewById(R.id.MageNative_webview);

        checkout = ViewModelProviders.of(this).get(Checkout.class);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The page reports the end of the payment through this object as "Android".
        webView.addJavascriptInterface(new Ced_WebAppInterface(this, checkout), "Android");
        // With a client set, links open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!isFinishing() && !ced_newLoader.isShowing()) {
                    ced_newLoader.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (ced_newLoader.isShowing()) {
                    ced_newLoader.dismiss();
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("link"));
    }

    @Override
    protected void onDestroy() {
        if (ced_newLoader != null && ced_newLoader.isShowing()) {
            ced_newLoader.dismiss();
        }
        super.onDestroy();
    }
}
