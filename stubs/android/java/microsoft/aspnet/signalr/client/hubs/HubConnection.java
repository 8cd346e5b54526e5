/*
 * Stand-in for the SignalR Java client's HubConnection: connects to the chat hub of stubs/server (findstub.ChatHub)
 * over plain HTTP. start() opens GET <url>/connect, a server-sent event stream whose first event carries the
 * connection id and whose other events are pushed hub calls {"hub","method","args"}, handed to the HubProxy
 * handlers on the stream's own thread. HubProxy.invoke posts {"hub","method","args"} to
 * <url>/invoke?connectionId=ID in order on one sender thread; disconnect() posts <url>/disconnect.
 */
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class HubConnection {

    private final String url;
    private final Map<String, HubProxy> proxies = new ConcurrentHashMap<String, HubProxy>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "signalr-sender");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicBoolean closed = new AtomicBoolean();
    private final Logger logger = message -> System.err.println("SignalR: " + message);
    private volatile Runnable onConnected;
    private volatile Runnable onClosed;
    private volatile String connectionId;
    private volatile HttpURLConnection stream;

    public HubConnection(String url) {
        // The URL is used as given, minus a trailing slash, whereas the SignalR Java client's
        // one-argument constructor appends signalr to it.
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public void connected(Runnable handler) {
        onConnected = handler;
    }

    public void closed(Runnable handler) {
        onClosed = handler;
    }

    public HubProxy createHubProxy(String hubName) {
        HubProxy proxy = new HubProxy(this, hubName);
        proxies.put(hubName.toLowerCase(), proxy);
        return proxy;
    }

    public Logger getLogger() {
        return logger;
    }

    public String getConnectionId() {
        return connectionId;
    }

    /**
     * The transport argument is ignored in this stub, which always opens its own HTTP event
     * stream; the SignalR client connects through the transport it is given.
     */
    public SignalRFuture<Void> start(ClientTransport transport) {
        final SignalRFuture<Void> started = new SignalRFuture<Void>();
        Thread thread = new Thread(() -> listen(started), "signalr-stream");
        thread.setDaemon(true);
        thread.start();
        return started;
    }

    private void listen(SignalRFuture<Void> started) {
        boolean up = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "/connect").openConnection();
            connection.setRequestProperty("Accept", "text/event-stream");
            stream = connection;
            if (closed.get()) return;
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.startsWith("data:")) continue;
                JsonObject event = JsonParser.parseString(line.substring("data:".length()).trim()).getAsJsonObject();
                if (event.has("connectionId")) {
                    connectionId = event.get("connectionId").getAsString();
                    up = true;
                    Runnable handler = onConnected;
                    if (handler != null) handler.run();
                    started.setResult(null);
                } else {
                    HubProxy proxy = proxies.get(event.get("hub").getAsString().toLowerCase());
                    if (proxy != null) proxy.dispatch(event.get("method").getAsString(), event.getAsJsonArray("args"));
                }
            }
        } catch (IOException | RuntimeException e) {
            if (up && !closed.get()) logger.log("stream failed: " + e);
            started.triggerError(e);
        } finally {
            started.triggerError(new IOException("SignalR connection closed"));
            Runnable handler = onClosed;
            if (up && closed.compareAndSet(false, true) && handler != null) handler.run();
            closed.set(true);
            sender.shutdown();
        }
    }

    /** Posts an invocation body after those before it; the future completes when the hub has answered. */
    SignalRFuture<Void> post(final String path, final String json) {
        final SignalRFuture<Void> done = new SignalRFuture<Void>();
        try {
            sender.execute(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + path + "?connectionId="
                            + URLEncoder.encode(String.valueOf(connectionId), "UTF-8")).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                    out.close();
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null) in.close();
                    if (code >= 400) throw new IOException("SignalR hub answered " + code + " to " + path);
                    done.setResult(null);
                } catch (IOException | RuntimeException e) {
                    logger.log(e.toString());
                    done.triggerError(e);
                }
            });
        } catch (RuntimeException e) {
            done.triggerError(e);
        }
        return done;
    }

    public void disconnect() {
        if (connectionId != null && !closed.get()) post("/disconnect", "{}");
        try {
            sender.execute(this::closeStream);
        } catch (RuntimeException e) {
            closeStream();
        }
    }

    private void closeStream() {
        HttpURLConnection connection = stream;
        if (closed.compareAndSet(false, true)) {
            Runnable handler = onClosed;
            if (connectionId != null && handler != null) handler.run();
        }
        if (connection != null) connection.disconnect();
    }
}
