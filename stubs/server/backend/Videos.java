/*
 * The backend stand-in's video paths: login with the video platform's auth code (which also gives
 * the share scope), the upload of a recording, and the share of a server video by id. The server
 * videos' ids and what was shared are kept in BackendServer.videos and BackendServer.shared.
 */
package backend;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class Videos {
    static void register(final BackendServer server) {
        final Map<String, String> accountByAuthCode = new HashMap<>();
        server.on("/game_sdk/login/token", request -> {
            String authCode = request.get("access_token");
            if (authCode.isEmpty()) {
                throw new BackendServer.Refusal(10003, "授权失败");
            }
            synchronized (server) {
                String userId = accountByAuthCode.get(authCode);
                BackendServer.Account account = userId == null ? server.newAccount(request.get("login_type")) : server.account(userId);
                accountByAuthCode.put(authCode, account.userId);
                server.remember(account, request.get("device_id"));
                JSONObject scope = new JSONObject().put("open_id", account.openId).put("auto_login_token", account.token);
                return account.toJson().put("third_party_scope", scope);
            }
        });
        server.on("/game_sdk/video/upload", request -> {
            BackendServer.Account account = sharer(server, request);
            if (request.files.isEmpty()) {
                throw new BackendServer.Refusal(30002, "没有收到视频");
            }
            String path = "/videos/" + account.openId + "/" + server.uploads.size() + ".mp4";
            server.uploads.put(path, request.files.values().iterator().next());
            server.shared.add(path);
            return new JSONObject().put("video_url", path);
        });
        server.on("/game_sdk/video/share", request -> {
            sharer(server, request);
            String videoId = request.get("video_id");
            if (!server.videos.contains(videoId)) {
                throw new BackendServer.Refusal(30001, "视频不存在");
            }
            server.shared.add(videoId);
            return new JSONObject().put("video_id", videoId);
        });
    }

    /** The account a share names by open_id and login_token. */
    private static BackendServer.Account sharer(BackendServer server, BackendServer.Request request) throws BackendServer.Refusal {
        synchronized (server) {
            for (BackendServer.Account account : server.accounts.values()) {
                if (account.openId.equals(request.get("open_id")) && account.token.equals(request.get("login_token"))) {
                    return account;
                }
            }
        }
        throw new BackendServer.Refusal(10002, "授权已失效，请重新授权");
    }
}
