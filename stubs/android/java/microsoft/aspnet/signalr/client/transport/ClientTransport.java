/*
 * Stand-in for the SignalR Java client's ClientTransport: the type HubConnection.start takes.
 */
package microsoft.aspnet.signalr.client.transport;

public interface ClientTransport {
}
