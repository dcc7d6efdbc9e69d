// Stand-in for the app's back end, shop queue and table booking part, for test and development use only.
package stubserver;

import static stubserver.BackEndServer.fail;
import static stubserver.BackEndServer.find;
import static stubserver.BackEndServer.now;
import static stubserver.BackEndServer.obj;
import static stubserver.BackEndServer.ok;
import static stubserver.BackEndServer.str;
import static stubserver.Members.arr;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Queue tickets and bookings, the api/Queue/... and api/WebGoBooking/... endpoints. Tickets and bookings belong to the REGID and, when logged in, to the member. */
final class QueueAndBooking {
    static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final int WAITING = 1, CALLED = 2, CANCELLED = 3, CONFIRMED = 1, CANCELLED_BOOKING = 2;

    private final BackEndServer s;
    final List<JsonObject> tickets = new ArrayList<>(), bookings = new ArrayList<>();

    QueueAndBooking(BackEndServer s) { this.s = s; }

    void routes() {
        s.route("api/Queue/GetQueueAvailableShop", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject shop : shops())
                if (open(shop) && (has(shop, "bol_has_queue") || has(shop, "bol_has_booking"))
                        && (r.q("str_shop_code") == null || r.q("str_shop_code").equals(str(shop, "str_shop_code"))))
                    list.add(obj("str_shop_code", shop.get("str_shop_code"), "str_shop_name", shop.get("str_shop_name")));
            return list.size() == 0 ? fail(s.t("service_unavailable"), "list_shop_info", list) : ok("", "list_shop_info", list);
        });
        s.route("api/Queue/RequestTicket", r -> s.once("queue", r.h("QueueToken"), () -> requestTicket(r)));
        s.route("api/Queue/DeleteTicket", r -> {
            JsonObject t = find(tickets, "int_queue_ticket_id", r.i("int_ticket_id"));
            if (t == null || !owned(t, r)) return fail(s.t("ticket_unknown"));
            if (t.get("int_status_id").getAsInt() != WAITING) return fail(s.t("ticket_not_waiting"));
            status(t, CANCELLED, "ticket_status_");
            int paid = t.get("_paid").getAsInt();
            if (paid > 0) s.members.addStamps(s.members.byCode.get(str(t, "_acct")), paid, s.t("usage_refund", t.get("str_shop_name")), now());
            return ok(s.t("ticket_deleted"));
        });
        s.route("api/Queue/GetQueueHistory", r -> {
            String day = r.q("date") != null ? r.q("date") : LocalDate.now().toString();
            JsonArray list = new JsonArray();
            for (int i = tickets.size() - 1; i >= 0; i--)
                if (owned(tickets.get(i), r) && day.equals(str(tickets.get(i), "dat_create_date"))) list.add(tickets.get(i));
            return ok("", "list_ticket", list, "list_ticket_status", statuses("ticket_status_", 3));
        });
        s.route("api/Queue/GetShopsQueueInfo", r -> {
            JsonObject shop = shop(r.q("str_shop_code"));
            return shop == null ? fail(s.t("shop_unknown"), "list_shop_queue_info", new JsonArray()) : ok("", "list_shop_queue_info", arr(queueInfo(shop)));
        });
        s.route("api/Queue/GetQueueTicketDetail", r -> {
            JsonObject t = find(tickets, "str_ticket_code", r.q("str_ticket_code"));
            return t == null ? fail(s.t("ticket_unknown"), "ticket", null) : ok("", "ticket", t);
        });
        s.route("api/Queue/GetRequiredBonusPointForWebGoQueue", r -> {
            JsonObject shop = shop(r.q("str_shop_code"));
            int pax = r.q("int_pax") == null ? 0 : Integer.parseInt(r.q("int_pax"));
            if (shop == null || !queueOpen(shop) || group(shop, pax, true) == null) return fail(s.t("fast_unavailable"));
            return ok("", "int_required_point", shop.getAsJsonObject("_queue").get("fast_pass_points").getAsInt());
        });
        s.route("api/WebGoBooking/GetBookingAvailableDate", r -> {
            JsonObject shop = shop(r.q("str_shop_code"));
            JsonArray list = new JsonArray();
            Object error = bookingError(shop, r.q("int_pax"));
            if (error != null) return fail(error, "list_available_dates", list);
            JsonObject b = shop.getAsJsonObject("_booking");
            for (int d = 0; d < b.get("days_ahead").getAsInt(); d++) {
                LocalDate day = LocalDate.now().plusDays(d);
                boolean free = false;
                for (JsonElement p : b.getAsJsonArray("list_time_period"))
                    for (LocalTime t : slots(b, p.getAsJsonObject())) free |= slotFree(shop, day.atTime(t), pax(r));
                JsonObject week = new JsonObject();
                for (String l : BackEndServer.LANGS)
                    week.addProperty(l, day.getDayOfWeek().getDisplayName(TextStyle.SHORT, "en".equals(l) ? Locale.ENGLISH
                            : "tc".equals(l) ? Locale.TRADITIONAL_CHINESE : Locale.SIMPLIFIED_CHINESE));
                list.add(obj("bol_is_available", free, "str_date", day.toString(), "str_date_of_week", week));
            }
            return ok("", "list_available_dates", list);
        });
        s.route("api/WebGoBooking/GetAvailableTimeslot", r -> {
            JsonObject shop = shop(r.q("str_shop_code"));
            JsonArray list = new JsonArray();
            Object error = bookingError(shop, r.q("int_pax"));
            if (error != null) return fail(error, "list_available_dates", list);
            JsonObject b = shop.getAsJsonObject("_booking"), period = find(b.getAsJsonArray("list_time_period"), "str_code", r.q("str_period"));
            LocalDate day;
            try { day = LocalDate.parse(r.q("date")); } catch (RuntimeException e) { day = null; }
            if (period == null || day == null) return fail(s.t("booking_bad_time"), "list_available_dates", list);
            for (LocalTime t : slots(b, period))
                list.add(obj("bol_is_available", slotFree(shop, day.atTime(t), pax(r)), "str_time", t.toString()));
            return ok("", "list_available_dates", list);
        });
        s.route("api/WebGoBooking/getBookingTitleList", r -> ok("", "list_title", s.seed.get("booking_titles")));
        s.route("api/WebGoBooking/ReserveBooking", r -> s.once("booking", r.h("BookingToken"), () -> reserve(r)));
        s.route("api/WebGoBooking/GetBookingShopInfo", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject shop : shops()) if (bookingOpen(shop)) list.add(bookingShop(shop));
            return ok("", "list_shops", list);
        });
        s.route("api/WebGoBooking/GetBookingHistory", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject b : bookings)
                if (owned(b, r) && b.get("int_status_id").getAsInt() != CANCELLED_BOOKING) list.add(b);
            return ok("", "list_booking", list, "list_booking_status", statuses("booking_status_", 2));
        });
        s.route("api/WebGoBooking/GetBookingDetail", r -> {
            JsonObject b = find(bookings, "str_booking_code", r.q("str_booking_code"));
            return b == null ? fail(s.t("booking_unknown"), "booking", null) : ok("", "booking", b);
        });
        s.route("api/WebGoBooking/CancelBooking", r -> {
            JsonObject b = find(bookings, "int_id", r.i("int_id"));
            if (b == null || !owned(b, r)) return fail(s.t("booking_unknown"));
            if (b.get("int_status_id").getAsInt() != CONFIRMED) return fail(s.t("booking_not_active"));
            status(b, CANCELLED_BOOKING, "booking_status_");
            b.addProperty("dat_update_date", now());
            return ok(s.t("booking_cancelled"));
        });
        s.route("api/WebGoBooking/EditBooking", r -> {
            JsonObject b = find(bookings, "int_id", r.i("int_id"));
            if (b == null || !owned(b, r)) return fail(s.t("booking_unknown"), "booking", null);
            if (b.get("int_status_id").getAsInt() != CONFIRMED) return fail(s.t("booking_not_active"), "booking", null);
            JsonArray requests = requests(shop(str(b, "str_shop_code")), r);
            String tel = r.s("str_tel");
            if (requests == null) return fail(s.t("special_request_invalid"), "booking", null);
            if (tel == null || tel.trim().isEmpty()) return fail(s.t("booking_contact"), "booking", null);
            b.addProperty("str_tel", tel.trim());
            b.add("list_special_request", requests);
            b.addProperty("dat_update_date", now());
            return ok(s.t("booking_edited"), "booking", b);
        });
    }

    // ---- shops ----

    List<JsonObject> shops() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.seed.getAsJsonArray("shops")) l.add(e.getAsJsonObject());
        return l;
    }

    JsonObject shop(String code) { return code == null ? null : find(s.seed.getAsJsonArray("shops"), "str_shop_code", code); }
    private static boolean has(JsonObject o, String flag) { return o.get(flag).getAsBoolean(); }
    private static boolean open(JsonObject shop) { return has(shop, "bol_is_active") && !has(shop, "bol_is_using_tri_party_queue"); }
    private static boolean queueOpen(JsonObject shop) { return open(shop) && has(shop, "bol_has_queue") && shop.has("_queue"); }
    private static boolean bookingOpen(JsonObject shop) { return open(shop) && has(shop, "bol_has_booking") && shop.has("_booking"); }

    /** The owner is the device (REGID) that took it, or the member logged in when it was taken. */
    private boolean owned(JsonObject o, BackEndServer.Req r) {
        String member = s.members.codeOf(r);
        return r.regId != null && r.regId.equals(str(o, "_reg")) || member != null && member.equals(str(o, "_acct"));
    }

    private void status(JsonObject o, int id, String names) {
        o.addProperty("int_status_id", id);
        o.add("str_status_name", s.t(names + id));
    }

    private JsonArray statuses(String names, int count) {
        JsonArray a = new JsonArray();
        for (int i = 1; i <= count; i++) a.add(obj("int_status_id", i, "int_status_name", s.t(names + i)));
        return a;
    }

    // ---- queue ----

    private JsonObject group(JsonObject shop, int pax, boolean fast) {
        for (JsonElement e : shop.getAsJsonObject("_queue").getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (has(g, "bol_is_fast_pass") == fast && g.get("int_min_pax").getAsInt() <= pax && pax <= g.get("int_max_pax").getAsInt()) return g;
        }
        return null;
    }

    /** Today's tickets of one queue (numbers start again every day). */
    private List<JsonObject> queue(String shop, String prefix) {
        List<JsonObject> l = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (JsonObject t : tickets)
            if (shop.equals(str(t, "str_shop_code")) && prefix.equals(str(t, "str_ticket_prefix")) && today.equals(str(t, "dat_create_date"))) l.add(t);
        return l;
    }

    private static String display(String prefix, int no) { return String.format("%s%03d", prefix, no); }

    /** api/Queue/GetShopsQueueInfo entry: numbers issued / called / next and the waiting count of each party-size group, from the tickets held. */
    private JsonObject queueInfo(JsonObject shop) {
        JsonArray infos = new JsonArray();
        boolean normal = false, fast = false;
        int min = Integer.MAX_VALUE, max = 0;
        if (queueOpen(shop)) for (JsonElement e : shop.getAsJsonObject("_queue").getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            String prefix = g.get("str_perfix").getAsString();
            int issued = 0, current = 0, next = 0, waiting = 0;
            for (JsonObject t : queue(str(shop, "str_shop_code"), prefix)) {
                int no = t.get("int_ticket_no").getAsInt(), st = t.get("int_status_id").getAsInt();
                issued = Math.max(issued, no);
                if (st == CALLED) current = Math.max(current, no);
                if (st == WAITING) { waiting++; next = next == 0 ? no : Math.min(next, no); }
            }
            JsonObject info = g.deepCopy();
            info.addProperty("int_queue_no", issued);
            info.addProperty("int_queue_current_no", current);
            info.addProperty("str_queue_current_display_no", current == 0 ? "-" : display(prefix, current));
            info.addProperty("str_queue_next_display_no", next == 0 ? "-" : display(prefix, next));
            info.addProperty("int_waiting_count", waiting);
            infos.add(info);
            if (has(g, "bol_is_fast_pass")) fast = true;
            else {
                normal = true;
                min = Math.min(min, g.get("int_min_pax").getAsInt());
                max = Math.max(max, g.get("int_max_pax").getAsInt());
            }
        }
        return obj("str_shop_code", shop.get("str_shop_code"), "str_shop_name", shop.get("str_shop_name"), "bol_is_fast_pass", fast,
                "bol_is_normal_pass", normal, "int_selection_min_pax", normal ? min : 0, "int_selection_max_pax", max, "list_queue_info", infos);
    }

    /** api/Queue/RequestTicket: next number of the party-size group; a fast-pass ticket costs the member stamps. */
    private JsonObject requestTicket(BackEndServer.Req r) {
        JsonObject shop = shop(r.s("str_shop_code"));
        if (shop == null || !queueOpen(shop)) return fail(s.t("queue_unavailable"), "ticket", null);
        int pax = r.i("int_pax");
        boolean fast = r.b("bol_is_fast_pass");
        JsonObject g = group(shop, pax, fast);
        if (g == null) {
            JsonObject info = queueInfo(shop);
            return fast ? fail(s.t("fast_unavailable"), "ticket", null)
                    : fail(s.t("pax_range", info.get("int_selection_min_pax"), info.get("int_selection_max_pax")), "ticket", null);
        }
        Members.Account a = s.members.current(r);
        int cost = 0;
        if (fast) {
            if (a == null) return fail(s.t("not_logged_in"), "ticket", null);
            cost = shop.getAsJsonObject("_queue").get("fast_pass_points").getAsInt();
            if (a.balance() < cost) return fail(s.t("stamps_short", cost, a.balance()), "ticket", null);
            s.members.addStamps(a, -cost, s.t("usage_fast_queue", shop.get("str_shop_name")), now());
        }
        String prefix = g.get("str_perfix").getAsString();
        int no = 1, id = ++s.seq;
        for (JsonObject t : queue(str(shop, "str_shop_code"), prefix)) no = Math.max(no, t.get("int_ticket_no").getAsInt() + 1);
        LocalDateTime at = LocalDateTime.now();
        JsonObject t = obj("int_id", id, "int_queue_ticket_id", id, "str_ticket_code", "TK" + at.toLocalDate().toString().replace("-", "") + String.format("%04d", id),
                "str_shop_code", shop.get("str_shop_code"), "str_shop_name", shop.get("str_shop_name"), "int_pax", pax, "bol_is_fast_pass", fast,
                "int_ticket_no", no, "str_ticket_prefix", prefix, "str_display_ticket_no", display(prefix, no),
                "dat_create_date", at.toLocalDate().toString(), "tim_create_time", at.toLocalTime().toString().substring(0, 5),
                "_reg", r.regId, "_acct", a == null ? null : a.code(), "_paid", cost);
        status(t, WAITING, "ticket_status_");
        tickets.add(t);
        return ok(s.t("ticket_ok", display(prefix, no)), "ticket", t);
    }

    /** Back office: calls the lowest waiting number of a group; a member earns the shop's visit stamps; the device is told. */
    String callNext(String shopCode, String prefix) {
        JsonObject next = null;
        for (JsonObject t : queue(shopCode, prefix))
            if (t.get("int_status_id").getAsInt() == WAITING && (next == null || t.get("int_ticket_no").getAsInt() < next.get("int_ticket_no").getAsInt())) next = t;
        if (next == null) return null;
        status(next, CALLED, "ticket_status_");
        JsonObject shop = shop(shopCode);
        int stamps = shop.getAsJsonObject("_queue").get("stamps_per_visit").getAsInt();
        if (str(next, "_acct") != null && stamps > 0)
            s.members.addStamps(s.members.byCode.get(str(next, "_acct")), stamps, s.t("usage_visit", shop.get("str_shop_name")), now());
        String no = str(next, "str_display_ticket_no");
        s.notify(str(next, "_reg"), str(next, "_acct"), s.t("ticket_called_title"), s.t("ticket_called_desc", no, shop.get("str_shop_name")),
                "goapp://open?category=webgo_queue&target_id=" + str(next, "str_ticket_code"));
        return no;
    }

    // ---- booking ----

    private static int pax(BackEndServer.Req r) { return r.q("int_pax") == null ? 0 : Integer.parseInt(r.q("int_pax")); }

    private Object bookingError(JsonObject shop, String pax) {
        if (shop == null || !bookingOpen(shop)) return s.t("booking_unavailable");
        int max = shop.getAsJsonObject("_booking").get("int_booking_max_pax").getAsInt(), n = pax == null ? 0 : Integer.parseInt(pax);
        return n < 1 || n > max ? s.t("pax_range", 1, max) : null;
    }

    /** Start times of a period, every slot_minutes, the last one ending by the period's end. */
    private static List<LocalTime> slots(JsonObject booking, JsonObject period) {
        List<LocalTime> l = new ArrayList<>();
        int step = booking.get("slot_minutes").getAsInt(), to = LocalTime.parse(period.get("tim_to").getAsString()).toSecondOfDay() / 60;
        for (int m = LocalTime.parse(period.get("tim_from").getAsString()).toSecondOfDay() / 60; m + step <= to; m += step) l.add(LocalTime.of(m / 60, m % 60));
        return l;
    }

    /** Open when in the future, not on a closing weekday and the seats already booked for that time leave room for pax. */
    private boolean slotFree(JsonObject shop, LocalDateTime when, int pax) {
        JsonObject b = shop.getAsJsonObject("_booking");
        if (!when.isAfter(LocalDateTime.now())) return false;
        for (JsonElement d : b.getAsJsonArray("closed_weekdays")) if (d.getAsInt() == when.getDayOfWeek().getValue()) return false;
        int used = 0;
        for (JsonObject x : bookings)
            if (x.get("int_status_id").getAsInt() == CONFIRMED
                    && str(shop, "str_shop_code").equals(str(x, "str_shop_code")) && when.format(SLOT).equals(str(x, "dat_booking_datetime").substring(0, 16)))
                used += x.get("int_pax").getAsInt();
        return used + pax <= b.get("seats_per_slot").getAsInt();
    }

    /** The chosen special requests with their labels, or null when an index is not one of the shop's. */
    private static JsonArray requests(JsonObject shop, BackEndServer.Req r) {
        JsonArray out = new JsonArray();
        JsonElement in = r.body.get("list_special_request_index");
        if (in != null && in.isJsonArray()) for (JsonElement i : in.getAsJsonArray()) {
            JsonObject sr = find(shop.getAsJsonObject("_booking").getAsJsonArray("list_special_request"), "index", i.getAsInt());
            if (sr == null) return null;
            out.add(sr);
        }
        return out;
    }

    private JsonObject bookingShop(JsonObject shop) {
        JsonObject b = shop.getAsJsonObject("_booking");
        JsonArray periods = b.getAsJsonArray("list_time_period");
        JsonElement current = periods.get(0);
        String now = LocalTime.now().toString().substring(0, 5);
        for (int i = periods.size() - 1; i >= 0; i--)
            if (now.compareTo(periods.get(i).getAsJsonObject().get("tim_to").getAsString()) < 0) current = periods.get(i);
        return obj("str_shop_code", shop.get("str_shop_code"), "str_shop_name", shop.get("str_shop_name"), "int_booking_max_pax", b.get("int_booking_max_pax"),
                "current_time_period", current, "list_time_period", periods, "list_special_request", b.get("list_special_request"));
    }

    /** api/WebGoBooking/ReserveBooking: a booking for an offered slot of the period with room for the party. */
    private JsonObject reserve(BackEndServer.Req r) {
        JsonObject shop = shop(r.s("str_shop_code"));
        Object error = bookingError(shop, String.valueOf(r.i("int_pax")));
        if (error != null) return fail(error, "booking", null);
        JsonObject b = shop.getAsJsonObject("_booking"), period = find(b.getAsJsonArray("list_time_period"), "str_code", r.s("str_period_code"));
        LocalDateTime when;
        try { when = LocalDateTime.parse(r.s("str_booking_date"), SLOT); } catch (RuntimeException e) { when = null; }
        if (period == null || when == null || !slots(b, period).contains(when.toLocalTime())) return fail(s.t("booking_bad_time"), "booking", null);
        int pax = r.i("int_pax");
        if (!slotFree(shop, when, pax)) return fail(s.t("slot_full"), "booking", null);
        String name = r.s("str_name"), tel = r.s("str_tel");
        if (name == null || name.trim().isEmpty() || tel == null || tel.trim().isEmpty()) return fail(s.t("booking_contact"), "booking", null);
        JsonArray requests = requests(shop, r);
        if (requests == null) return fail(s.t("special_request_invalid"), "booking", null);
        JsonObject title = find(s.seed.getAsJsonArray("booking_titles"), "str_title_code", String.valueOf(r.s("str_title")));
        Members.Account a = s.members.current(r);
        int id = ++s.seq;
        String at = now(), code = String.format("BK%05d", id);
        JsonObject booking = obj("int_id", id, "int_webgo_booking_id", id, "str_booking_code", code,
                "str_booking_ref", "R" + when.toLocalDate().toString().replace("-", "").substring(2) + String.format("-%04d", id),
                "str_shop_code", shop.get("str_shop_code"), "str_shop_name", shop.get("str_shop_name"), "str_name", name.trim(),
                "str_title", title == null ? r.s("str_title") : title.get("str_title"), "str_tel", tel.trim(), "int_pax", pax, "int_adult_pax", pax,
                "int_child_pax", 0, "dat_booking_date", when.toLocalDate().toString(), "dat_booking_time", when.toLocalTime().toString(),
                "dat_booking_datetime", when.format(SLOT) + ":00", "str_period", period.get("str_label"), "str_period_code", period.get("str_code"),
                "str_account_code", a == null ? "" : a.code(), "dat_create_date", at, "dat_update_date", at, "list_special_request", requests,
                "_reg", r.regId, "_acct", a == null ? null : a.code());
        status(booking, CONFIRMED, "booking_status_");
        bookings.add(booking);
        s.notify(r.regId, a == null ? null : a.code(), s.t("booking_title"), s.t("booking_desc", shop.get("str_shop_name"), when.format(SLOT), pax),
                "goapp://open?category=webgo_booking&target_id=" + code);
        return ok(s.t("booking_ok"), "booking", booking);
    }
}
