/*
 * The backend stand-in's event paths: the event reporter's reports (events and debug logs) and
 * the batch sender's app logs. Each event received is kept with the report's header.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class Reports {
    static void register(final BackendServer server) {
        server.on("/game_sdk/report", request -> {
            store(server, new JSONObject(new String(request.body, StandardCharsets.UTF_8)));
            return new JSONObject().put("message", "success");
        });
        BackendServer.Handler appLog = request -> {
            store(server, new JSONObject(new String(request.body, StandardCharsets.UTF_8)));
            return new JSONObject().put("magic_tag", "ss_app_log").put("message", "success")
                    .put("server_time", System.currentTimeMillis() / 1000);
        };
        server.on("/game_sdk/app_log", appLog);
        server.on("/game_sdk/app_log/event", appLog);
    }

    private static void store(BackendServer server, JSONObject body) throws Exception {
        JSONObject header = body.optJSONObject("header");
        if (header != null) {
            server.reportHeaders.add(header);
        }
        for (String key : new String[]{"event", "debug_logs"}) {
            Object value = body.opt(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    server.events.add(array.getJSONObject(i));
                }
            } else if (value instanceof JSONObject) {
                server.events.add((JSONObject) value);
            }
        }
    }
}
