/*
 * Fills the other-apps list from a remote JSON array. The constructor attaches an empty
 * OtherAppsAdapter and starts an AsyncTask that downloads the data off the main thread. The task
 * builds one OtherApp per array element from its app, slogan, image and url fields. onPostExecute
 * runs on the main thread, hands the list to the adapter and refreshes it, and hides the list and
 * its title when nothing came back. Network and parse errors are printed, and the task keeps
 * whatever entries it parsed before the failure.
 */
package de.priradex.abcore.fragments.dialogs.about;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.priradex.abcore.logging.LogIt;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherAppsView {

    /**
     * The %s takes the app name. The language is read once, when the class is initialized, so a
     * German default locale gives locale=de until the process restarts.
     */
    static final String SERVER_URL = "https://api.promo.example/mobile-reg/mobile-promo.php?app=%s&locale=" + Locale.getDefault().getLanguage() + "&platform=android";

    RecyclerView mRecyclerView;
    OtherAppsAdapter mAdapter;
    String appName;
    TextView title;

    public OtherAppsView(RecyclerView recyclerView, TextView title, String appName) {
        this.mRecyclerView = recyclerView;
        this.appName = appName;
        this.title = title;

        mRecyclerView.setAdapter(mAdapter = new OtherAppsAdapter());
        // The fetch starts immediately, so the recycler view, title and adapter must already be
        // assigned.
        new OtherAppsFetchTask().execute();
    }

    private class OtherAppsFetchTask extends AsyncTask<Void, Void, ArrayList<OtherApp>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<OtherApp> doInBackground(Void... voids) {
            ArrayList<OtherApp> rslt = new ArrayList<>();

            HttpURLConnection urlConnection = null;
            BufferedReader streamReader = null;

            try {
                // For appName MyApp and an English locale this gives
                // ...?app=MyApp&locale=en&platform=android.
                URL url = new URL(String.format(SERVER_URL, appName));
                LogIt.d(this, url.toString());
                urlConnection = (HttpURLConnection) url.openConnection();

                // getInputStream sends the request and throws IOException on failure, which skips
                // straight to the catch with an empty list.
                InputStream inStream = new BufferedInputStream( urlConnection.getInputStream() );
                streamReader = new BufferedReader(new InputStreamReader(inStream));
                // Lines are joined without separators, which JSON parsing tolerates because
                // newlines are only whitespace there.
                String responseStrBuilder = "";

                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder += inputStr;

                LogIt.d(this, responseStrBuilder);
                // The response must be a top-level JSON array; anything else throws JSONException.
                JSONArray jsonArray = new JSONArray(responseStrBuilder);
                for (int i=0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    OtherApp app = new OtherApp();
                    // getString throws when a key is missing, which ends the loop but keeps the
                    // entries already added.
                    app.app = jsonObject.getString("app");
                    app.slogan = jsonObject.getString("slogan");
                    app.imageURL = jsonObject.getString("image");
                    app.url = jsonObject.getString("url");
                    rslt.add(app);
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
                if (streamReader != null)
                    try {streamReader.close();} catch (IOException e) {e.printStackTrace();}
            }

            // The result is never null, which lets onPostExecute call isEmpty directly.
            return rslt;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(ArrayList<OtherApp> otherApps) {
            if (otherApps.isEmpty()) {
                // INVISIBLE hides the list but keeps its space in the layout, unlike GONE.
                mRecyclerView.setVisibility(View.INVISIBLE);
                title.setVisibility(View.INVISIBLE);
            }

            mAdapter.setApps(otherApps);
            // setApps only swaps the list, so this call is needed for the RecyclerView to redraw.
            mAdapter.notifyDataSetChanged();
        }
    }
}
