/*
 * Stand-in, not part of the app: the life-pay server that the app posts to. It decrypts "ps"
 * (hex of the Base64 of DES/ECB/PKCS5 with the app's key), keeps agencies, accounts with their
 * bills, each user's saved accounts and orders, loaded from lifepay-data.json, and answers
 * from that state with "code" ("0000" for success), "msg" and "obj".
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LifePayServer implements StubServers.JsonHandler {
    private static final String KEY = "CHANGEME";

    private JSONArray agencies;
    private JSONArray accounts;
    private JSONObject saved;
    /** Orders made, each {orderId, type, agencyCode, userCode, month, userId}. */
    public final List<JSONObject> orders = new ArrayList<JSONObject>();

    synchronized void load(String file) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        agencies = data.getJSONArray("agencies");
        accounts = data.getJSONArray("accounts");
        saved = data.getJSONObject("saved");
        orders.clear();
    }

    static JSONObject decrypt(String ps) throws Exception {
        StringBuilder base64 = new StringBuilder();
        for (int i = 0; i + 1 < ps.length(); i += 2) {
            base64.append((char) Integer.parseInt(ps.substring(i, i + 2), 16));
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "DES"));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(base64.toString()));
        return new JSONObject(new String(plain, StandardCharsets.UTF_8));
    }

    private static JSONObject reply(String code, String msg, JSONObject obj) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).put("obj", obj == null ? JSONObject.NULL : obj);
    }

    private static boolean same(JSONObject a, JSONObject b) {
        return a.optString("type").equals(b.optString("type"))
                && a.optString("agencyCode").equals(b.optString("agencyCode"))
                && a.optString("userCode").equals(b.optString("userCode"));
    }

    private JSONObject account(JSONObject p) throws Exception {
        for (int i = 0; i < accounts.length(); i++) {
            if (same(accounts.getJSONObject(i), p)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private String agencyName(String code) throws Exception {
        for (int i = 0; i < agencies.length(); i++) {
            if (agencies.getJSONObject(i).getString("code").equals(code)) {
                return agencies.getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    private JSONArray savedOf(String userId) throws Exception {
        if (!saved.has(userId)) {
            saved.put(userId, new JSONArray());
        }
        return saved.getJSONArray(userId);
    }

    public synchronized JSONObject answer(JSONObject request) throws Exception {
        JSONObject p;
        try {
            p = decrypt(request.getString("ps"));
        } catch (Exception e) {
            return reply("9001", "参数错误", null);
        }
        String service = request.optString("serviceName");
        if (service.equals("service_agency_list")) {
            JSONArray items = new JSONArray();
            for (int i = 0; i < agencies.length(); i++) {
                JSONObject a = agencies.getJSONObject(i);
                if (a.getString("type").equals(p.optString("type"))) {
                    items.put(new JSONObject().put("name", a.get("name")).put("code", a.get("code")).put("amount", a.get("type")));
                }
            }
            return reply("0000", "成功", new JSONObject().put("items", items));
        }
        if (service.equals("service_history_list")) {
            if (p.optString("userId").isEmpty()) {
                return reply("1004", "用户未登录", null);
            }
            JSONArray items = new JSONArray();
            JSONArray list = savedOf(p.optString("userId"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i);
                items.put(new JSONObject().put("name", agencyName(s.getString("agencyCode"))).put("code", s.get("agencyCode"))
                        .put("amount", s.get("userCode")).put("month", s.get("type")).put("status", "NORMAL"));
            }
            return reply("0000", "成功", new JSONObject().put("items", items));
        }
        if (service.equals("service_history_del")) {
            JSONArray list = savedOf(p.optString("userId"));
            for (int i = 0; i < list.length(); i++) {
                if (same(list.getJSONObject(i), p)) {
                    list.remove(i);
                    return reply("0000", "删除成功", null);
                }
            }
            return reply("1003", "没有该缴费账户", null);
        }
        JSONObject account = account(p);
        if (service.equals("service_bill_query")) {
            if (account == null) {
                return reply("1001", "用户编号不存在", null);
            }
            JSONArray list = savedOf(p.optString("userId"));
            boolean known = false;
            double total = 0;
            for (int i = 0; i < list.length(); i++) {
                known |= same(list.getJSONObject(i), p);
            }
            if (!known) {
                list.put(new JSONObject().put("type", account.get("type")).put("agencyCode", account.get("agencyCode"))
                        .put("userCode", account.get("userCode")));
            }
            JSONArray bills = account.getJSONArray("bills");
            for (int i = 0; i < bills.length(); i++) {
                total += Double.parseDouble(bills.getJSONObject(i).getString("total"));
            }
            return reply("0000", "成功", new JSONObject().put("agencyCode", account.get("agencyCode"))
                    .put("agencyName", agencyName(account.getString("agencyCode"))).put("agencyType", account.get("type"))
                    .put("total", String.format(Locale.ROOT, "%.2f", total)).put("userCode", account.get("userCode"))
                    .put("username", account.get("username")).put("items", bills));
        }
        if (service.equals("service_bill_order")) {
            JSONArray bills = account == null ? new JSONArray() : account.getJSONArray("bills");
            for (int i = 0; i < bills.length(); i++) {
                if (bills.getJSONObject(i).getString("month").equals(p.optString("month"))) {
                    String orderId = String.format("WEG%06d", orders.size() + 1);
                    orders.add(new JSONObject(p.toString()).put("orderId", orderId));
                    return reply("0000", "成功", new JSONObject().put("orderId", orderId)
                            .put("backUrl", "http://127.0.0.1:8484/cqCityAppFM/lifePay/back?orderId=" + orderId));
                }
            }
            return reply("1002", "账单不存在", null);
        }
        return reply("9002", "未知服务", null);
    }
}
