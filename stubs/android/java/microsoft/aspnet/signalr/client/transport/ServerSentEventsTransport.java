/*
 * Stand-in for the SignalR Java client's Server-Sent Events transport: HubConnection always listens to the
 * hub over a server-sent event stream (see HubConnection), so this only names that choice.
 */
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport implements ClientTransport {

    public ServerSentEventsTransport(Logger logger) {
    }
}
