/*
 * The backend stand-in's play-time path: each user, or the device when nobody is logged in, gets
 * its daily quota from the server's settings ("minor_daily_minutes", 90 by default;
 * "guest_daily_minutes", 60) less the minutes it has been told were played today.
 */
package backend;

import org.json.JSONObject;

class PlayTime {
    static void register(final BackendServer server) {
        server.on("/game_sdk/anti_addiction/remaining_time", request -> {
            synchronized (server) {
                JSONObject settings = server.settings;
                boolean adult;
                boolean verified;
                boolean guest;
                String key;
                if ("account".equals(request.get("type"))) {
                    BackendServer.Account account = server.authorized(request);
                    adult = account.adult;
                    verified = account.realNameValid;
                    guest = "guest".equals(account.loginType);
                    key = account.userId;
                } else {
                    key = request.cookies.get("lg_device");
                    Boolean deviceAdult = server.deviceAdult.get(key);
                    verified = deviceAdult != null;
                    adult = verified && deviceAdult;
                    guest = !verified;
                }
                int quota = guest ? settings.optInt("guest_daily_minutes", 60) : settings.optInt("minor_daily_minutes", 90);
                Integer used = key == null ? null : server.played.get(key);
                int remaining = Math.max(0, quota - (used == null ? 0 : used));
                return new JSONObject()
                        .put("remaining_game_time", remaining)
                        .put("is_legal_holiday", settings.optBoolean("legal_holiday"))
                        .put("anti_addiction_enabled", settings.optBoolean("anti_addiction_enabled", true) && !(verified && adult))
                        .put("is_adult", adult)
                        .put("unverified_limit", settings.optBoolean("unverified_limit"));
            }
        });
    }
}
