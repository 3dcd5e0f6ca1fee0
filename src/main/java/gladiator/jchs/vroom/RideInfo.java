/*
 * Holds one ride's already formatted date, time and driver text; every ride shows the same car
 * drawable.
 */
package gladiator.jchs.vroom;

public class RideInfo {
    protected String time;
    protected String date;
    protected String driver;
    protected int carimageID;

    public RideInfo(String date,  String time, String driver) {
        this.date = date;
        this.time = time;
        this.driver = driver;
        this.carimageID = R.drawable.car;
    }

}
