/*
 * Performs an HTTP GET on an AsyncTask. The first parameter is opened as a URL, and the body is
 * read line by line and joined without line breaks. The resulting text goes to onPostExecute,
 * which adds nothing further. Any exception is logged and yields an empty string.
 */
package com.cocos.server;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class GetRequest extends AsyncTask<String, String, String> {

    private final static String TAG = GetRequest.class.getSimpleName();


    @Override
    protected String doInBackground(String... params) {
        // Stays "" on any exception, so a failed request looks the same as an empty body.
        String result = "";
        String urlString = params[0];
        try {
            URL url = new URL(urlString);
            URLConnection tc = url.openConnection();
            tc.connect();
            // Читаем ответ
            InputStreamReader reader =new InputStreamReader(tc.getInputStream());
            BufferedReader buffer = new BufferedReader(reader);
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while ((line = buffer.readLine()) != null)
                stringBuilder.append(line);

            buffer.close();
            reader.close();
            result = stringBuilder.toString();
            Log.d(TAG, "request complete: " + result);

        } catch (Exception e) {
            Log.d(TAG, "request failed: " + e.getLocalizedMessage());
        }
        return result;
    }

    @Override
    protected void onPostExecute (String result) {
        super.onPostExecute(result);
    }

    /**
     * On HONEYCOMB and later, executeOnExecutor with THREAD_POOL_EXECUTOR lets requests run in
     * parallel instead of on the default serial executor. An AsyncTask instance can run only once,
     * so each call needs a new GetRequest.
     */
    public static void execute(GetRequest reference, String urlString){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            reference.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString);
        else
            reference.execute(urlString);
    }
}
