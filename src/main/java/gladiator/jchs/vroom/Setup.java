/*
 * Names the Vroom folder at the top of external storage, where Login1 saves the profile picture.
 */
package gladiator.jchs.vroom;

import android.os.Environment;

import java.io.File;

public class Setup {
    /**
     * Vroom directory on external storage
     */
    public static final File VROOMDIRECTORY = new File(Environment.getExternalStorageDirectory(), "Vroom");

}
