/*
 * The backend stand-in's feedback paths: question types (from the settings, "feedback_types"),
 * picture upload, submission, the unread count, records (newest first), detail and messages.
 * Feedbacks are kept per open id with their thread; a reply left on the server is unread until the
 * detail is read.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class Feedbacks {
    private final BackendServer server;

    private Feedbacks(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        Feedbacks feedbacks = new Feedbacks(server);
        server.on("/game_sdk/feedback/types", feedbacks::types);
        server.on("/game_sdk/feedback/upload", feedbacks::upload);
        server.on("/game_sdk/feedback/submit", feedbacks::submit);
        server.on("/game_sdk/feedback/status", feedbacks::status);
        server.on("/game_sdk/feedback/records", feedbacks::records);
        server.on("/game_sdk/feedback/detail", feedbacks::detail);
        server.on("/game_sdk/feedback/message", feedbacks::message);
        server.on("/game_sdk/customer_service", request -> new JSONObject().put("page", "customer_service"));
    }

    private Object types(BackendServer.Request request) throws Exception {
        JSONArray types = server.settings.optJSONArray("feedback_types");
        return new JSONObject().put("types", types == null ? new JSONArray() : types);
    }

    private Object upload(BackendServer.Request request) throws Exception {
        JSONArray urls = new JSONArray();
        for (String name : request.files.keySet()) {
            String path = "/uploads/" + server.uploads.size() + "_" + name.substring(name.lastIndexOf(':') + 1);
            server.uploads.put(path, request.files.get(name));
            urls.put(server.baseUrl() + path);
        }
        return new JSONObject().put("urls", urls);
    }

    private List<JSONObject> mine(BackendServer.Request request) {
        List<JSONObject> list = new CopyOnWriteArrayList<>();
        for (JSONObject feedback : server.feedbacks) {
            if (feedback.optString("open_id").equals(request.get("open_id"))) {
                list.add(feedback);
            }
        }
        return list;
    }

    private Object submit(BackendServer.Request request) throws Exception {
        String description = request.get("description");
        if (description.length() < 10 || description.length() > 50) {
            throw new BackendServer.Refusal(30001, "问题描述需为10-50字");
        }
        JSONObject feedback = new JSONObject()
                .put("id", String.valueOf(server.feedbacks.size() + 1))
                .put("open_id", request.get("open_id"))
                .put("question_type", request.get("question_type"))
                .put("description", description)
                .put("phone", request.get("phone"))
                .put("pictures", request.get("pictures"))
                .put("unread_reply_count", 0)
                .put("thread", new JSONArray());
        server.feedbacks.add(feedback);
        return new JSONObject().put("id", feedback.getString("id"));
    }

    private Object status(BackendServer.Request request) throws Exception {
        int unread = 0;
        for (JSONObject feedback : mine(request)) {
            unread += feedback.optInt("unread_reply_count");
        }
        return new JSONObject().put("unread_reply_count", unread);
    }

    private Object records(BackendServer.Request request) throws Exception {
        List<JSONObject> records = mine(request);
        Collections.reverse(records);
        return new JSONObject().put("records", new JSONArray(records));
    }

    private JSONObject find(BackendServer.Request request) throws BackendServer.Refusal {
        for (JSONObject feedback : mine(request)) {
            if (feedback.optString("id").equals(request.get("feedback_id"))) {
                return feedback;
            }
        }
        throw new BackendServer.Refusal(30002, "反馈不存在");
    }

    private Object detail(BackendServer.Request request) throws Exception {
        JSONObject feedback = find(request);
        feedback.put("unread_reply_count", 0);
        return feedback;
    }

    private Object message(BackendServer.Request request) throws Exception {
        JSONObject feedback = find(request);
        feedback.getJSONArray("thread").put(new JSONObject().put("from", "player").put("text", request.get("message")));
        return feedback;
    }
}
