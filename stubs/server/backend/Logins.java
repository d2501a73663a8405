/*
 * The backend stand-in's account paths: visitor, token auto login, SMS code and phone logins,
 * one-key login with the carrier token, binding a phone to a visitor, and nicknames.
 */
package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class Logins {
    private final BackendServer server;
    private final Map<String, String> carrierTokens = new HashMap<>();

    private Logins(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        Logins logins = new Logins(server);
        server.on("/game_sdk/login/visitor", logins::visitor);
        server.on("/game_sdk/login/auto", logins::auto);
        server.on("/passport/mobile/send_code", logins::sendCode);
        server.on("/passport/mobile/sms_login", logins::smsLogin);
        server.on("/game_sdk/login/cloud_phone", logins::cloudPhone);
        server.on("/game_sdk/login/phone_code", logins::phoneCode);
        server.on("/carrier/token", logins::carrierToken);
        server.on("/game_sdk/login/one_key", logins::oneKey);
        server.on("/game_sdk/nickname/random", logins::randomNickname);
        server.on("/game_sdk/nickname/update", logins::updateNickname);
    }

    /** "+86-13800138000" and "13800138000" are the same number. */
    static String number(String mobile) {
        int dash = mobile.lastIndexOf('-');
        return dash < 0 ? mobile : mobile.substring(dash + 1);
    }

    private Object visitor(BackendServer.Request request) throws Exception {
        String device = request.get("device_id");
        if (device.isEmpty()) {
            throw new BackendServer.Refusal(-25, "缺少设备号");
        }
        synchronized (server) {
            if (server.settings.optBoolean("visitor_real_name_required") && !server.deviceVerified(device)) {
                throw new BackendServer.Refusal(50000, "根据国家规定，游客需实名认证");
            }
            String userId = server.visitorByDevice.get(device);
            BackendServer.Account account = userId == null ? null : server.accounts.get(userId);
            if (account == null) {
                account = server.newAccount("guest");
                account.nickname = "游客" + account.userId;
                server.visitorByDevice.put(device, account.userId);
            }
            Boolean adult = server.deviceAdult.get(device);
            if (adult != null && !account.realNameValid) {
                // The device's real-name verdict is the visitor's.
                account.realNameValid = true;
                account.adult = adult;
            }
            server.remember(account, device);
            return account.toJson();
        }
    }

    private Object auto(BackendServer.Request request) throws Exception {
        synchronized (server) {
            BackendServer.Account account = server.accounts.get(request.get("user_id"));
            if (account == null) {
                throw new BackendServer.Refusal(10001, "帐号不存在");
            }
            String token = request.get("token");
            String device = request.get("device_id");
            if (!token.isEmpty() ? !token.equals(account.token) : !account.devices.contains(device)) {
                throw new BackendServer.Refusal(10010, "登录已过期，请重新登录");
            }
            server.remember(account, device);
            return account.toJson();
        }
    }

    private Object sendCode(BackendServer.Request request) throws Exception {
        String mobile = number(request.get("mobile"));
        if (!mobile.matches("1\\d{10}")) {
            throw new BackendServer.Refusal(1001, "手机号格式错误");
        }
        synchronized (server) {
            server.smsCodes.put(mobile, server.randomDigits(4));
        }
        JSONObject data = new JSONObject();
        data.put("retry_time", 60);
        return data;
    }

    private void checkCode(String mobile, String code) throws BackendServer.Refusal {
        synchronized (server) {
            String sent = server.smsCodes.get(mobile);
            if (sent == null || !sent.equals(code)) {
                throw new BackendServer.Refusal(1202, "验证码错误");
            }
            server.smsCodes.remove(mobile);
        }
    }

    private Object smsLogin(BackendServer.Request request) throws Exception {
        String mobile = number(request.get("mobile"));
        checkCode(mobile, request.get("code"));
        String session = UUID.randomUUID().toString();
        synchronized (server) {
            server.sessions.put(session, mobile);
        }
        request.setCookies.add("lg_session=" + session + "; Path=/");
        return new JSONObject();
    }

    private Object cloudPhone(BackendServer.Request request) throws Exception {
        String mobile;
        synchronized (server) {
            mobile = server.sessions.get(request.cookies.get("lg_session"));
        }
        if (mobile == null) {
            throw new BackendServer.Refusal(10012, "请先完成短信验证");
        }
        return phoneLogin(mobile, request);
    }

    private Object phoneCode(BackendServer.Request request) throws Exception {
        String mobile = number(request.get("telephone"));
        checkCode(mobile, request.get("code"));
        return phoneLogin(mobile, request);
    }

    private Object carrierToken(BackendServer.Request request) throws Exception {
        String token = UUID.randomUUID().toString();
        synchronized (server) {
            carrierTokens.put(token, number(request.get("mobile")));
        }
        JSONObject data = new JSONObject();
        data.put("token", token);
        return data;
    }

    private Object oneKey(BackendServer.Request request) throws Exception {
        String mobile;
        synchronized (server) {
            mobile = carrierTokens.remove(request.get("carrier_token"));
        }
        if (mobile == null || !mobile.equals(number(request.get("mobile")))) {
            throw new BackendServer.Refusal(1203, "本机号码校验失败");
        }
        return phoneLogin(mobile, request);
    }

    /** NORMAL logs in the account of the number (made on first login); BIND gives it to the visitor. */
    private Object phoneLogin(String mobile, BackendServer.Request request) throws Exception {
        String type = request.get("login_type").isEmpty() ? "cloud_phone" : request.get("login_type");
        synchronized (server) {
            BackendServer.Account owner = server.accountByMobile(mobile);
            BackendServer.Account account;
            if ("BIND".equals(request.get("type"))) {
                account = server.authorized(request);
                if (owner != null && owner != account) {
                    throw new BackendServer.Refusal(10130, "该手机号已绑定其他帐号");
                }
                account.mobile = mobile;
                account.loginType = type;
            } else {
                account = owner;
                if (account == null) {
                    account = server.newAccount(type);
                    account.mobile = mobile;
                }
            }
            server.remember(account, request.get("device_id"));
            return account.toJson();
        }
    }

    private Object randomNickname(BackendServer.Request request) throws Exception {
        server.authorized(request);
        String name;
        do {
            name = "玩家" + server.randomDigits(4);
        } while (server.nicknameTaken(name, null));
        JSONObject data = new JSONObject();
        data.put("nickname", name);
        return data;
    }

    private Object updateNickname(BackendServer.Request request) throws Exception {
        synchronized (server) {
            BackendServer.Account account = server.authorized(request);
            String name = request.get("nickname");
            if (name.isEmpty()) {
                throw new BackendServer.Refusal(20002, "昵称不能为空");
            }
            if (server.nicknameTaken(name, account)) {
                throw new BackendServer.Refusal(20001, "昵称已被占用");
            }
            account.nickname = name;
            JSONObject data = new JSONObject();
            data.put("nickname", name);
            return data;
        }
    }
}
