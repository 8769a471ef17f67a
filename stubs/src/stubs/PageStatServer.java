/*
 * Stand-in, not part of the app: the page-statistics server. It keeps each visit that
 * PageAccessLogger uploads and answers {"returnCode", "serverName", "errorMsg"}: "000000" when
 * kept; a record without its city code or page code, or another service, is not kept.
 */
package stubs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PageStatServer implements StubServers.JsonHandler {
    static final String SERVICE = "bidp_app_page_access_log_add_req";

    /** Visits kept, each the fields of one record: city, time, page code, page name, ... */
    public final List<String[]> visits = new ArrayList<String[]>();

    private static JSONObject reply(String code, String msg) throws Exception {
        return new JSONObject().put("returnCode", code).put("serverName", SERVICE).put("errorMsg", msg);
    }

    public synchronized JSONObject answer(JSONObject request) throws Exception {
        if (!SERVICE.equals(request.optString("serviceName"))) {
            return reply("100002", "未知服务");
        }
        JSONArray records = new JSONArray(request.getJSONObject("params").getString("data"));
        List<String[]> kept = new ArrayList<String[]>();
        for (int i = 0; i < records.length(); i++) {
            String[] fields = records.getString(i).split("~", -1);
            if (fields.length < 3 || fields[0].isEmpty() || fields[2].isEmpty()) {
                return reply("100001", "缺少城市编码或页面编码");
            }
            kept.add(fields);
        }
        visits.addAll(kept);
        return reply("000000", "");
    }
}
