/*
 * Stand-in for the SignalR chat hub (signalR/SignalRHubConnection.kt's server side), spoken to by the client
 * stand-in under stubs/android/java/microsoft. The wire, under <hub url> = /signalr/chathub:
 *   GET  <hub>/connect                     a text/event-stream; the first event is {"connectionId":"..."},
 *                                           then one {"hub":..,"method":..,"args":[..]} per pushed call
 *   POST <hub>/invoke?connectionId=ID      body {"hub":..,"method":..,"args":[..]}: register, send, messageRead
 *   POST <hub>/disconnect?connectionId=ID  ends that stream
 * Pushes: registerSuccess to the registering connection; receive {"_message": message} to the recipient;
 * messageSaved and (recipient connected) messageOnLine with the client_id to the sender; messageReadAck with the
 * reader's user id to the other user.
 */
package findstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class ChatHub {

    private static final JsonObject CLOSE = new JsonObject();

    private static final class Connection {
        final String id = UUID.randomUUID().toString();
        final LinkedBlockingQueue<JsonObject> events = new LinkedBlockingQueue<JsonObject>();
        volatile int userId;
    }

    private final FindStubServer server;
    private final Map<String, Connection> connections = new ConcurrentHashMap<String, Connection>();

    ChatHub(FindStubServer server) {
        this.server = server;
    }

    void handle(HttpExchange ex, String path, JsonObject query, byte[] body) throws IOException {
        if (path.endsWith("/connect") && "GET".equals(ex.getRequestMethod())) {
            stream(ex);
            return;
        }
        Connection connection = connections.get(String.valueOf(FindStubServer.str(query, "connectionId")));
        if (connection == null || !"POST".equals(ex.getRequestMethod())) {
            FindStubServer.sendError(ex, 404, "No such connection or call");
            return;
        }
        if (path.endsWith("/disconnect")) {
            connections.remove(connection.id);
            connection.events.offer(CLOSE);
        } else if (path.endsWith("/invoke")) {
            JsonObject call = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject argument = call.getAsJsonArray("args").get(0).getAsJsonObject();
            String method = call.get("method").getAsString();
            if (method.equals("register")) {
                register(connection, argument);
            } else if (method.equals("send")) {
                send(connection, argument);
            } else if (method.equals("messageRead")) {
                read(argument);
            } else {
                FindStubServer.sendError(ex, 404, "No such hub method: " + method);
                return;
            }
        } else {
            FindStubServer.sendError(ex, 404, "No such hub call: " + path);
            return;
        }
        FindStubServer.send(ex, 200, new JsonObject());
    }

    private void stream(HttpExchange ex) {
        Connection connection = new Connection();
        connections.put(connection.id, connection);
        try {
            ex.getResponseHeaders().set("Content-Type", "text/event-stream");
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            JsonObject hello = new JsonObject();
            hello.addProperty("connectionId", connection.id);
            JsonObject event = hello;
            while (event != CLOSE) {
                // A comment line every 15 s finds connections whose client has gone.
                out.write((event == null ? ": keep-alive\n\n" : "data: " + event + "\n\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                event = connection.events.poll(15, TimeUnit.SECONDS);
            }
        } catch (IOException | InterruptedException e) {
            // The client went away or the server is stopping.
        } finally {
            connections.remove(connection.id);
            ex.close();
        }
    }

    private void push(int userId, String method, JsonElement argument) {
        for (Connection connection : connections.values()) {
            if (connection.userId == userId) push(connection, method, argument);
        }
    }

    private static void push(Connection connection, String method, JsonElement argument) {
        JsonObject event = new JsonObject();
        event.addProperty("hub", "chathub");
        event.addProperty("method", method);
        JsonArray args = new JsonArray();
        args.add(argument);
        event.add("args", args);
        connection.events.offer(event);
    }

    private boolean isConnected(int userId) {
        for (Connection connection : connections.values()) {
            if (connection.userId == userId) return true;
        }
        return false;
    }

    /** RegisterSignalR: {user_id, connection_id, device_token}. */
    private void register(Connection connection, JsonObject registration) {
        connection.userId = FindStubServer.intOf(registration, "user_id", 0);
        // the newest registration of a user is the one that user's pushes go to
        for (Connection other : connections.values()) {
            if (other != connection && other.userId == connection.userId) other.userId = 0;
        }
        server.saveDeviceToken(connection.userId, FindStubServer.str(registration, "device_token"));
        JsonObject success = new JsonObject();
        success.addProperty("user_id", String.valueOf(connection.userId));
        success.addProperty("connection_id", connection.id);
        push(connection, "registerSuccess", success);
    }

    /** Message: {client_id, body, to_user, from_user, message_id, status, created_date, isOnline}. */
    private void send(Connection sender, JsonObject message) {
        Object[] stored = server.storeMessage(message);
        JsonObject saved = (JsonObject) stored[0];
        int recipient = FindStubServer.intOf(saved, "to_user", 0);
        boolean recipientConnected = isConnected(recipient);
        if ((Boolean) stored[1]) {
            JsonObject receive = new JsonObject();
            receive.add("_message", saved);
            push(recipient, "receive", receive);
        }
        JsonPrimitive clientId = new JsonPrimitive(saved.get("client_id").getAsLong());
        push(sender, "messageSaved", clientId);
        if (recipientConnected) push(sender, "messageOnLine", clientId);
    }

    /** ReadMessage: {from_user: the reader, to_user: the user whose messages were read}. */
    private void read(JsonObject readMessage) {
        int reader = FindStubServer.intOf(readMessage, "from_user", 0);
        int other = FindStubServer.intOf(readMessage, "to_user", 0);
        server.markRead(reader, other);
        push(other, "messageReadAck", new JsonPrimitive((long) reader));
    }
}
