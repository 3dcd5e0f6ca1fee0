/*
 * Routes to Home or to Login1. When preferences hold both a saved ID and a password, it restores
 * Login1's static ID and driver flag and opens Home without contacting the server; otherwise it
 * opens Login1. finish then drops this activity, so Back never returns to it.
 */
package gladiator.jchs.vroom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class loginbase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginbase);

        SharedPreferences userInfo = getSharedPreferences(Login1.PREFS_NAME, MODE_PRIVATE);
        if (userInfo.contains("VroomID") && userInfo.contains("Password")) {
            Login1.vroomID = userInfo.getString("VroomID", "");
            Login1.isdriver = userInfo.getString("isDriver", "");
            //directs to Home Activity
            Intent I = new Intent(this, Home.class);
            startActivity(I);
        } else {
            //directs to Login page
            Intent I = new Intent(this, Login1.class);
            startActivity(I);
        }
        finish();
    }

}
