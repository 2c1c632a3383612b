package stubservers;

import java.io.IOException;

/**
 * Stand-in for the beacon server: keeps the event batches it is sent and answers each with a
 * response code naming how many events it accepted.
 */
public class BeaconServer extends LoopbackServer {

    public BeaconServer() throws IOException {
        super();
    }

    @Override
    protected String answer(String path, String body) {
        int events = body.split("<event ", -1).length - 1;
        return "<addEventsResponse><responseCode>" + (events > 0 ? "ACCEPTED_" + events : "EMPTY")
                + "</responseCode></addEventsResponse>";
    }
}
