// Stand-in for the app's backend (no real one can be had): shopping lists, items, sharing and checkmark history (ListsServiceJSON.asmx).
package backend;

import backend.BackendServer.Req;
import backend.Users.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.err;
import static backend.BackendServer.ok;

final class Lists {
    static final int NAMELESS_LIST = 48, LIST_NOT_AVAILABLE = 53;
    static final int PRIVATE = 1, PUBLISHED = 2, SUBSCRIBED = 4;
    private static final int HISTORY_SIZE = 100, MFU_SIZE = 20;

    static final class Item {
        String name, unit = "", note = "", upc = "", brand = "", couponId, couponType = "";
        double qty = 1, couponValue;
        int couponSourceId;
        long couponExpiration, dateCreated, lastModified;
        List<Object> categories;
        boolean checked;
    }

    static final class SList {
        final long id;
        User owner;
        String name = "", listUrl = "";
        int listType = 1, retailerId, locationId;
        boolean managed;
        final long dateCreated;
        long lastModified;
        final List<Item> items = new ArrayList<>();
        final Set<User> subscribers = new LinkedHashSet<>();
        /** Emails it was shared with before they had an account. */
        final Set<String> pending = new LinkedHashSet<>();

        SList(long id, User owner, long now) { this.id = id; this.owner = owner; this.dateCreated = now; }
    }

    private final BackendServer server;
    private final Map<Long, SList> byId = new LinkedHashMap<>();
    /** (owner id, client listUuid) -> list id, so a repeated add of the same local list is applied once. */
    private final Map<String, Long> byUuid = new HashMap<>();
    private long nextId = 1001;

    Lists(BackendServer server) { this.server = server; }

    Map<String, Object> call(String method, Req r) {
        User u = server.users.auth(r);
        if (u == null) return Users.expired();
        switch (method) {
            case "ProcessShopperListUpdateArrayV2":
            case "ProcessShopperListUpdateArray": return update(u, r.get("listUpdateArray"));
            case "GetShopperListArray":
            case "GetShopperListInfoArray": {
                boolean flat = method.contains("Info");
                long types = r.lng("listType", 27), states = r.lng("sharedState", 7);
                List<Object> out = new ArrayList<>();
                for (SList l : visible(u))
                    if ((l.listType & types) != 0 && (state(u, l) & states) != 0) out.add(json(u, l, null, !flat));
                return ok(flat ? "shopperListInfoArray" : "shopperListArray", out);
            }
            case "GetShopperList": {
                SList l = find(u, r);
                return l == null ? err(LIST_NOT_AVAILABLE, "The list is not available.") : ok("shopperList", json(u, l, null, true));
            }
            case "UserListsChanged": {
                long since = r.lng("timestamp", 0);
                return ok("timestamp", u.listsChanged, "hasChanged", u.listsChanged > since);
            }
            case "ShareListWithV3":
            case "ShareListWithV2":
            case "ShareListWith": {
                SList l = find(u, r);
                if (l == null) return err(LIST_NOT_AVAILABLE, "The list is not available.");
                List<Object> who = Json.arr(r.get("users") != null ? r.get("users") : r.get("emailArray"));
                return share(u, l, who == null ? new ArrayList<>() : who);
            }
            case "UnshareList": {
                SList l = find(u, r);
                if (l == null) return err(LIST_NOT_AVAILABLE, "The list is not available.");
                long t = server.tick();
                if (l.owner == u) {
                    for (User s : new ArrayList<>(l.subscribers)) unsubscribe(l, s, t);
                    l.pending.clear();
                } else unsubscribe(l, u, t);
                touch(l, t);
                return ok();
            }
            case "UnshareListWith": {
                SList l = find(u, r);
                if (l == null || l.owner != u) return err(LIST_NOT_AVAILABLE, "The list is not available.");
                long t = server.tick();
                // "[a, b]" (Arrays.toString); SeeSubscribersScreen quotes each name: "['a']"
                for (String name : String.valueOf(r.str("usernameArray")).replaceAll("[\\[\\]'\"]", "").split(",")) {
                    User s = server.users.byName(name.trim());
                    if (s != null) unsubscribe(l, s, t);
                    l.pending.remove(name.trim().toLowerCase());
                }
                touch(l, t);
                return ok();
            }
            case "GetShareListWithUserArray": {
                SList l = find(u, r);
                if (l == null) return err(LIST_NOT_AVAILABLE, "The list is not available.");
                if (l.subscribers.isEmpty()) return err(Users.GENERAL, "The list has not been shared with anyone.");
                List<Object> out = new ArrayList<>();
                for (User s : l.subscribers) out.add(Json.of("Username", s.userName, "Email", s.email, "UserId", s.id));
                return ok("userPublicInfoArray", out);
            }
            case "GetCheckmarkHistory": return history(u);
            default: return null;
        }
    }

    // ---- upload of local changes ----

    private Map<String, Object> update(User u, Object raw) {
        List<Object> updates = Json.arr(raw);
        Map<String, Object> wrapped = updates == null ? Json.obj(raw) : null;
        if (wrapped != null) for (Object v : wrapped.values()) if (Json.arr(v) != null) updates = Json.arr(v);
        if (updates == null) return err(Users.GENERAL, "No listUpdateArray given.");
        long t = server.tick();
        Map<Long, SList> touched = new LinkedHashMap<>();
        Map<Long, String> created = new HashMap<>();
        int nameless = 0, missing = 0, deleted = 0;
        for (Object o : updates) {
            Map<String, Object> up = Json.obj(o);
            if (up == null) continue;
            int type = (int) Req.lng(up, "listUpdateType", 0);
            String uuid = Req.str(up, "listUuid"), name = Req.str(up, "name");
            long listId = Req.lng(up, "listId", 0);
            SList l = listId != 0 ? byId.get(listId) : null;
            if (l == null && uuid != null && byUuid.containsKey(u.id + ":" + uuid)) l = byId.get(byUuid.get(u.id + ":" + uuid));
            if (l != null && !sees(u, l)) l = null;
            if (type == 1 && l == null) {
                if (Users.empty(name)) { nameless++; continue; }
                l = new SList(nextId++, u, t);
                l.listType = (int) Req.lng(up, "listType", 1);
                byId.put(l.id, l);
                if (uuid != null) byUuid.put(u.id + ":" + uuid, l.id);
                place(u, l, Req.str(up, "nextListName"));
            }
            if (l == null) { missing++; continue; }
            if (type == 2) {
                delete(u, l, t);
                touched.remove(l.id);
                deleted++;
                continue;
            }
            if (type == 1 && uuid != null) created.put(l.id, uuid);
            if ((type == 1 || type == 3) && !Users.empty(name)) l.name = name;
            if (type == 1 || type == 5) {
                Boolean managed = Req.bool(up, "isManaged");
                if (managed != null) l.managed = managed;
                l.retailerId = (int) Req.lng(up, "retailerId", l.retailerId);
                l.locationId = (int) Req.lng(up, "locationId", l.locationId);
                if (Req.str(up, "listURL") != null) l.listUrl = Req.str(up, "listURL");
            }
            if (type == 4) place(u, l, Req.str(up, "nextListName"));
            List<Object> txs = Json.arr(up.get("itemTransactionArray"));
            if (txs != null) for (Object tx : txs) if (Json.obj(tx) != null) item(u, l, Json.obj(tx), t);
            touch(l, t);
            touched.put(l.id, l);
        }
        if (touched.isEmpty() && deleted == 0 && nameless + missing > 0)
            return nameless > 0 ? err(NAMELESS_LIST, "Cannot insert a list without a name.")
                    : err(LIST_NOT_AVAILABLE, "The list is not available.");
        List<Object> out = new ArrayList<>();
        for (SList l : touched.values()) out.add(json(u, l, created.get(l.id), true));
        return ok("shopperListArray", out);
    }

    /** Applies one item transaction; items are matched by name, ignoring case. */
    private void item(User u, SList l, Map<String, Object> tx, long t) {
        String name = Req.str(tx, "name");
        if (Users.empty(name)) return;
        Item it = null;
        for (Item i : l.items) if (i.name.equalsIgnoreCase(name)) it = i;
        int type = (int) Req.lng(tx, "itemTransactionType", 0);
        if (it == null && (type == 1 || type == 6)) {
            it = new Item();
            it.name = name;
            it.dateCreated = t;
            it.qty = type == 6 ? 0 : 1;
            l.items.add(it);
            if (type == 1) move(l, it, Req.str(tx, "nextItemName"));
        }
        if (it == null) return;
        switch (type) {
            case 1: // Add (again): take every attribute sent
                attributes(it, tx);
                check(u, it, Boolean.TRUE.equals(Req.bool(tx, "isChecked")), t);
                break;
            case 2: l.items.remove(it); break;
            case 4: move(l, it, Req.str(tx, "nextItemName")); break;
            case 5: check(u, it, Boolean.TRUE.equals(Req.bool(tx, "isChecked")), t); break;
            case 6: it.qty += Req.dbl(tx, "qty", 1); break;
            case 7: attributes(it, tx); break;
            default: return;
        }
        it.lastModified = t;
    }

    private static void attributes(Item it, Map<String, Object> tx) {
        it.qty = Req.dbl(tx, "qty", it.qty);
        if (tx.get("unitOfMeasure") != null) it.unit = Req.str(tx, "unitOfMeasure");
        if (tx.get("note") != null) it.note = Req.str(tx, "note");
        if (tx.get("upcCode") != null) it.upc = Req.str(tx, "upcCode");
        if (tx.get("brandName") != null) it.brand = Req.str(tx, "brandName");
        if (tx.containsKey("parentCategoryArray")) it.categories = Json.arr(tx.get("parentCategoryArray"));
        if (tx.containsKey("couponID")) it.couponId = Req.str(tx, "couponID");
        if (tx.get("couponType") != null) it.couponType = Req.str(tx, "couponType");
        it.couponSourceId = (int) Req.lng(tx, "couponSourceID", it.couponSourceId);
        it.couponValue = Req.dbl(tx, "couponValue", it.couponValue);
        it.couponExpiration = Req.lng(tx, "couponExpirationDate", it.couponExpiration);
    }

    /** Sets the checkmark; a new checkmark goes into the checking user's history. */
    private static void check(User u, Item it, boolean checked, long t) {
        if (checked && !it.checked) {
            u.checkCount.merge(it.name.toLowerCase(), 1, Integer::sum);
            u.checkHistory.add(historyEntry(it, t));
            if (u.checkHistory.size() > HISTORY_SIZE) u.checkHistory.remove(0);
        }
        it.checked = checked;
    }

    /** Puts the item before the item named next, or last. */
    private static void move(SList l, Item it, String next) {
        l.items.remove(it);
        int at = l.items.size();
        for (int i = 0; i < l.items.size(); i++) if (next != null && l.items.get(i).name.equalsIgnoreCase(next)) at = i;
        l.items.add(at, it);
    }

    /** Puts the list in the user's order before the list named next, or last. */
    private void place(User u, SList l, String next) {
        u.listOrder.remove(l.id);
        int at = u.listOrder.size();
        for (int i = 0; i < u.listOrder.size(); i++) {
            SList o = byId.get(u.listOrder.get(i));
            if (o != null && next != null && o.name.equalsIgnoreCase(next)) { at = i; break; }
        }
        u.listOrder.add(at, l.id);
    }

    /** The owner deletes the list for everyone; a subscriber only leaves it. */
    private void delete(User u, SList l, long t) {
        if (l.owner != u) { unsubscribe(l, u, t); touch(l, t); return; }
        touch(l, t);
        for (User s : l.subscribers) s.listOrder.remove(l.id);
        u.listOrder.remove(l.id);
        byId.remove(l.id);
    }

    // ---- sharing ----

    private Map<String, Object> share(User u, SList l, List<Object> who) {
        List<Object> sent = new ArrayList<>(), nonSent = new ArrayList<>(), failed = new ArrayList<>(),
                invalid = new ArrayList<>(), duplicate = new ArrayList<>();
        long t = server.tick();
        for (Object o : who) {
            String id = String.valueOf(o).trim();
            if (id.isEmpty()) continue;
            User target = server.users.byEmail(id);
            if (target == null) target = server.users.byName(id);
            if (target == null) {
                if (!id.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) invalid.add(Json.of("username", id, "email", ""));
                else if (!l.pending.add(id.toLowerCase())) duplicate.add(Json.of("username", "", "email", id));
                else nonSent.add(Json.of("username", "", "email", id));
                continue;
            }
            Map<String, Object> entry = Json.of("username", target.userName, "email", target.email);
            if (target == l.owner || target == u) failed.add(entry);
            else if (l.subscribers.contains(target)) duplicate.add(entry);
            else { subscribe(l, target); sent.add(entry); }
        }
        touch(l, t);
        return ok("failedShares", failed, "nonSentShares", nonSent, "sentShares", sent,
                "invalidIdentifiers", invalid, "duplicateShares", duplicate);
    }

    private static void subscribe(SList l, User s) {
        l.subscribers.add(s);
        if (!s.listOrder.contains(l.id)) s.listOrder.add(l.id);
    }

    private static void unsubscribe(SList l, User s, long t) {
        if (l.subscribers.remove(s)) { s.listOrder.remove(l.id); s.listsChanged = t; }
    }

    /** Turns shares made to this user's email before the account existed into real ones. */
    void claimPendingShares(User u) {
        if (u.email.isEmpty()) return;
        long t = 0;
        for (SList l : byId.values())
            if (l.pending.remove(u.email.toLowerCase()) && l.owner != u) {
                subscribe(l, u);
                touch(l, t == 0 ? t = server.tick() : t);
            }
    }

    /** CopyUser: the lists and shares of one account pass to another. */
    void moveUser(User from, User to) {
        long t = server.tick();
        for (SList l : byId.values()) {
            if (l.owner == from) { l.owner = to; l.subscribers.remove(to); to.listOrder.add(l.id); }
            else if (l.subscribers.remove(from) && l.owner != to) subscribe(l, to);
            else continue;
            touch(l, t);
        }
        for (Map.Entry<String, Long> e : new ArrayList<>(byUuid.entrySet()))
            if (e.getKey().startsWith(from.id + ":"))
                byUuid.putIfAbsent(to.id + e.getKey().substring(e.getKey().indexOf(':')), e.getValue());
        from.listOrder.clear();
        from.listsChanged = t;
    }

    // ---- reading ----

    private static boolean sees(User u, SList l) { return l.owner == u || l.subscribers.contains(u); }

    private SList find(User u, Req r) {
        long id = r.lng("listId", r.lng("listID", 0));
        SList l = byId.get(id);
        return l != null && sees(u, l) ? l : null;
    }

    private List<SList> visible(User u) {
        List<SList> out = new ArrayList<>();
        for (long id : u.listOrder) if (byId.containsKey(id) && sees(u, byId.get(id))) out.add(byId.get(id));
        return out;
    }

    private static int state(User viewer, SList l) {
        if (l.owner != viewer) return SUBSCRIBED;
        return l.subscribers.isEmpty() && l.pending.isEmpty() ? PRIVATE : PUBLISHED;
    }

    /** Bumps the list's lastModified and the change mark of everyone who sees it. */
    private static void touch(SList l, long t) {
        l.lastModified = t;
        l.owner.listsChanged = t;
        for (User s : l.subscribers) s.listsChanged = t;
    }

    private Map<String, Object> json(User viewer, SList l, String listUuid, boolean nested) {
        int unchecked = 0;
        for (Item i : l.items) if (!i.checked) unchecked++;
        Object uuid = listUuid == null || !listUuid.matches("-?\\d+") ? listUuid : (Object) Long.valueOf(listUuid);
        Map<String, Object> info = Json.of("listUuid", uuid, "listId", l.id, "name", l.name, "userId", l.owner.id,
                "username", l.owner.userName, "dateCreated", l.dateCreated, "lastModified", l.lastModified,
                "listType", l.listType, "sharedState", state(viewer, l), "absoluteListUserOrder", viewer.listOrder.indexOf(l.id),
                "retailerId", l.retailerId, "locationId", l.locationId, "associatedChecklistId", 0,
                "uncheckedItemCount", unchecked, "listURL", l.listUrl, "isManaged", l.managed);
        if (!nested) return info;
        List<Object> items = new ArrayList<>();
        for (Item i : l.items) {
            Map<String, Object> m = itemJson(i);
            m.put("absoluteUserOrder", items.size());
            m.put("absoluteStoreOrder", items.size());
            items.add(m);
        }
        return Json.of("shopperListInfo", info, "shopperListItemArray", items);
    }

    private static Map<String, Object> itemJson(Item i) {
        return Json.of("name", i.name, "dateCreated", i.dateCreated, "lastModified", i.lastModified, "isChecked", i.checked,
                "quantity", i.qty == Math.rint(i.qty) ? String.valueOf((long) i.qty) : String.valueOf(i.qty),
                "unitOfMeasure", i.unit, "note", i.note, "parentCategoryArray", i.categories, "upcCode", i.upc,
                "brandName", i.brand, "couponID", Users.empty(i.couponId) ? null : i.couponId, "couponType", i.couponType,
                "couponValue", i.couponValue, "couponExpirationDate", i.couponExpiration, "couponSourceID", i.couponSourceId);
    }

    private static Map<String, Object> historyEntry(Item i, long t) {
        Map<String, Object> m = itemJson(i);
        m.keySet().retainAll(List.of("name", "quantity", "unitOfMeasure", "parentCategoryArray", "upcCode", "brandName"));
        m.put("lastModified", t * 10000000 + 621355968000000000L); // .NET ticks, as ItemInfo is read
        return m;
    }

    /** Most-used items (by times checked) and recently checked items, newest first, each name once. */
    private static Map<String, Object> history(User u) {
        Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
        for (int i = u.checkHistory.size() - 1; i >= 0; i--)
            latest.putIfAbsent(String.valueOf(u.checkHistory.get(i).get("name")).toLowerCase(), u.checkHistory.get(i));
        List<Map<String, Object>> mfu = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : latest.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>(e.getValue());
            m.put("count", u.checkCount.getOrDefault(e.getKey(), 0));
            mfu.add(m);
        }
        mfu.sort((a, b) -> Integer.compare((Integer) b.get("count"), (Integer) a.get("count")));
        Collection<Map<String, Object>> recent = latest.values();
        return ok("mfuItemsArray", mfu.subList(0, Math.min(MFU_SIZE, mfu.size())), "historyItemsArray", new ArrayList<>(recent));
    }
}
