/*
 * Stand-in for the SignalR Java client's Android platform component; nothing here depends on it.
 */
package microsoft.aspnet.signalr.client.http.android;

import microsoft.aspnet.signalr.client.PlatformComponent;

public class AndroidPlatformComponent implements PlatformComponent {
}
