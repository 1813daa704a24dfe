package de.priradex.abcore.premium;

import android.os.AsyncTask;

import de.priradex.abcore.logging.LogIt;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronously check the entered code on the server.<br>
 * <br>
 * <b>Excpected Result</b>
 * <li>result: one of the PremiumRequestResult constants</li>
 * <li>premiumDurationInMonth </li>
 * <li>validUntil "-" if unrestricted access"</li>
 */
public abstract class PremiumRequestAsyncTask extends AsyncTask<Void, Void, PremiumRequestResult> {

    /**
     * The code to check on the server
     */
    String code;

    /**
     * The email address to check on the server
     */
    String email;

    /**
     * The address of the server where to check the code on
     */
    String serverURL;

    /**
     * @param code The code to check
     * @param email The email used to create the code
     */
    public PremiumRequestAsyncTask(String serverURL, String code, String email) {
        // The code is trimmed and lower-cased, and a null code throws here. The email is kept
        // unchanged.
        this.code = code.trim().toLowerCase();
        this.email = email;
        this.serverURL = serverURL;
    }

    /**
     * This method will send a request to the given server to validate the given code
     *
     * @param params not needed
     * @return the result of the operation inside a PremiumRequestResult obj.
     * (Impossible to return null while checking the internet connection => no premium)
     */
    @Override
    protected PremiumRequestResult doInBackground(Void... params) {
        PremiumRequestResult returnValue = new PremiumRequestResult();

        URL url;
        HttpURLConnection urlConnection = null;
        BufferedReader bufferedReader = null;
        try {
            // serverURL is a format string: the first %s receives the code and the second the
            // email, both inserted without URL encoding. A format with more specifiers throws an
            // uncaught IllegalFormatException.
            url = new URL(String.format(serverURL, code, email));
            // With DEBUG_MODE on, this logs the full URL including code and email.
            LogIt.d(this, url.toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            bufferedReader = new BufferedReader(new InputStreamReader(in));

            String line;
            String result = "";
            // readLine drops line breaks, so the body is joined without separators, which JSON
            // parsing tolerates.
            while ((line = bufferedReader.readLine()) != null) {
                result = result + line;
            }

            JSONObject jsonObject = new JSONObject(result);

            // Each get throws JSONException when its field is missing, and fields set before that
            // point keep their server values. For example, if "result" is 1 but
            // "premiumDurationInMonth" is absent, code is 1 and the duration stays 0.
            returnValue.code = jsonObject.getInt("result");
            returnValue.premiumDurationInMonth = jsonObject.getInt("premiumDurationInMonth");
            String validUntil = jsonObject.getString("validUntil");
            // "-" means unlimited; the resulting null makes isInValidTime() return true.
            if (validUntil.equals("-")) {
                returnValue.codeIsValidUntil = null;
            } else {
                // The date becomes midnight at the start of that day in the device's default time
                // zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                returnValue.codeIsValidUntil = dateFormat.parse(validUntil);
                LogIt.d(this, "valid until " + returnValue.codeIsValidUntil);
            }

        } catch (IOException | JSONException | ParseException e) {
            // On any network, JSON or date error, the partly filled result is still returned, so
            // the caller never receives null.
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return returnValue;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(PremiumRequestResult r) {
        // AsyncTask calls this on the main thread, so implementations may touch the UI.
        onPremiumResult(r);
    }

    /**
     * Called after the server has send its response and the result has been parsed.
     * Needs be overriden
     *
     * @param premiumRequestResult The result of the operation
     */
    protected abstract void onPremiumResult(PremiumRequestResult premiumRequestResult);

}
