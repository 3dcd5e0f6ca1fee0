/*
 * Sends a map of form fields as a URL-encoded POST body and reads the whole reply as one string,
 * and parseOutput turns such a reply into a map of its top-level fields. The two methods share no
 * state, so they can be called in any order on any instance. Neither throws on failure: an I/O
 * error gives the text read so far, often empty, and a malformed reply gives an empty or partial
 * map, each logged under the tag VroomDB. The vroom.host system property can redirect every call
 * away from SERVER.
 */
package gladiator.jchs.vroom;

import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*  VroomDB - Posts form fields to the Vroom web service and parses its
 *  answers, JSON objects of strings, into maps of their fields.
 *  The system property "vroom.host" (for example 127.0.0.1:8080) points
 *  the calls at another host than the service's own.
 */
public class VroomDB {
    /**
     * Host text looked for in each URL; a URL that does not contain it is posted unchanged
     * whatever vroom.host says.
     */
    private static final String SERVER = "203.0.113.10";

    public String performPostCall(String url, HashMap<String, String> params) {
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.appendQueryParameter(param.getKey(), param.getValue());
        }
        StringBuilder response = new StringBuilder();
        try {
            URL target = new URL(url.replace(SERVER, System.getProperty("vroom.host", SERVER)));
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            // The body is the builder's percent-encoded key=value pairs joined by &, the same form
            // a query string takes.
            out.write(form.build().getEncodedQuery().getBytes("UTF-8"));
            out.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            // readLine drops line breaks, so a reply spread over several lines comes back joined
            // into one line, which JSON parsing tolerates.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
        } catch (IOException e) {
            // getInputStream throws for an HTTP error status, so an error reply also ends here and
            // the method returns whatever was read, usually the empty string.
            Log.e("VroomDB", "performPostCall: " + url, e);
        }
        return response.toString();
    }

    /**
     * Parses an answer of the web service into the map of its fields
     *
     * @param unparsedOutput
     * @param classId the CLASS_ID of the calling activity
     */
    public Map<String, String> parseOutput(String unparsedOutput, int classId) {
        Map<String, String> output = new HashMap<>();
        try {
            JSONObject json = new JSONObject(unparsedOutput);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only top-level keys are copied; a duplicate key cannot occur because JSONObject
                // keeps one value per key.
                output.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            // The empty string from a failed post also lands here; classId only labels the log
            // line and does not change the result.
            Log.e("VroomDB", "parseOutput for class " + classId + ": " + unparsedOutput, e);
        }
        return output;
    }
}
