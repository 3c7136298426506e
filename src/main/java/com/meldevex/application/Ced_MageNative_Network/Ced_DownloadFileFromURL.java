/*
 * Downloads one file with HTTP GET on a background thread and saves it under /sdcard/ with a
 * random number in front of the given name. onPreExecute shows a progress dialog, and
 * doInBackground streams the body to disk and returns "success" or "failure". onPostExecute reads
 * that string to either open the downloadable-products screen or show an error toast, and then
 * dismisses the dialog. The dialog is created in onPreExecute and used in onPostExecute, so the
 * task has to run through AsyncTask's execute lifecycle.
 */
package com.meldevex.application.Ced_MageNative_Network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.meldevex.application.Ced_MageNative_Activity.Ced_MyDownloadableProducts;
import com.meldevex.application.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class Ced_DownloadFileFromURL extends AsyncTask<String, String, String> {
    Context activity;
    ProgressDialog progressDialog;
    String Name;
    String tittle = "sample";
    String message = "never override ";

    public Ced_DownloadFileFromURL(Activity activity, String Name, String tittle) {
        this.activity = activity;
        this.Name = Name;
        this.tittle = tittle;

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIcon(R.drawable.mydownloadpro);
        progressDialog.setMessage("Downloading file. Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Only the first URL argument is used, and any response code other than 200 skips the download
     * and falls through to the final "failure" return.
     */
    @Override
    protected String doInBackground(String... f_url) {
        int count;
        HttpURLConnection urlConnection = null;
        InputStream input = null;
        OutputStream output = null;
        File target = null;
        {
            try {

                Log.i("downloadResponse", "111" + f_url[0]);
                URL url = new URL(f_url[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                Log.i("downloadResponse","222"+urlConnection.getResponseCode());
                if (urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK)
                {
                    // The body is read through an 8192-byte buffer over url.openStream(), and the
                    // response code checked above only decides whether this read happens.
                    input = new BufferedInputStream(url.openStream(),
                            8192);


                    // nextInt(15) yields 0 to 14, so the prefix is 65 to 79. With a prefix of 70
                    // and Name "manual.pdf", the file becomes /sdcard/70manual.pdf.
                    Random r = new Random();
                    // random numeric prefix for the saved file name
                    int prefix = r.nextInt(15) + 65;
                    File baseDir = new File("/sdcard/");
                    target = new File(baseDir, prefix + Name);
                    // Comparing canonical paths refuses any name that resolves outside /sdcard/,
                    // such as one containing "../". In that case it returns "failure" before a
                    // file is created.
                    if (!target.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
                        input.close();
                        return "failure";
                    }
                    // Output stream
                    output = new FileOutputStream(target);


                    byte data[] = new byte[1024];
                    long total = 0;
                    // Copies 1 KB chunks until read returns -1. total counts the bytes written and
                    // is only logged.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        output.write(data, 0, count);

                        Log.i("downloadResponse","in loop count "+count);
                    }
                    Log.i("downloadResponse", "total " + total);
                    Log.i("downloadResponse", "count " + count);
                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                    Log.i("downloadresponse","333" +"success");
                    return "success";

                }



            } catch (IOException e) {
                Log.e("downloadResponse", "download failed", e);
                // A file begun here is removed, so no partial file is left behind.
                if (output != null) target.delete();
            } finally {
                // Runs on every path, including the early "success" and "failure" returns, so the
                // connection is released and both streams are closed; errors while closing are
                // ignored.
                if (urlConnection != null) urlConnection.disconnect();
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) { }
            }
        }
        return "failure";


    }

    @Override
    protected void onProgressUpdate(String... progress) {
    }

    @Override
    protected void onPostExecute(String response) {
        // This string comparison is the only link between the background result and the UI.
        // NEW_TASK together with CLEAR_TASK clears the current task, so the products screen starts
        // on a fresh back stack.
        if (response.equals("success")) {Toast.makeText(activity, "Your product" + tittle + " has been downloaded to sd card", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(activity,Ced_MyDownloadableProducts.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);

        }
        else
        {
            Toast.makeText(activity,message+"file name"+Name,Toast.LENGTH_LONG).show();

        }
        // dismiss the dialog after the download attempt
        progressDialog.dismiss();
    }
}
