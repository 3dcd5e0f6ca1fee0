/*
 * Handles sign-in and registration. onCreate replays the ID and password saved in shared
 * preferences to the login script on a background task; proccessFinish parses the reply and either
 * opens Home or, when the credentials are rejected, shows the login form. From that form the user
 * registers an ID, password and driver flag, and a Success reply saves them to preferences and
 * opens Home. The ID and driver flag are static so Home and loginbase can read and restore them,
 * and both tasks report back through the AsyncResponse callback on the main thread.
 */
package gladiator.jchs.vroom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Login1 extends AppCompatActivity implements AsyncResponse {
    //user account details
    public static String vroomID = "";
    private String password;
    /**
     * Holds "1" for driver or "0" for passenger; Home treats null as the sign that it must reload
     * the value from preferences.
     */
    public static String isdriver;
    private boolean loginverified;
    VroomDB vroomDB = new VroomDB();

    SharedPreferences.Editor editPrefs;
    SharedPreferences userPrefs;
    public static final String PREFS_NAME= "UserPrefs";

    /**
     * Tells parseOutput to read replies in the format this screen expects; Home uses 1.
     */
    public final int CLASS_ID = 0;

    private File imagefile;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        AsyncLogin login = new AsyncLogin();
        //referencing the AsyncResponse interface
        login.delegate = this;

        userPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        editPrefs = userPrefs.edit();
        vroomID = userPrefs.getString("VroomID", "");
        password = userPrefs.getString("Password", "");
        isdriver = userPrefs.getString("isDriver", "");

        Log.v("userPrefResult", "vroomID: "+ vroomID + "isdriver" + isdriver);

        // No layout is set here, so the screen stays blank until the reply either leaves for Home
        // or shows activity_login1; with nothing saved, empty strings are still posted.
        login.execute(vroomID, password);
    }

    /**
     * Retrieves the strings in each field on the layout and begins
     * an AsyncTask which attempts to create a new vroom account
     *
     * @param v
     */
    public void onClick(View v) {
        EditText idEdit = findViewById(R.id.VroomID);
        EditText passwordEdit = findViewById(R.id.Password);
        CheckBox driverCheckBox = findViewById(R.id.drivercheck);
        // This local shadows the static field, which is why the assignment below qualifies it as
        // Login1.vroomID.
        String vroomID = idEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (driverCheckBox.isChecked()) {
            isdriver = "1";
        } else {isdriver = "0";}

        // Stored before the request so proccessFinish later saves exactly the values that were
        // registered.
        Login1.vroomID = vroomID;
        this.password = password;

        Log.v("onClick", vroomID);

        // Both fields are required; if either is empty a snackbar appears and no request is sent.
        if (vroomID.equals("") || password.equals("")) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.login1CL), "Enter both a password and Vroom ID", Snackbar.LENGTH_LONG);
            snackbar.show();
        } else {
            AsyncRegisterInfo registerInfo = new AsyncRegisterInfo();
            //referencing the AsyncResponse interface
            registerInfo.delegate = this;
            registerInfo.execute(vroomID, password, isdriver);
        }
    }

    public void takePicture(View v) {
        // mkdirs also creates missing parent folders; its result is ignored, so an existing folder
        // is fine.
        Setup.VROOMDIRECTORY.mkdirs();
        imagefile = new File(Setup.VROOMDIRECTORY, "profile.jpg");
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority string must match the FileProvider declared for this app, or getUriForFile
        // throws IllegalArgumentException.
        i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "gladiator.jchs.vroom.fileprovider", imagefile));
        // Started without requesting a result, so nothing here learns when or whether the picture
        // was taken.
        startActivity(i);
    }


    /**
     * Async class that posts the user's Vroom ID, password, and
     * driver/passenger flag to the register service
     */
    private class AsyncRegisterInfo extends AsyncTask<String, String, String> {
        //referencing the AsyncResponse interface
        public AsyncResponse delegate = null;

        /**
         * Reads arguments in the order onClick passes them: ID, password, driver flag.
         */
        protected String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("VroomID", args[0]);
            params.put("Password", args[1]);
            params.put("isDriver", args[2]);
            Log.v("AsyncLogin:", params.get("isDriver"));
            String unparsedInfo = vroomDB.performPostCall("http://203.0.113.10/register.php", params);
            Log.v("AsyncRegisterInfo", "register");
            return unparsedInfo;
        }

        @Override
        protected void onPostExecute(String result) {
            delegate.proccessFinish(result);
        }
    }

    /**
     *On start, user id and password are both pulled from shared preferences
     * and posted to a web service that verifies these credentials.
     *
     * If verified, a new Home activity is started
     */
    private class AsyncLogin extends AsyncTask<String, String, String> {
        //referencing the AsyncResponse interface
        public AsyncResponse delegate = null;

        /**
         * Reads ID then password, as onCreate passes them.
         */
        protected String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("VroomID", args[0]);
            params.put("Password", args[1]);
            String unparsedInfo = vroomDB.performPostCall("http://203.0.113.10/login.php", params);
            Log.v("AsyncLogin", unparsedInfo);
            return unparsedInfo;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.v("loginPost", result);
            delegate.proccessFinish(result);
        }
    }

    /**
     * Parses the server output and opens Home after a verified login or a
     * successful registration, or shows the login layout otherwise
     *
     * @param unparsedInfo
     */
    @Override
    public void proccessFinish(String unparsedInfo) {
        Log.v("processFinish", unparsedInfo);
        Map<String, String> output = vroomDB.parseOutput(unparsedInfo, CLASS_ID);

        // The "id" value tells the two reply kinds apart: "0" is a login reply and "1" is a
        // registration reply.
        if (output.get("id").equals("0")) {
            if (output.get("isVerified").equals("true")) {
                loginverified = true;
                Log.v("login", "true");

                Intent i = new Intent(this, Home.class);
                startActivity(i);
                // finish removes this screen from the back stack, so Back from Home does not
                // return to it.
                finish();
            } else if (output.get("isVerified").equals("false")) {
                loginverified = false;
                Log.v("login", "false");
                setContentView(R.layout.activity_login1);
            } else {
                Log.v("login", "null");
            }
        } else if (output.get("id").equals("1")) {
            Log.v("register success!", "asdf");
            // Any other message leaves the user on the form with no feedback.
            if (output.get("message").equals("Success")) {
                //SharedPreference is edited to save the current users information
                editPrefs.putString("VroomID", vroomID);
                editPrefs.putString("Password", password);
                editPrefs.putString("isDriver", isdriver);
                // commit writes synchronously, so the values are stored before Home starts and can
                // read them after a restart.
                editPrefs.commit();

                //A new home activity is started
                Intent i = new Intent(this, Home.class);
                startActivity(i);
                finish();
            }
        }
    }
}
