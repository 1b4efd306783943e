// Stand-in for the app's backend (no real one can be had): stores, products, push settings and a no-ads answer.
package backend;

import backend.BackendServer.Req;
import backend.Users.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.err;
import static backend.BackendServer.ok;

final class Catalog {
    private static final int PAGE_SIZE = 10;
    private static final double MAP_RADIUS_MILES = 2, DEFAULT_RADIUS_MILES = 50;
    /** Notification settings the client shows, by SettingID (NotificationSettingsScreen); new users get all of them on. */
    private static final String[] SETTING_NAMES = {"Shared list updates", "Friends Join Shopper", "Featured recipes",
            "Savings 4 UR Lists", "Reminders"};

    private final BackendServer server;
    /** stores.csv: storeID,retailerID,retailerName,storeName,storeAddress,city,state,zipCode,phoneNumber,latitude,longitude,
     *  haveSpecialsAvailable,retailPartnerId,storeSource,storeSourceId,externalStoreId */
    private final List<String[]> stores = BackendServer.csv("stores.csv");
    /** products.csv: UpcCode,ItemName,ItemDecription,Category,NumberOfStars */
    final List<String[]> products = BackendServer.csv("products.csv");

    Catalog(BackendServer server) { this.server = server; }

    // ---- stores (SpecialsServiceJSON.asmx) ----

    Map<String, Object> stores(String method, Req r) {
        if (!method.equals("GetStoresNearLocationV2") && !method.equals("GetStoresNearLocation") && !method.equals("MapStore") // PDN's, without a token
                && server.users.auth(r) == null)
            return Users.expired();
        switch (method) {
            case "GetStoresNearLocationV2":
            case "GetStoresNearLocation":
            case "GetStoresByRetailer": {
                double[] at = center(r.p, r.str("zipcode"));
                if (at == null) return page(method, new ArrayList<>(), "");
                String keyword = r.str("keyword");
                long retailer = r.lng("retailerID", r.lng("retailerId", 0));
                double radius = Req.dbl(r.p, "radiusMiles", DEFAULT_RADIUS_MILES);
                List<Map<String, Object>> found = new ArrayList<>();
                Set<Object> retailers = new HashSet<>();
                for (String[] s : sorted(at)) {
                    Map<String, Object> m = store(s, at);
                    if (radius > 0 && (Double) m.get("dist") > radius) continue;
                    if (retailer > 0 && Long.parseLong(s[1]) != retailer) continue;
                    if (!Users.empty(keyword) && !(s[2] + " " + s[3]).toLowerCase().contains(keyword.toLowerCase())) continue;
                    if ("true".equalsIgnoreCase(r.str("uniqueByRetailer")) && !retailers.add(s[1])) continue;
                    m.remove("dist");
                    found.add(m);
                }
                int size = (int) r.lng("numberOfStores", PAGE_SIZE);
                if (size <= 0) size = PAGE_SIZE;
                int from = (int) Math.max(0, r.lng("pageToken", (r.lng("page", 1) - 1) * size));
                int to = Math.min(found.size(), from + size);
                return page(method, from >= found.size() ? new ArrayList<>() : found.subList(from, to),
                        to < found.size() ? String.valueOf(to) : "");
            }
            case "MapStoreV2":
            case "MapStore": {
                Map<String, Object> in = Json.obj(r.get("store"));
                return ok("ShopLocalStoreList", in == null ? new ArrayList<>() : match(in));
            }
            case "GetStoreDetails": {
                Map<String, Object> in = Json.obj(r.get("store"));
                List<Map<String, Object>> m = in == null ? new ArrayList<>() : match(in);
                return m.isEmpty() ? err(Users.GENERAL, "Store not found.") : ok("shopLocalStore", m.get(0));
            }
            case "GetStoresExternalId": {
                List<Object> in = Json.arr(r.get("listOfStores"));
                List<Object> out = new ArrayList<>();
                if (in != null) for (Object o : in) {
                    Map<String, Object> s = Json.obj(o);
                    List<Map<String, Object>> m = s == null ? new ArrayList<>() : match(s);
                    if (!m.isEmpty()) out.add(m.get(0));
                }
                return ok("listOfStores", out);
            }
            default: return null;
        }
    }

    /** V2 callers read ShopLocalStoreList, the older ones ShopLocalStoreArray; GetStoresByRetailer has callers of both. */
    private static Map<String, Object> page(String method, List<Map<String, Object>> stores, String next) {
        Map<String, Object> m = ok("pagetoken", next);
        if (!method.equals("GetStoresNearLocation")) m.put("ShopLocalStoreList", stores);
        if (!method.endsWith("V2")) m.put("ShopLocalStoreArray", stores);
        return m;
    }

    /** The search point: the given coordinates, else the middle of the known stores of that ZIP (or of its first 3 digits). */
    private double[] center(Map<String, Object> m, String zip) {
        double lat = Req.dbl(m, "latitude", -1e9), lon = Req.dbl(m, "longitude", -1e9);
        if (lat > -1e8 && lon > -1e8 && !(lat == 0 && lon == 0)) return new double[]{lat, lon};
        if (Users.empty(zip)) return null;
        for (String prefix : new String[]{zip.trim(), zip.trim().substring(0, Math.min(3, zip.trim().length()))}) {
            double sumLat = 0, sumLon = 0;
            int n = 0;
            for (String[] s : stores)
                if (s[7].startsWith(prefix)) { sumLat += Double.parseDouble(s[9]); sumLon += Double.parseDouble(s[10]); n++; }
            if (n > 0) return new double[]{sumLat / n, sumLon / n};
        }
        return null;
    }

    private List<String[]> sorted(double[] at) {
        List<String[]> l = new ArrayList<>(stores);
        l.sort(Comparator.comparingDouble(s -> miles(at, s)));
        return l;
    }

    /** Server stores that are the given (user) store: same storeID or external id, else a name match nearby. */
    private List<Map<String, Object>> match(Map<String, Object> in) {
        double[] at = center(in, Req.str(in, "zipCode"));
        List<Map<String, Object>> out = new ArrayList<>();
        String id = Req.str(in, "storeID"), ext = Req.str(in, "externalStoreId");
        for (String[] s : stores)
            if ((!Users.empty(id) && !id.equals("0") && s[0].equals(id)) || (!Users.empty(ext) && s[15].equals(ext))) out.add(clean(store(s, at)));
        if (!out.isEmpty() || at == null) return out;
        Set<String> words = new HashSet<>();
        for (String w : String.valueOf(Req.str(in, "storeName")).toLowerCase().split("\\W+")) if (w.length() >= 3) words.add(w);
        for (String[] s : sorted(at)) {
            if (miles(at, s) > MAP_RADIUS_MILES) break;
            for (String w : (s[2] + " " + s[3]).toLowerCase().split("\\W+"))
                if (words.contains(w)) { out.add(clean(store(s, at))); break; }
        }
        return out;
    }

    private static Map<String, Object> clean(Map<String, Object> m) { m.remove("dist"); return m; }

    private static Map<String, Object> store(String[] s, double[] at) {
        double d = at == null ? 0 : miles(at, s);
        return Json.of("retailerID", Integer.parseInt(s[1]), "retailerName", s[2], "storeID", Integer.parseInt(s[0]),
                "zipCode", s[7], "storeAddress", s[4], "city", s[5], "state", s[6], "phoneNumber", s[8],
                "longitude", s[10], "latitude", s[9], "distance", String.format(java.util.Locale.US, "%.2f", d),
                "haveSpecialsAvailable", Boolean.parseBoolean(s[11]), "storeName", s[3],
                "retailPartnerId", Integer.parseInt(s[12]), "storeSource", s[13], "storeSourceId", s[14],
                "externalStoreId", s[15], "dist", d);
    }

    private static double miles(double[] at, String[] s) {
        double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians(Double.parseDouble(s[9]));
        double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(s[10]) - at[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(a));
    }

    // ---- products (UPCLookupServiceJSON.asmx) ----

    Map<String, Object> products(String method, Req r) {
        if (!method.equals("GetProductArray")) return null;
        if (server.users.auth(r) == null) return Users.expired();
        String phrase = String.valueOf(r.str("searchPhrase")).trim().toLowerCase();
        List<Object> out = new ArrayList<>();
        for (String[] p : products) {
            String text = String.join(" ", p).toLowerCase();
            boolean all = !phrase.isEmpty();
            for (String w : phrase.split("\\s+")) all &= text.contains(w);
            if (all) out.add(Json.of("ItemName", p[1], "UpcCode", p[0], "ItemDecription", p[2], "Category", p[3], "NumberOfStars", p[4]));
        }
        return ok("productArray", out);
    }

    // ---- push notifications (PushNotificationServiceJSON.asmx) ----

    Map<String, Object> push(String method, Req r) {
        User u = server.users.auth(r);
        if (u == null) return Users.expired();
        switch (method) {
            case "StoreDeviceInfo": {
                u.device = new LinkedHashMap<>(r.p);
                u.device.remove("args");
                u.device.remove("userToken");
                return ok();
            }
            case "GetNotificationSettings": {
                List<Object> out = new ArrayList<>();
                for (int id = 1; id <= SETTING_NAMES.length; id++)
                    out.add(Json.of("SettingID", id, "SettingName", SETTING_NAMES[id - 1], "SettingValue", u.settings.getOrDefault(id, true)));
                return ok("settings", out);
            }
            case "SetNotificationSettings": {
                List<Object> in = Json.arr(r.get("settings"));
                if (in == null) return err(Users.GENERAL, "No settings given.");
                for (Object o : in) {
                    Map<String, Object> s = Json.obj(o);
                    int id = s == null ? 0 : (int) Req.lng(s, "SettingID", 0);
                    if (id >= 1 && id <= SETTING_NAMES.length && Req.bool(s, "SettingValue") != null) u.settings.put(id, Req.bool(s, "SettingValue"));
                }
                return ok();
            }
            default: return null;
        }
    }

    // ---- ads (AdsServices4 and any other ad path): never an ad ----

    Map<String, Object> ads(String method, Req r) {
        String cookies = r.str("cookies");
        return ok("cookies", cookies == null ? "" : cookies, "adUnitInfo", null, "adUnitInfoArray", new ArrayList<>(),
                "itemTargetedAdArray", new ArrayList<>());
    }
}
