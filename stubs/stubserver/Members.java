// Stand-in for the app's back end, membership part (accounts, sessions, stamps, coupons, gifts), for test and development use only.
package stubserver;

import static stubserver.BackEndServer.fail;
import static stubserver.BackEndServer.find;
import static stubserver.BackEndServer.now;
import static stubserver.BackEndServer.obj;
import static stubserver.BackEndServer.ok;
import static stubserver.BackEndServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Accounts and the account, bonus point and coupon endpoints (api/account/..., api/bonusPoint/..., api/coupon/...). */
final class Members {
    static final List<String> EDITABLE = Arrays.asList("list_account_attr", "str_gender", "dat_date_of_birth", "str_tel_1", "str_tel_2",
            "str_email_1", "str_email_2", "list_address", "str_agreement_for_promotion_receive");

    static final class Account {
        JsonObject p;                                   // profile fields as stored
        String password, mid;
        int rev;                                        // bumps the version of this member's cached lists
        final List<JsonObject> stamps = new ArrayList<>(), gifts = new ArrayList<>();
        final Set<String> devices = new HashSet<>();
        String code() { return p.get("str_account_code").getAsString(); }
        int balance() { return stamps.isEmpty() ? 0 : stamps.get(stamps.size() - 1).get("int_final_points").getAsInt(); }
    }

    private final BackEndServer s;
    final Map<String, Account> byCode = new LinkedHashMap<>();
    final List<JsonObject> coupons = new ArrayList<>();        // wallet coupons, "_owner" = member code
    final Map<String, String> social = new HashMap<>();         // "type:id" -> member code
    final Map<String, String> resets = new HashMap<>();         // e-mail -> temporary password mailed

    Members(BackEndServer s) {
        this.s = s;
        for (JsonElement e : s.seed.getAsJsonArray("accounts")) {
            JsonObject in = e.getAsJsonObject();
            Account a = create(in, in.get("password").getAsString());
            for (JsonElement x : in.getAsJsonArray("social"))
                social.put(x.getAsJsonObject().get("str_social_type").getAsString() + ":" + x.getAsJsonObject().get("str_social_login_id").getAsString(), a.code());
            for (JsonElement x : in.getAsJsonArray("stamps")) {
                JsonObject r = x.getAsJsonObject();
                addStamps(a, r.get("points").getAsInt(), r.get("usage"), LocalDateTime.now().minusDays(r.get("days_ago").getAsInt()).format(BackEndServer.DT));
            }
            for (JsonElement x : in.getAsJsonArray("coupons")) issue(a, find(s.seed.getAsJsonArray("coupon_types"), "int_id", x.getAsInt()));
        }
    }

    void routes() {
        s.route("api/account/AccountLogin", this::login);
        s.route("api/account/AccountLogout", r -> {
            Account a = current(r);
            if (a != null) a.devices.remove(r.s("str_reg_id"));
            if (r.sid != null) s.sessions.put(r.sid, null);
            return ok(s.t("logout_ok"));
        });
        s.route("api/account/GetAccountBySID", r -> {
            Account a = current(r);
            return a == null ? fail(s.t("not_logged_in"), "account", null) : ok("", "account", profile(a));
        });
        s.route("api/account/EditProfile", this::editProfile);
        s.route("api/account/SocialLogin", r -> {
            Account a = byCode.get(social.get(r.s("str_social_type") + ":" + socialId(r.s("str_social_type"), r.s("str_social_login_id"))));
            return a == null ? fail(s.t("social_unknown"), "account", null) : signIn(r, a);
        });
        s.route("api/account/SocialUnbind", r -> {
            Account a = current(r);
            if (a == null) return fail(s.t("not_logged_in"), "account", null);
            boolean removed = social.entrySet().removeIf(e -> e.getValue().equals(a.code()) && e.getKey().startsWith(r.s("str_social_type") + ":"));
            return removed ? ok(s.t("social_unbound"), "account", profile(a)) : fail(s.t("social_not_bound"), "account", null);
        });
        s.route("api/account/SocialBinding", r -> {
            Account a = current(r);
            if (a == null) return fail(s.t("not_logged_in"), "account", null);
            String type = r.s("str_social_type"), key = type + ":" + socialId(type, r.s("str_social_login_id"));
            if (social.containsKey(key) && !social.get(key).equals(a.code())) return fail(s.t("social_taken"), "account", null);
            social.entrySet().removeIf(e -> e.getValue().equals(a.code()) && e.getKey().startsWith(type + ":"));
            social.put(key, a.code());
            return ok(s.t("social_bound"), "account", profile(a));
        });
        s.route("api/account/AccountRegistration", this::register);
        s.route("api/account/VerifyEmail", r -> emailFree(r.s("str_email"), null) ? ok("") : fail(s.t("email_used")));
        s.route("api/account/VerifyEmailForEditProfile", r -> emailFree(r.s("str_email"), current(r)) ? ok("") : fail(s.t("email_used")));
        s.route("api/account/ChangePassword", r -> {
            Account a = current(r);
            if (a == null) return fail(s.t("not_logged_in"));
            if (a.password == null || !a.password.equals(r.s("str_current_pass"))) return fail(s.t("password_wrong"));
            String pw = r.s("str_new_pass");
            if (pw == null || pw.length() < 8 || pw.length() > 20) return fail(s.t("password_format"));
            a.password = pw;
            return ok(s.t("password_changed"));
        });
        s.route("api/account/ForgetPassword", r -> {
            Account a = lookup(r.s("str_login"));
            if (a == null || a.p.get("str_email_1").getAsString().isEmpty()) return fail(s.t("email_unknown"));
            a.password = UUID.randomUUID().toString().substring(0, 8);
            resets.put(a.p.get("str_email_1").getAsString().toLowerCase(), a.password);
            return ok(s.t("reset_ok"));
        });
        s.route("api/account/AddRegID", r -> {
            Account a = current(r);
            if (a == null) return fail(s.t("not_logged_in"));
            if (r.s("str_reg_id") != null) a.devices.add(r.s("str_reg_id"));
            return ok("");
        });
        s.route("api/account/GetAccountInfoByAccountCodeOrEmail", r -> {
            Account a = lookup(r.q("str_account_code"));
            if (a == null) return fail(s.t("receiver_unknown"));
            JsonArray info = new JsonArray();
            for (JsonElement n : a.p.getAsJsonArray("list_account_attr")) {
                JsonObject m = n.getAsJsonObject();
                info.add(obj("Key", m.get("str_lang_code"), "Value", obj("str_lang_code", m.get("str_lang_code"), "str_first_name", m.get("str_first_name"))));
            }
            return ok("", "list_account_info", info);
        });
        s.route("api/bonusPoint/GetAccountBonusPointHistory", r -> {
            Account a = current(r);
            if (a == null) return fail(s.t("not_logged_in"), "is_updated", false);
            JsonArray records = new JsonArray();
            for (int i = a.stamps.size() - 1; i >= 0; i--) records.add(a.stamps.get(i));
            return BackEndServer.cached(r, "list_bonus_point_record", arr(obj("str_bonus_point_type_code", "stamp", "list_bonus_point_record", records),
                    obj("str_bonus_point_type_code", "bonus_point", "list_bonus_point_record", new JsonArray())), version(a));
        });
        s.route("api/coupon/GetAccountCouponList", r -> {
            Account a = current(r);
            if (a == null) return fail(s.t("not_logged_in"), "is_updated", false);
            JsonArray list = new JsonArray();
            for (int i = coupons.size() - 1; i >= 0; i--) if (a.code().equals(str(coupons.get(i), "_owner"))) list.add(view(coupons.get(i)));
            JsonObject o = BackEndServer.cached(r, "list_coupon", list, version(a));
            if (o.get("is_updated").getAsBoolean()) o.add("list_coupon_filter", s.seed.get("coupon_filters"));
            return o;
        });
        s.route("api/coupon/GetAvailableCouponTypeList", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.seed.getAsJsonArray("coupon_types")) if (redeemable(e.getAsJsonObject())) list.add(e);
            return ok("", "list_coupon_type", list);
        });
        s.route("api/coupon/AppCouponAssign", r -> s.once("coupon", r.h("couponAssignToken"), () -> redeem(r)));
        s.route("api/coupon/CouponReassign", this::reassign);
        s.route("api/coupon/GetAccountReassignedCouponList", r -> {
            Account a = current(r);
            if (a == null) return fail(s.t("not_logged_in"), "is_updated", false);
            JsonArray list = new JsonArray();
            for (int i = a.gifts.size() - 1; i >= 0; i--) {
                JsonObject g = a.gifts.get(i), c = view(coupon(g.get("_coupon").getAsInt()));
                for (Map.Entry<String, JsonElement> e : g.entrySet()) c.add(e.getKey(), e.getValue());
                list.add(c);
            }
            return BackEndServer.cached(r, "list_gift_coupon", list, version(a));
        });
    }

    // ---- accounts and sessions ----

    Account current(BackEndServer.Req r) { return r.sid == null ? null : byCode.get(s.sessions.get(r.sid)); }
    String codeOf(BackEndServer.Req r) { Account a = current(r); return a == null ? null : a.code(); }

    /** By member code, e-mail or login name. */
    Account lookup(String login) {
        if (login == null || login.trim().isEmpty()) return null;
        for (Account a : byCode.values())
            for (String k : new String[] {"str_account_code", "str_email_1", "str_login"})
                if (a.p.get(k).getAsString().equalsIgnoreCase(login.trim())) return a;
        return null;
    }

    private Account create(JsonObject in, String password) {
        Account a = new Account();
        a.p = s.seed.getAsJsonObject("profile_defaults").deepCopy();
        for (String k : EDITABLE) if (in.has(k) && !in.get(k).isJsonNull()) a.p.add(k, in.get(k));
        if (in.has("str_agreement_for_Tnc")) a.p.add("str_agreement_for_Tnc", in.get("str_agreement_for_Tnc"));
        String login = str(in, "str_login");
        a.p.addProperty("str_login", login == null || login.isEmpty() ? a.p.get("str_email_1").getAsString() : login);
        a.p.addProperty("dat_date_of_birth", dob(a.p.get("dat_date_of_birth").getAsString()));
        a.p.addProperty("int_id", byCode.size() + 1);
        a.p.addProperty("str_account_code", String.format("M%06d", byCode.size() + 1));
        a.password = password;
        a.mid = UUID.randomUUID().toString();
        byCode.put(a.code(), a);
        return a;
    }

    /** "1904-3-5" or "1904-03-05 00:00:00" -> "1904-03-05 00:00:00"; "" stays "". */
    static String dob(String v) {
        if (v == null || v.trim().isEmpty()) return "";
        String[] d = v.trim().split("[- ]");
        return String.format("%04d-%02d-%02d 00:00:00", Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
    }

    JsonObject profile(Account a) {
        JsonObject p = a.p.deepCopy();
        JsonArray links = new JsonArray();
        for (Map.Entry<String, String> e : social.entrySet())
            if (e.getValue().equals(a.code())) {
                int i = e.getKey().indexOf(':');
                links.add(obj("str_social_login_id", e.getKey().substring(i + 1), "str_social_type", e.getKey().substring(0, i)));
            }
        p.add("list_socail_login", links);
        String first = "", lastDate = "";
        for (JsonObject r : a.stamps) if (r.get("int_adjusted_points").getAsInt() > 0) {
            lastDate = r.get("dat_create_date").getAsString();
            if (first.isEmpty()) first = lastDate;
        }
        p.add("list_current_point", arr(obj("int_bonus_points_type_id", 1, "int_current_point", a.balance(), "dat_update_date", a.stamps.isEmpty() ? "" :
                a.stamps.get(a.stamps.size() - 1).get("dat_create_date").getAsString(), "str_bonus_point_type_code", "stamp",
                "dat_earliest_expiry_date", a.balance() > 0 ? expiry(first) : "", "dat_last_expiry_date", a.balance() > 0 ? expiry(lastDate) : "")));
        p.add("str_password_1", null);
        JsonElement region = null;
        for (JsonElement ad : p.getAsJsonArray("list_address")) {
            JsonObject reg = "true".equals(str(ad.getAsJsonObject(), "str_is_main_address"))
                    ? find(s.seed.getAsJsonArray("regions"), "int_id", str(ad.getAsJsonObject(), "int_country_region_id")) : null;
            if (reg != null) region = reg.get("str_country_region_name");
        }
        p.add("str_country_region_name", region);
        return p;
    }

    /** Expiry shown for stamps: one year after they were given (this stand-in does not take expired stamps off the balance). */
    private static String expiry(String given) { return LocalDateTime.parse(given, BackEndServer.DT).plusYears(1).format(BackEndServer.DT); }

    private String version(Account a) { return s.contentVersion + "/" + now().substring(0, 10) + "/" + a.rev; }

    private JsonObject signIn(BackEndServer.Req r, Account a) {
        if (r.sid != null) s.sessions.put(r.sid, a.code());
        if (r.s("str_reg_id") != null) a.devices.add(r.s("str_reg_id"));
        r.out.put("MID", a.mid);
        return ok(s.t("login_ok"), "account", profile(a));
    }

    /** api/account/AccountLogin: login / e-mail + password, or (no login) a silent re-login with the "mid" header. */
    private JsonObject login(BackEndServer.Req r) {
        String login = r.s("str_login");
        Account a = null;
        if (login == null) { for (Account x : byCode.values()) if (x.mid.equals(r.h("mid"))) a = x; }
        else a = lookup(login);
        if (a == null || login != null && (a.password == null || !a.password.equals(r.s("str_password"))))
            return fail(s.t(login == null ? "relogin_fail" : "login_fail"), "account", null);
        return signIn(r, a);
    }

    private boolean emailFree(String email, Account self) {
        for (Account a : byCode.values()) if (a != self && email != null && a.p.get("str_email_1").getAsString().equalsIgnoreCase(email.trim())) return false;
        return true;
    }

    private JsonObject editProfile(BackEndServer.Req r) {
        Account a = current(r);
        JsonObject in = r.body.has("account") ? r.body.getAsJsonObject("account") : new JsonObject();
        if (a == null) return fail(s.t("not_logged_in"), "account", null);
        String email = str(in, "str_email_1");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(s.t("email_invalid"), "account", null);
        if (!emailFree(email, a)) return fail(s.t("email_used"), "account", null);
        for (String k : EDITABLE) if (in.has(k) && !in.get(k).isJsonNull()) a.p.add(k, in.get(k));
        a.p.addProperty("dat_date_of_birth", dob(a.p.get("dat_date_of_birth").getAsString()));
        return ok(s.t("profile_ok"), "account", profile(a));
    }

    /** api/account/AccountRegistration: issues the member code; the e-mail counts as verified at once. */
    private JsonObject register(BackEndServer.Req r) {
        JsonObject in = r.body.has("account") ? r.body.getAsJsonObject("account") : new JsonObject();
        boolean viaSocial = r.b("is_social_login");
        String email = str(in, "str_email_1"), pw = str(in, "str_password_1"), name = "";
        if (in.has("list_account_attr")) for (JsonElement n : in.getAsJsonArray("list_account_attr")) name += str(n.getAsJsonObject(), "str_first_name");
        String key = viaSocial ? r.s("str_social_type") + ":" + socialId(r.s("str_social_type"), r.s("str_social_login_id")) : null;
        if (name.trim().isEmpty()) return fail(s.t("name_missing"));
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(s.t("email_invalid"));
        if (!emailFree(email, null)) return fail(s.t("email_used"));
        if (!viaSocial && (pw == null || pw.length() < 8 || pw.length() > 20)) return fail(s.t("password_format"));
        if (viaSocial && (r.s("str_social_login_id") == null || social.containsKey(key))) return fail(s.t("social_taken"));
        Account a = create(in, pw);
        if (viaSocial) social.put(key, a.code());
        return ok(s.t("register_ok"), "str_account_code", a.code());
    }

    /** Facebook ids are used as they are; a Google ID token (JWT) is keyed on its "sub" claim. */
    static String socialId(String type, String id) {
        if (id == null || !"google".equals(type) || id.split("\\.").length != 3) return id;
        try {
            String json = new String(Base64.getUrlDecoder().decode(id.split("\\.")[1]), StandardCharsets.UTF_8);
            return new JsonParser().parse(json).getAsJsonObject().get("sub").getAsString();
        } catch (RuntimeException e) { return id; }
    }

    // ---- stamps ----

    JsonObject addStamps(Account a, int points, Object usage, String at) {
        int before = a.balance();
        JsonObject rec = obj("dat_create_date", at, "int_adjusted_points", points, "int_bonus_point_type_id", 1, "int_final_points", before + points,
                "int_original_points", before, "str_bonus_point_record_code", String.format("BP%05d", ++s.seq),
                "str_bonus_point_type_name", s.t("stamp_name"), "str_display_adjusted_points", (points >= 0 ? "+" : "") + points, "str_usage", usage);
        a.stamps.add(rec);
        a.rev++;
        return rec;
    }

    int adjust(String code, int points, String usage) {
        Account a = byCode.get(code);
        if (a == null) throw new IllegalArgumentException("no member " + code);
        addStamps(a, points, usage, now());
        return a.balance();
    }

    // ---- coupons ----

    private boolean redeemable(JsonObject type) {
        String t = now();
        return type.get("str_is_active").getAsBoolean() && t.compareTo(type.get("dat_redem_start_date").getAsString()) >= 0
                && t.compareTo(type.get("dat_redem_end_date").getAsString()) <= 0;
    }

    private JsonObject issue(Account a, JsonObject type) {
        String at = now(), end = type.get("dat_effective_end_date").getAsString();
        String expiry = LocalDateTime.now().plusDays(type.get("_valid_days").getAsInt()).format(BackEndServer.DT).substring(0, 10) + " 23:59:59";
        JsonObject c = obj("int_id", ++s.seq, "str_coupon_code", String.format("C%05d", s.seq), "int_coupon_type_id", type.get("int_id"),
                "dat_assign_date", at, "dat_expiry_date", expiry.compareTo(end) < 0 ? expiry : end, "dat_redem_date", null, "_owner", a.code());
        coupons.add(c);
        a.rev++;
        return c;
    }

    private JsonObject coupon(int id) { return find(coupons, "int_id", id); }

    /** Wallet coupon as the app sees it: the type's fields, the coupon's own, and its status now (1 available, 2 used, 3 expired). */
    JsonObject view(JsonObject c) {
        JsonObject v = find(s.seed.getAsJsonArray("coupon_types"), "int_id", c.get("int_coupon_type_id").getAsInt()).deepCopy();
        for (Map.Entry<String, JsonElement> e : c.entrySet()) v.add(e.getKey(), e.getValue());
        String t = now();
        int status = !c.get("dat_redem_date").isJsonNull() ? 2 : t.compareTo(c.get("dat_expiry_date").getAsString()) > 0 ? 3 : 1;
        v.addProperty("int_status_id", status);
        v.add("str_status_name", find(s.seed.getAsJsonArray("coupon_filters"), "int_id", status).get("str_status_name"));
        v.addProperty("bol_is_available", status == 1 && t.compareTo(v.get("dat_effective_start_date").getAsString()) >= 0);
        return v;
    }

    boolean use(String couponCode) {
        for (JsonObject c : coupons)
            if (c.get("str_coupon_code").getAsString().equals(couponCode) && view(c).get("bol_is_available").getAsBoolean()) {
                c.addProperty("dat_redem_date", now());
                byCode.get(str(c, "_owner")).rev++;
                return true;
            }
        return false;
    }

    /** api/coupon/AppCouponAssign: stamps for a coupon. */
    private JsonObject redeem(BackEndServer.Req r) {
        Account a = current(r);
        if (a == null) return fail(s.t("not_logged_in"), "account", null);
        JsonObject type = find(s.seed.getAsJsonArray("coupon_types"), "int_id", r.s("int_conversion_id"));
        if (type == null) return fail(s.t("coupon_type_unknown"), "account", null);
        if (!redeemable(type)) return fail(s.t("redeem_closed"), "account", null);
        int cost = type.get("int_convert_from_qty").getAsInt();
        if (a.balance() < cost) return fail(s.t("stamps_short", cost, a.balance()), "account", null);
        addStamps(a, -cost, s.t("usage_redeem", type.get("str_coupon_type_name")), now());
        issue(a, type);
        return ok(s.t("redeem_ok"), "account", profile(a));
    }

    /** api/coupon/CouponReassign: moves a coupon to the member found by code or e-mail; both keep a gift record. */
    private JsonObject reassign(BackEndServer.Req r) {
        Account a = current(r);
        if (a == null) return fail(s.t("not_logged_in"));
        JsonObject c = coupon(r.i("int_coupon_id"));
        if (c == null || !a.code().equals(str(c, "_owner"))) return fail(s.t("coupon_unknown"));
        if (!view(c).get("bol_is_available").getAsBoolean()) return fail(s.t("coupon_unavailable"));
        Account to = lookup(r.s("str_ressign_to"));
        if (to == null) return fail(s.t("receiver_unknown"));
        if (to == a) return fail(s.t("receiver_self"));
        c.addProperty("_owner", to.code());
        int id = ++s.seq;
        for (Account x : new Account[] {a, to}) {
            x.gifts.add(obj("int_id", id, "str_coupon_reassign_code", String.format("GR%05d", id), "dat_reassign_date", now(), "bol_is_send", x == a,
                    "_coupon", c.get("int_id")));
            x.rev++;
        }
        JsonElement type = view(c).get("str_coupon_type_name");
        s.notify(null, to.code(), s.t("gift_title"), s.t("gift_desc", name(a), type), "goapp://open?category=coupon");
        return ok(s.t("gift_ok", name(to)));
    }

    private static String name(Account a) {
        for (JsonElement n : a.p.getAsJsonArray("list_account_attr"))
            if ("en".equals(str(n.getAsJsonObject(), "str_lang_code"))) return str(n.getAsJsonObject(), "str_first_name");
        return a.code();
    }

    static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }
}
