/*
 * Stand-in for the SignalR Java client's Logger: where the connection reports its failures.
 */
package microsoft.aspnet.signalr.client;

public interface Logger {
    /**
     * Takes no LogLevel, unlike the real Logger.
     */
    void log(String message);
}
