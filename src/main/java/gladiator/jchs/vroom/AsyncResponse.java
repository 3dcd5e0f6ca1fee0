/*
 * Callback through which background network tasks hand their raw reply string to an activity.
 */
package gladiator.jchs.vroom;

/*  AsyncResponse - Interface that allows a client Activity to process the
 *  response string of a network operation.
 */
public interface AsyncResponse {
    void proccessFinish(String unparsedInfo);
}
