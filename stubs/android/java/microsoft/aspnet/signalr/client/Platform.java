/*
 * Stand-in for the SignalR Java client's Platform: holds the loaded platform component, which this client
 * does not otherwise need.
 */
package microsoft.aspnet.signalr.client;

public class Platform {

    private static PlatformComponent component;

    public static void loadPlatformComponent(PlatformComponent platformComponent) {
        component = platformComponent;
    }
}
