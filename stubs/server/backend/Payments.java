/*
 * The backend stand-in's pay paths: an order for the logged-in user, and whether the user may pay.
 * As the anti-addiction rules imply, a minor or an unverified user may not.
 */
package backend;

import org.json.JSONObject;

class Payments {
    static void register(final BackendServer server) {
        server.on("/game_sdk/pay/create_order", request -> {
            synchronized (server) {
                BackendServer.Account account = server.authorized(request);
                allowed(account);
                String orderId = "order_" + (server.orders.size() + 1);
                JSONObject order = new JSONObject().put("order_id", orderId).put("user_id", account.userId)
                        .put("product_id", request.get("product_id")).put("amount", request.get("amount"));
                server.orders.add(order);
                return new JSONObject().put("order_id", orderId).put("pay_type", "wallet")
                        .put("tag", request.get("product_name") + " ¥" + Integer.parseInt(request.get("amount")) / 100.0)
                        .put("order_info", order.toString());
            }
        });
        server.on("/game_sdk/pay/can_pay", request -> {
            synchronized (server) {
                allowed(server.authorized(request));
                return new JSONObject().put("can_be_paid", true);
            }
        });
    }

    private static void allowed(BackendServer.Account account) throws BackendServer.Refusal {
        if (!account.realNameValid) {
            throw new BackendServer.Refusal(40101, "未实名用户不能充值");
        }
        if (!account.adult) {
            throw new BackendServer.Refusal(40102, "未成年人不能充值");
        }
    }
}
