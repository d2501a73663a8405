/*
 * The backend stand-in's floating-ball paths: the ball's page, and the ad coupons each player
 * (by open id) holds, which "consume" uses one at a time.
 */
package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class Vapp {
    static void register(final BackendServer server) {
        server.files.put("/vapp/page", "<html><body>vapp</body></html>".getBytes(StandardCharsets.UTF_8));
        server.on("/vapp/coupon/count", request -> {
            synchronized (server) {
                server.authorized(request);
                Integer count = server.coupons.get(request.get("open_id"));
                return new JSONObject().put("count", count == null ? 0 : count);
            }
        });
        server.on("/vapp/coupon/consume", request -> {
            synchronized (server) {
                server.authorized(request);
                Integer count = server.coupons.get(request.get("open_id"));
                if (count == null || count <= 0) {
                    throw new BackendServer.Refusal(50101, "没有可用的广告券");
                }
                server.coupons.put(request.get("open_id"), count - 1);
                return new JSONObject().put("count", count - 1).put("resource", "ad_free_reward");
            }
        });
    }
}
