/*
 * Runs Login1, loginbase, Home and RideUpdate under Robolectric against one VroomServer on a free
 * local port, reached through the vroom.host property that VroomDB reads. AsyncTask work runs
 * inline, and idle() then drains the paused main looper, so after a click and idle() both the
 * network call and its UI update are done. Robolectric gives each test fresh shared preferences,
 * but the server keeps its users and offered rides for the whole class, so each test uses its own
 * IDs. startHome writes Login1's static user fields directly instead of going through the login
 * form.
 */
package gladiator.jchs.vroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import stubs.VroomServer;

/*  Runs the app's jobs under Robolectric against the web service's stand-in */
@RunWith(RobolectricTestRunner.class)
public class VroomTest {
    /**
     * Shared by every test, so registered IDs and offered rides carry over between tests in
     * whatever order JUnit runs them.
     */
    private static VroomServer stand;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 lets the system choose a free port; the chosen one is read back from the bound
        // address for vroom.host.
        stand = new VroomServer(0);
        System.setProperty("vroom.host", "127.0.0.1:" + stand.server.getAddress().getPort());
    }

    @AfterClass
    public static void stopStandIn() {
        stand.server.stop(0);
    }

    @Before
    public void runTasksInOrder() {
        // Background work runs on the calling thread, while main-thread callbacks still wait in
        // the paused looper until idle() is called.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Runs every message already posted to the main looper, such as the UI update that follows
        // a finished network call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        // Uses Login1.PREFS_NAME so the test reads and writes the same store the activities use.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Login1.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void register(String id, String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("VroomID", id);
        params.put("Password", password);
        params.put("isDriver", "0");
        // Registers straight through VroomDB and ignores the reply; a second call with the same ID
        // keeps the first password, which registerSavesOnlyNewCompleteUserAndOpensHome relies on.
        new VroomDB().performPostCall("http://203.0.113.10/register.php", params);
    }

    private static void save(String id, String password, String isDriver) {
        // commit writes synchronously, so an activity started on the next line already sees these
        // values.
        prefs().edit().putString("VroomID", id).putString("Password", password).putString("isDriver", isDriver).commit();
    }

    private static Login1 startLogin1() {
        // setup() takes the activity through create, start and resume; idle() then lets any login
        // check it posted finish before the caller asserts.
        Login1 login = Robolectric.buildActivity(Login1.class).setup().get();
        idle();
        return login;
    }

    private static String started(Activity activity) {
        // peek leaves the intent queued, so a later getNextStartedActivity can still take it; null
        // means nothing was started.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Home startHome(String id, String isDriver) {
        // Home reads these statics; an empty ID with a null status makes it fall back to the saved
        // preferences, as the end of homeShowsUserInAssetFontWithNoRides shows.
        Login1.vroomID = id;
        Login1.isdriver = isDriver;
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    @Test
    public void launchOpensHomeOnlyForVerifiedSavedUser() {
        // No saved user yet, so the form stays up and nothing is started.
        Login1 login = startLogin1();
        assertNotNull(login.findViewById(R.id.VroomID));
        assertNull(started(login));

        register("saved", "secret");
        save("saved", "guess", "0");
        login = startLogin1();
        assertNotNull(login.findViewById(R.id.VroomID));
        assertNull(started(login));

        // Now the saved password matches, so Login1 opens Home and finishes itself.
        save("saved", "secret", "0");
        login = startLogin1();
        assertEquals(Home.class.getName(), started(login));
        assertTrue(login.isFinishing());
        assertNull(login.findViewById(R.id.VroomID));
    }

    @Test
    public void registerSavesOnlyNewCompleteUserAndOpensHome() {
        register("taken", "first");
        Login1 login = startLogin1();
        EditText id = login.findViewById(R.id.VroomID);
        EditText password = login.findViewById(R.id.Password);
        View button = login.findViewById(R.id.register);

        id.setText("taken");
        button.performClick();
        idle();
        // With the ID filled in but no password, only the snackbar appears.
        assertEquals("Enter both a password and Vroom ID", text(login, R.id.snackbar_text));

        password.setText("second");
        button.performClick();
        idle();
        assertNull(started(login));
        assertFalse(prefs().contains("VroomID"));

        id.setText("newdriver");
        // Ticking drivercheck is what makes the saved isDriver "1" below.
        login.findViewById(R.id.drivercheck).performClick();
        button.performClick();
        idle();
        assertEquals(Home.class.getName(), started(login));
        assertTrue(login.isFinishing());
        assertEquals("newdriver", prefs().getString("VroomID", null));
        assertEquals("second", prefs().getString("Password", null));
        assertEquals("1", prefs().getString("isDriver", null));
    }

    @Test
    public void takePictureMakesFolderAndStartsCamera() {
        Login1 login = startLogin1();
        login.findViewById(R.id.picture).performClick();
        // getNextStartedActivity removes the intent from the queue, unlike peek in started().
        Intent camera = shadowOf(login).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertTrue(Setup.VROOMDIRECTORY.isDirectory());
    }

    @Test
    public void loginbaseRoutesSavedUserToHomeAndOthersToLogin1() {
        Activity base = Robolectric.buildActivity(loginbase.class).setup().get();
        // A fresh preference store has no user, so loginbase sends to Login1.
        assertEquals(Login1.class.getName(), started(base));

        save("based", "pw", "1");
        // Statics survive between tests, so they are cleared here to force Home to take the user
        // from preferences.
        Login1.vroomID = "";
        Login1.isdriver = null;
        base = Robolectric.buildActivity(loginbase.class).setup().get();
        assertEquals(Home.class.getName(), started(base));
        Intent home = shadowOf(base).getNextStartedActivity();
        // Home is built from the exact intent loginbase started.
        Activity shown = Robolectric.buildActivity(Home.class, home).setup().get();
        assertEquals("Vroom ID: based", text(shown, R.id.loginTextView));
        assertEquals("Status: DRIVER", text(shown, R.id.userstatus));
    }

    @Test
    public void homeShowsUserInAssetFontWithNoRides() {
        Home home = startHome("rider", "0");
        assertEquals("Vroom ID: rider", text(home, R.id.loginTextView));
        assertEquals("Status: PASSENGER", text(home, R.id.userstatus));
        for (int label : new int[] {R.id.hometitle, R.id.loginTextView, R.id.userstatus}) {
            Typeface font = ((TextView) home.findViewById(label)).getTypeface();
            // Robolectric's typeface shadow records the asset path as the family name, so this
            // checks that each label uses the asset font.
            assertEquals("fonts/BebasNeue.otf", shadowOf(font).getFontDescription().getFamilyName());
        }
        // Home starts with no cards even though the shared server may already hold rides offered
        // in other tests.
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rvContacts)).getAdapter().getItemCount());

        save("restored", "pw", "1");
        home = startHome("", null);
        assertEquals("Vroom ID: restored", text(home, R.id.loginTextView));
        assertEquals("Status: DRIVER", text(home, R.id.userstatus));
    }

    private static View scheduleRide(Home home) {
        home.findViewById(R.id.fab).performClick();
        idle();
        RecyclerView rides = home.findViewById(R.id.rvContacts);
        // Takes the last child, expecting the new ride's card to be appended at the end and laid
        // out.
        return rides.getChildAt(rides.getChildCount() - 1);
    }

    @Test
    public void scheduledRidesBecomeCardsWithTheOfferingDriver() {
        // Fixes the default time zone for both the app's formatting and the test's; it stays set
        // for later tests in the same JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        View card = scheduleRide(startHome("driver1", "1"));
        SimpleDateFormat format = new SimpleDateFormat("MMM dd hh:mm a");
        String shown = text(card, R.id.ridedate) + " " + text(card, R.id.ridetime);
        // The minute may roll over between reading the clock and the click, for example at
        // 10:59:59.9, so the next minute is accepted too.
        assertTrue(shown, shown.equals(format.format(new Date(now))) || shown.equals(format.format(new Date(now + 60000))));
        assertEquals("Driver: driver1", text(card, R.id.ridedriver));
        assertNotNull(((ImageView) card.findViewById(R.id.carimage)).getDrawable());

        // The passenger's request matches the nearest offered ride, and driver1's ride is the only
        // one any test offers, so the card names driver1.
        card = scheduleRide(startHome("passenger1", "0"));
        assertEquals("Driver: driver1", text(card, R.id.ridedriver));
    }

    @Test
    public void pickedDateShowsAsMonthDayYear() {
        Home home = startHome("picker", "0");
        home.findViewById(R.id.dateText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 means January and the date is January 5, 2024.
        picker.updateDate(2024, 0, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The chosen date is shown as MM/dd/yy, so January 5, 2024 reads 01/05/24.
        assertEquals("01/05/24", text(home, R.id.dateText));
    }

    @Test
    public void tappingCardOpensRideUpdate() {
        Home home = startHome("tapper", "0");
        scheduleRide(home).performClick();
        assertEquals(RideUpdate.class.getName(), started(home));
        Intent update = shadowOf(home).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(RideUpdate.class, update).setup().get();
        ViewGroup content = shown.findViewById(android.R.id.content);
        // The first child of the content view is the root of activity_ride_update, which
        // RideUpdate sets in onCreate.
        assertEquals("Ride update", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
