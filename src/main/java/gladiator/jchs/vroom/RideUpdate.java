/*
 * Shows the activity_ride_update layout when created and does nothing else; VroomTest checks that
 * tapping a ride card in Home opens it.
 */
package gladiator.jchs.vroom;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/*  RideUpdate - The ride update view, opened by tapping a ride's card
 */
public class RideUpdate extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_update);
    }
}
