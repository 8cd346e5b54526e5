/*
 * Stand-in for the SignalR Java client's HubProxy: handlers for the hub's pushed calls, given their argument
 * converted with Gson to the class asked for, and invoke() for calls to the hub (see HubConnection for the wire).
 */
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.SignalRFuture;

/**
 * Only one-argument handlers can be registered here, whereas the SignalR Java client's HubProxy
 * also takes handlers of zero to five arguments and has subscribe().
 */
public class HubProxy {

    private static final Gson GSON = new Gson();

    private final HubConnection connection;
    private final String hubName;
    private final Map<String, List<EventHandler>> handlers = new ConcurrentHashMap<String, List<EventHandler>>();

    private interface EventHandler {
        void run(JsonArray args);
    }

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public <E> void on(String eventName, final SubscriptionHandler1<E> handler, final Class<E> parameterClass) {
        String key = eventName.toLowerCase();
        if (!handlers.containsKey(key)) handlers.put(key, new CopyOnWriteArrayList<EventHandler>());
        handlers.get(key).add(args -> handler.run(GSON.fromJson(args.get(0), parameterClass)));
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        JsonArray arguments = new JsonArray();
        for (Object arg : args) arguments.add(GSON.toJsonTree(arg));
        JsonObject call = new JsonObject();
        call.addProperty("hub", hubName);
        call.addProperty("method", method);
        call.add("args", arguments);
        return connection.post("/invoke", call.toString());
    }

    void dispatch(String method, JsonArray args) {
        List<EventHandler> list = handlers.get(method.toLowerCase());
        if (list == null) return;
        for (EventHandler handler : list) {
            try {
                handler.run(args);
            } catch (RuntimeException e) {
                connection.getLogger().log("handler for " + method + " failed: " + e);
            }
        }
    }
}
