/*
 * Stand-in for the SignalR Java client's Platform: takes the platform component, which this client does not
 * need.
 */
package microsoft.aspnet.signalr.client;

public class Platform {

    /**
     * Ignores the component, which the real client keeps for HTTP.
     */
    public static void loadPlatformComponent(PlatformComponent platformComponent) {
    }
}
