package host;

import org.junit.rules.ExternalResource;

import server.StandInServer;

/** Host part: the back-end stand-in around each test: started and the app pointed at it before, stopped after. */
public class StandInRule extends ExternalResource {
    private final StandInServer server;

    public StandInRule(StandInServer server) {
        this.server = server;
    }

    @Override
    protected void before() throws Throwable {
        server.start();
        StandIn.pointAppAt(server.url());
    }

    @Override
    protected void after() {
        server.shutdown();
    }
}
