/*
 * Shows the signed-in user's rides as a scrolling list of cards and lets them request a ride at
 * the current time. A button click sends the current Unix time in seconds and the user's ID to one
 * of two server scripts, chosen by the driver flag, on a background task. The reply comes back
 * through proccessFinish, which parses it, formats the returned ride time and appends a RideInfo
 * to the list the adapter displays. User identity lives in Login1's static fields, which onCreate
 * reloads from shared preferences when they are null. The date picker only changes the date label.
 */
package gladiator.jchs.vroom;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class Home extends AppCompatActivity implements AsyncResponse {
    TextView dateText;
    RideAdapter ra;
    RecyclerView recList;
    /**
     * The same list instance is handed to RideAdapter, so appending here and then notifying the
     * adapter is how new rows appear.
     */
    List<RideInfo> ri;

    private final String FILENAME= "VroomLocalData";

    VroomDB vroomDB = new VroomDB();
    /**
     * Passed to vroomDB.parseOutput to pick the reply format for this screen; Login1 passes 0.
     */
    public final int CLASS_ID= 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //Customize actionbar/toolbar title
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue.otf");
        TextView titleText = findViewById(R.id.hometitle);
        titleText.setTypeface(myTypeface, Typeface.ITALIC);

        TextView loginText = findViewById(R.id.loginTextView);
        loginText.setTypeface(myTypeface, Typeface.ITALIC);

        TextView statusText = findViewById(R.id.userstatus);
        statusText.setTypeface(myTypeface, Typeface.ITALIC);

        dateText = findViewById(R.id.dateText);

        //After the process was killed, the user is restored from the saved preferences
        if (Login1.isdriver == null) {
            SharedPreferences userInfo = getSharedPreferences(Login1.PREFS_NAME, MODE_PRIVATE);
            Login1.vroomID = userInfo.getString("VroomID", "");
            Login1.isdriver = userInfo.getString("isDriver", "");
        }

        loginText.setText(loginText.getText().toString() + Login1.vroomID);

        // Any value other than "1", including the "" default when no preference was saved, is
        // labelled PASSENGER.
        if (Login1.isdriver.equals("1")) {
            statusText.setText(statusText.getText().toString() + "DRIVER");
        } else {
            statusText.setText(statusText.getText().toString() + "PASSENGER");
        }

        recList = findViewById(R.id.rvContacts);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        // The adapter keeps this exact list reference, so the list must exist before the adapter
        // and must not be replaced later, or added rides would not reach the screen.
        ri = new ArrayList<>();
        ra = new RideAdapter(ri);
        recList.setAdapter(ra);
    }

    /**
     * Posts the current Unix timestamp to the web server, which inserts
     * it into the database and parses the output to an activity object
     *
     * @param v
     */
    public void fabClick(View v) {
        Calendar c = Calendar.getInstance();

        int currentMintues = c.get(Calendar.MINUTE);
        c.set(Calendar.MINUTE, currentMintues);

        // Dividing milliseconds by 1000 truncates to whole seconds, e.g. 12,345 ms gives 12, which
        // is sent as a decimal string.
        long unixTimestamp = c.getTimeInMillis() / 1000L;
        String utString = Objects.toString(unixTimestamp);
        Log.v("VROOM", utString);

        // Only "0" and "1" start a request; any other flag value, such as "", makes the click do
        // nothing.
        if (Login1.isdriver.equals("0")) {
            AsyncScheduleRide scheduleRide = new AsyncScheduleRide();
            //referencing the AsyncResponse interface
            scheduleRide.delegate = this;
            // Argument order must match the indices read in doInBackground: timestamp first, then
            // ID.
            scheduleRide.execute(utString, Login1.vroomID);
        } else if (Login1.isdriver.equals("1")) {
            Log.v("Driver Detected", "1");
            AsyncScheduleDriverRide scheduleDriverRide = new AsyncScheduleDriverRide();
            //referencing the AsyncResponse interface
            scheduleDriverRide.delegate = this;
            // The driver script also receives the flag itself as a third parameter.
            scheduleDriverRide.execute(utString, Login1.vroomID, Login1.isdriver);
        }
    }

    /**
     * When the user clicks on the card, it will bring them to the
     * ride update view
     *
     * @param v
     */
    public void cardClick(View v) {
        Intent i = new Intent(this, RideUpdate.class);
        startActivity(i);
    }

    public void dateTextClick(View v) {
        // Opens at myCalendar's date, which is now at first and afterwards the last date picked.
        new DatePickerDialog(this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Field initializers run before onCreate, so myCalendar and the listener exist before any
     * click even though they are declared below the method that uses them.
     */
    Calendar myCalendar = Calendar.getInstance();
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The picker and Calendar both count months from zero, so monthOfYear is stored
            // unchanged.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    private void updateLabel() {

        String myFormat = "MM/dd/yy";
        // Gives two-digit month, day and year separated by slashes; Locale.US keeps the digits and
        // layout independent of the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateText.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Parses the output from the database and creates a RideInfo object with
     * the parsed ride date, time and driver
     * @param unparsedOutput
     */
    @Override
    public void proccessFinish(String unparsedOutput) {
        // Called from onPostExecute, so it runs on the main thread and may touch the views and the
        // list.
        Log.v("processfinish", unparsedOutput);
        Map<String, String> parsedOutput = vroomDB.parseOutput(unparsedOutput, CLASS_ID);

        //Returned UT from DB
        long timestamp = Long.parseLong(parsedOutput.get("RideUT"));
        // RideUT arrives in seconds like the request timestamp, while Date expects milliseconds,
        // so 12 becomes 12,000.
        timestamp = timestamp * 1000L;

        Date rawDate = new Date(timestamp);
        //Returned date formatted as "Sep 04"
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
        // Both formats use the device time zone, so the card shows the ride in local clock time.
        dateFormat.setTimeZone(TimeZone.getDefault());
        Log.d("date", dateFormat.format(rawDate));

        //Returned time formatted as "02:31 PM"
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        timeFormat.setTimeZone(TimeZone.getDefault());

        String ridedate = dateFormat.format(rawDate);
        String ridetime = timeFormat.format(rawDate);
        String ridedriver = parsedOutput.get("DriverID");

        //Creating new RideInfo object
        ri.add(new RideInfo(ridedate, ridetime, ridedriver));
        // Only the appended last index is announced, then the list scrolls to it so the new ride
        // is visible.
        ra.notifyItemInserted(ri.size() - 1);
        recList.scrollToPosition(ra.getItemCount() -1);
    }

    /**
     * Passenger request: doInBackground does the blocking POST off the main thread, and
     * onPostExecute passes the raw reply to delegate, which must be set before execute.
     */
    private class AsyncScheduleRide extends AsyncTask<String, String, String> {
        //referencing the AsyncResponse interface
        public AsyncResponse delegate = null;

        protected String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("timestamp", args[0]);
            params.put("VroomID", args[1]);
            Log.v("Async", "Params: " + params.toString());
            String rideInfo = vroomDB.performPostCall("http://203.0.113.10/requestride.php", params);
            Log.v("Async", "" + rideInfo);
            return rideInfo;
        }

        protected void onPostExecute(String result) {
            Log.v("Async", "onPostExecute: " + result);
            delegate.proccessFinish(result);
        }
    }

    /**
     * Driver request: same flow as the passenger task, but it posts to the driver script and
     * includes the isDriver flag.
     */
    private class AsyncScheduleDriverRide extends AsyncTask<String, String, String> {
        //referencing the AsyncResponse interface
        public AsyncResponse delegate = null;

        protected String doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("timestamp", args[0]);
            params.put("VroomID", args[1]);
            params.put("isDriver", args[2]);
            Log.v("AsyncDriver", "Params: " + params.toString());
            String rideInfo = vroomDB.performPostCall("http://203.0.113.10/driverride.php", params);
            Log.v("AsyncDriver", "" + rideInfo);
            return rideInfo;
        }

        protected void onPostExecute(String result) {
            Log.v("Async", "onPostExecute: " + result);
            delegate.proccessFinish(result);
        }
    }
}
