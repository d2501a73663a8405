/*
 * The backend stand-in's real-name paths. An ID number is checked for real: 18 characters, the
 * check character of ISO 7064 MOD 11-2, and a birth date that exists and is not in the future;
 * the person is an adult from the 18th birthday on, by the server's date. The verdict is kept per
 * user (token identify) and per device (signed identify, and the adult-status query).
 */
package backend;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class RealNames {
    /** The text the SDK signs its requests with, as it stands in the SDK. */
    static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";

    private final BackendServer server;

    private RealNames(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer server) {
        RealNames realNames = new RealNames(server);
        server.on("/game_sdk/real_name/identify", realNames::identify);
        server.on("/game_sdk/real_name/token_identify", realNames::tokenIdentify);
        server.on("/game_sdk/real_name/adult_status", realNames::adultStatus);
    }

    /** Whether the ID number is one; refused with its message if not. Returns whether an adult. */
    static boolean checkId(String id, Date today) throws BackendServer.Refusal {
        String number = id.toUpperCase();
        if (!number.matches("\\d{17}[\\dX]")) {
            throw new BackendServer.Refusal(40001, "身份证号码格式错误");
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECKS.charAt(sum % 11) != number.charAt(17)) {
            throw new BackendServer.Refusal(40002, "身份证号码校验位错误");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        Date birth;
        try {
            birth = format.parse(number.substring(6, 14));
        } catch (ParseException e) {
            throw new BackendServer.Refusal(40003, "身份证号码出生日期错误");
        }
        if (birth.after(today)) {
            throw new BackendServer.Refusal(40003, "身份证号码出生日期错误");
        }
        Calendar adultDay = Calendar.getInstance();
        adultDay.setTime(birth);
        adultDay.add(Calendar.YEAR, 18);
        return !adultDay.getTime().after(today);
    }

    private static JSONObject verdict(boolean adult) throws Exception {
        return new JSONObject().put("has_identify_validated", true).put("is_adult", adult);
    }

    private Object tokenIdentify(BackendServer.Request request) throws Exception {
        synchronized (server) {
            BackendServer.Account account = server.authorized(request);
            boolean adult = checkId(request.get("identify_code"), server.today());
            account.realNameValid = true;
            account.adult = adult;
            for (String device : account.devices) {
                server.deviceAdult.put(device, adult);
            }
            return verdict(adult);
        }
    }

    /** The signature covers the device and the package the request names. */
    private Object identify(BackendServer.Request request) throws Exception {
        synchronized (server) {
            String device = request.get("device_id");
            String text = SIGN_SALT + request.get("identify_name") + request.get("identify_code")
                    + request.get("app_id") + device + request.get("package") + request.get("timestamp") + SIGN_SALT;
            if (device.isEmpty() || !md5(text).equals(request.get("token"))) {
                throw new BackendServer.Refusal(40004, "签名校验失败");
            }
            boolean adult = checkId(request.get("identify_code"), server.today());
            server.deviceAdult.put(device, adult);
            return verdict(adult);
        }
    }

    private Object adultStatus(BackendServer.Request request) throws Exception {
        synchronized (server) {
            Boolean adult = server.deviceAdult.get(request.get("device_id"));
            return new JSONObject().put("has_identify_validated", adult != null).put("is_adult", adult != null && adult);
        }
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
