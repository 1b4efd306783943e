// Stand-in for the PDN SDK's servers (brands, shared store aisle orders, signals and match keys, Snap2Add stats and
// lookups, its ad network and AdAdapted), which no one can reach here: served on the backend's base, under the paths
// the SDK's RemoteProcedureCall.createURL keeps.
package backend;

import backend.BackendServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import static backend.BackendServer.ok;

/** The PDN calls; its ad calls not named here go to Catalog.ads (no ad), its MapStore to Catalog.stores. */
final class Pdn {
    /** What GetStoreAisleList sorts by, in the order of its sortCriteria (PDNStoresAisleSortOrder). */
    private static final String[] SORT_KEYS = {"numberOfUsage", "dateCreated", "numberOfChanges"};

    private final BackendServer server;
    /** The reports as they arrived, by path. */
    final Map<String, List<Map<String, Object>>> reports = new LinkedHashMap<>();
    /** Brands known for an item, by item name in lower case. */
    final Map<String, Set<String>> brands = new LinkedHashMap<>();
    /** Aisle orders users uploaded: by store (source, source id, place id), then by user hash. */
    final Map<String, Map<String, Map<String, Object>>> aisleOrders = new LinkedHashMap<>();

    Pdn(BackendServer server) { this.server = server; }

    /** Answers the call to that path (without the leading slash), or returns null when it is not one of these. */
    Object call(String path, Req r) {
        switch (path) {
            case "signals/insert":
            case "api/MatchKeys/Add":
            case "ReportUserActions/ReportUserActionsJSON.asmx/ReportUserActions":
            case "Snap2AddUsageTracking1/Snap2AddUsageTrackingJSONv1.asmx/LogStats":
            case "AdsServicesPDN/AdsServiceJSON.asmx/Add2ListImpressionReport":
            case "AdsServicesPDN/AdsServiceJSON.asmx/ReportAdUnitUsageData":
                reports.computeIfAbsent(path, k -> new ArrayList<>()).add(r.p);
                return server.catalog.ads(path, r);
            case "AdsServicesPDN/AdsServiceJSON.asmx/GetAdsSettingsV2": {
                Map<String, Object> m = server.catalog.ads(path, r);
                m.put("adStyles", Json.of());
                return m;
            }
            case "v/0.9.3/android/session/init":
            case "v/0.9.3/android/ad/get":
                return Json.of("session_id", UUID.randomUUID().toString(), "active_campaigns", false, "zones", Json.of());
            case "v/0.9.3/android/event/batch":
                return new ArrayList<>(); // no event failed
            case "BrandsServices/GetBrands":
                return ok("brands", new ArrayList<>(brands.getOrDefault(item(r), new TreeSet<>())));
            case "BrandsServices/AddBrand":
                brands.computeIfAbsent(item(r), k -> new TreeSet<>()).add(r.str("brandName"));
                return ok();
            case "api/Stores/UpdateStoreAisleOrder": {
                Map<String, Object> order = aisleOrders.computeIfAbsent(store(r), k -> new LinkedHashMap<>())
                        .computeIfAbsent(r.str("userHash"), k -> Json.of("numberOfUsage", 0L, "numberOfChanges", 0L));
                order.putAll(Json.of("userName", r.str("userName"), "userHash", r.str("userHash"), "sourceId", r.str("sourceID"),
                        "storeSourceId", r.str("storeSourceID"), "storePlaceId", r.str("storePlaceID"), "partnerId", r.str("partnerID"),
                        "listOfAisles", r.get("listOfAisles"), "dateCreated", server.tick(),
                        "numberOfChanges", (Long) order.get("numberOfChanges") + 1));
                return ok();
            }
            case "api/Stores/GetStoreAisleList": {
                String me = r.str("userHash"), by = SORT_KEYS[(int) r.lng("sortCriteria", 0)];
                List<Map<String, Object>> all = new ArrayList<>(aisleOrders.getOrDefault(store(r), new LinkedHashMap<>()).values());
                all.sort(Comparator.comparing((Map<String, Object> o) -> !Objects.equals(o.get("userHash"), me)) // own order first
                        .thenComparing(o -> -(Long) o.get(by)));
                int from = Math.min(all.size(), (int) r.lng("offset", 0));
                return ok("content", Json.of("listOfStoreAisles", all.subList(from, Math.min(all.size(), from + (int) r.lng("pageCount", 15)))));
            }
            case "api/Stores/SelectStore": {
                Map<String, Object> order = aisleOrders.get(store(r)).get(r.str("userHash"));
                order.put("numberOfUsage", (Long) order.get("numberOfUsage") + 1);
                return ok();
            }
            case "RedLaserServices/UPCLookupServiceJSON.asmx/GetGSForProductArray": {
                List<Object> out = new ArrayList<>();
                for (Object name : Json.arr(r.get("products")))
                    for (String[] p : server.catalog.products) // UpcCode,ItemName,ItemDecription,Category,NumberOfStars
                        if (p[1].toLowerCase().contains(name.toString().toLowerCase()))
                            out.add(Json.of("TargetName", name, "ItemName", p[1], "UpcCode", p[0], "ItemDecription", p[2],
                                    "Category", p[3], "Source", "products.csv", "NumberOfStars", Long.parseLong(p[4])));
                return ok("products", out);
            }
            default: return null;
        }
    }

    private static String item(Req r) { return String.valueOf(r.str("itemName")).trim().toLowerCase(); }

    private static String store(Req r) { return r.str("sourceID") + "/" + r.str("storeSourceID") + "/" + r.str("storePlaceID"); }
}
