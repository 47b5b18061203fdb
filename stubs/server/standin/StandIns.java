package standin;

/**
 * Starts the stand-in network and every stand-in server on it (the app's server, the SDK server,
 * the carrier's captive portal, the IP-location lookup). Called by the start command and the tests.
 */
public final class StandIns {

    private static boolean installed = false;

    private StandIns() {
    }

    public static synchronized void startAll() throws Exception {
        StandInNet.start();
        if (installed)
            return;
        installed = true;
        // Each stand-in registers its host names here, one line each.
        AppServerStandIn.install();
        PortalStandIn.install();
        SdkServerStandIn.install();
        IpLookupStandIn.install();
    }
}
