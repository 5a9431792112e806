/*
 * Stand-in for the app's own backend, which can't be had here: a small JSON-over-HTTP server on
 * 127.0.0.1 that does the real work in memory (users, sign-in codes, tokens, wallets, stations and
 * their power banks, rentals, payments, gift codes, messages) as the app's code reads the protocol.
 * What lies outside it stays outside: each SMS is printed and kept in outbox, a payment stays
 * unpaid until markPaid (or payIn) is called, and a return at a station is returnPowerBank.
 * Tests and the start run it in their own JVM and point ApiEndpoints.baseUrl at url().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    /** The deposit a user must hold to lend. */
    public static final long BASE_CREDIT = 200000;
    private static final Pattern PHONE = Pattern.compile("0?(9\\d{9})");
    private static final Pattern STATION_QR = Pattern.compile("(?:https://app\\.example/st/)?(\\d{8})");
    private static final Pattern SHEBA = Pattern.compile("IR\\d{24}");

    public String minAppVersion = "1.3.1";
    public final List<String> outbox = new ArrayList<>();

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();        // code -> phone
    private final Map<String, User> users = new HashMap<>();          // phone -> user
    private final Map<String, User> tokens = new HashMap<>();         // access token -> user
    private final Map<String, Station> stations = new LinkedHashMap<>();
    private final Map<String, Payment> payments = new HashMap<>();
    private final Map<String, long[]> giftCodes = new HashMap<>();    // code -> {amount, days}
    private final Map<String, JSONObject> jobs = new HashMap<>();
    public final List<String> anonymousFcmTokens = new ArrayList<>();
    private long clockOffset;
    private int nextId = 100000;

    static class User {
        String phone, name, email, fcmToken;
        long credit, giftCredit, deposit;
        int giftCreditExpireIn;
        Rental open, notNotified;
        final List<Rental> rentals = new ArrayList<>();
        final List<Payment> paid = new ArrayList<>();
        final List<String[]> messages = new ArrayList<>();   // {date, text}
    }

    static class Station {
        String code, name, phone, address, type, workingHours, imageUrl;
        double lat, lng;
        boolean active;
        int powerBanks;
    }

    static class Rental {
        Station from, to;
        Date lent, returned;
        long price;
    }

    static class Payment {
        String id;
        User user;
        long amount;
        Date date;
        boolean paid;
    }

    public Backend() throws IOException {
        station("12345678", "ایستگاه مرکزی", "normal", 35.8030, 51.4580, true, 5);
        station("23456789", "ایستگاه پارک", "capacityLimit", 35.8100, 51.4400, true, 1);
        station("34567890", "ایستگاه بازار", "deliveryLimit", 35.7900, 51.4700, true, 0);
        station("45678901", "ایستگاه دانشگاه", "other", 35.7700, 51.4200, false, 3);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    private void station(String code, String name, String type, double lat, double lng, boolean active, int powerBanks) {
        Station s = new Station();
        s.code = code;
        s.name = name;
        s.phone = "021" + code;
        s.address = name + "، خیابان " + code.substring(0, 2);
        s.type = type;
        s.workingHours = "8-22";
        s.imageUrl = "";
        s.lat = lat;
        s.lng = lng;
        s.active = active;
        s.powerBanks = powerBanks;
        stations.put(code, s);
    }

    public Backend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ---- what the outside world does: the bank, the stations, a tester's fixtures ----

    /** Marks the payment behind a link that auth/increaseCredit gave as paid. */
    public synchronized void markPaid(String link) {
        Payment p = payments.get(link.substring(link.lastIndexOf('/') + 1));
        if (p == null || p.paid)
            throw new IllegalArgumentException("no unpaid payment at " + link);
        p.paid = true;
        p.date = now();
        // the deposit is filled up to the base credit first, the rest goes to the credit
        long toDeposit = Math.max(0, Math.min(p.amount, BASE_CREDIT - p.user.deposit));
        p.user.deposit += toDeposit;
        p.user.credit += p.amount - toDeposit;
        p.user.paid.add(p);
        message(p.user, "پرداخت " + p.amount + " ریال با کد " + p.id + " انجام شد.");
    }

    /** A payment of amount by the user with this phone, made and paid at once. */
    public synchronized void payIn(String phone, long amount) {
        markPaid(payment(users.get(phone), amount));
    }

    /** The power bank that the user with this phone holds is put back at the station. */
    public synchronized void returnPowerBank(String phone, String stationCode) {
        User u = users.get(phone);
        Rental r = u.open;
        r.to = stations.get(stationCode);
        r.returned = now();
        r.price = price(r.lent, r.returned);
        r.to.powerBanks++;
        u.credit -= r.price;
        u.open = null;
        u.notNotified = r;
        message(u, "پاوربانک در " + r.to.address + " تحویل شد. هزینه: " + r.price + " ریال");
    }

    /** The user with this phone takes a power bank from the station, as a lend through the app does. */
    public synchronized void lend(String phone, String stationCode) {
        lend(users.get(phone), stations.get(stationCode));
    }

    private Rental lend(User u, Station s) {
        Rental r = new Rental();
        r.from = s;
        r.lent = now();
        s.powerBanks--;
        u.open = r;
        u.rentals.add(r);
        message(u, "پاوربانک از " + s.address + " اجاره شد.");
        return r;
    }

    /** Moves this server's clock on, so that rentals last. */
    public synchronized void advanceClock(long minutes) {
        clockOffset += minutes * 60000;
    }

    public synchronized void addGiftCode(String code, long amount, int days) {
        giftCodes.put(code, new long[]{amount, days});
    }

    /** A signed-in user, as confirmation would make one; returns the access token. */
    public synchronized String signIn(String phone, String name) {
        User u = user(phone);
        u.name = name;
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        return token;
    }

    /**
     * Rials for a rental: up to 20 minutes free, up to 2 hours 40 000, up to 12 hours 100 000,
     * beyond that 150 000 for each 24 hours begun.
     */
    static long price(Date from, Date to) {
        long minutes = (to.getTime() - from.getTime()) / 60000;
        if (minutes <= 20) return 0;
        if (minutes <= 120) return 40000;
        if (minutes <= 720) return 100000;
        return 150000 * ((minutes + 1439) / 1440);
    }

    // ---- the protocol ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        JSONObject answer;
        try {
            if (path.startsWith("pay/")) {
                Payment p = payments.get(path.substring(4));
                answer = new JSONObject().put("msg", p == null ? "پرداخت یافت نشد" : p.paid ? "پرداخت شده" : "در انتظار پرداخت");
            } else {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                User user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
                if (path.startsWith("auth/") && !path.equals("auth/updateFcmToken") && user == null)
                    throw new Refusal(401, "ابتدا وارد شوید");
                answer = answer(path, body, user);
            }
        } catch (Refusal r) {
            status = r.status;
            answer = error(r.getMessage());
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = error("درخواست نامعتبر: " + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String path, JSONObject body, User u) throws JSONException, Refusal {
        switch (path) {
            case "signUp": {
                String phone = phone(body.getString("phoneNumber"));
                String code;
                do {
                    code = String.format(Locale.US, "%04d", random.nextInt(10000));
                } while (codes.containsKey(code));
                codes.put(code, phone);
                sms(phone, "کد ورود شما: " + code);
                return msg("کد ورود به " + phone + " پیامک شد.");
            }
            case "confirmation": {
                String phone = codes.remove(body.getString("token"));
                if (phone == null)
                    throw new Refusal(400, "کد وارد شده صحیح نیست.");
                String token = signIn(phone, users.containsKey(phone) ? users.get(phone).name : null);
                tokens.get(token).fcmToken = body.optString("fcmToken");
                return new JSONObject().put("result", new JSONObject().put("access_token", token));
            }
            case "auth/sync": {
                Rental r = u.notNotified;
                JSONObject result = new JSONObject()
                        .put("lendPermission", u.open == null)
                        .put("lendAddress", u.open == null ? "" : u.open.from.address)
                        .put("lendDateTime", u.open == null ? "" : local(u.open.lent))
                        .put("minAppVersion", minAppVersion)
                        .put("lastNotNotifiedRentResult", r == null ? JSONObject.NULL : new JSONObject()
                                .put("lendAddress", r.from.address).put("returnAddress", r.to.address)
                                .put("lendDateTime", local(r.lent)).put("returnDateTime", local(r.returned))
                                .put("chargedPrice", String.valueOf(r.price)).put("duration", duration(r)))
                        .put("credit", u.credit).put("baseCredit", BASE_CREDIT)
                        .put("giftCredit", u.giftCredit).put("giftCreditExpireIn", u.giftCreditExpireIn)
                        .put("deposit", u.deposit)
                        .put("name", u.name == null ? JSONObject.NULL : u.name)
                        .put("userEmail", u.email == null ? JSONObject.NULL : u.email);
                return new JSONObject().put("result", result);
            }
            case "auth/completeRegistration": {
                String name = body.getString("name").trim();
                if (name.length() < 2)
                    throw new Refusal(400, "نام باید دست کم ۲ حرف باشد.");
                boolean first = u.name == null;
                u.name = name;
                u.email = body.optString("email");
                if (first)
                    message(u, "خوش آمدید " + name);
                return msg("اطلاعات شما ثبت شد.");
            }
            case "auth/getMarkerListByUserLocation": {
                final double lat = Double.parseDouble(body.getString("lat"));
                final double lng = Double.parseDouble(body.getString("lng"));
                List<Station> nearest = new ArrayList<>(stations.values());
                nearest.sort(Comparator.comparingDouble(s -> (s.lat - lat) * (s.lat - lat) + (s.lng - lng) * (s.lng - lng)));
                JSONArray result = new JSONArray();
                for (Station s : nearest) {
                    result.put(new JSONObject().put("name", s.name).put("phone", s.phone).put("address", s.address)
                            .put("type", s.type).put("workingHours", s.workingHours)
                            .put("services", new JSONArray().put(new JSONObject().put("key", "powerBanks").put("value", String.valueOf(s.powerBanks))))
                            .put("lat", s.lat).put("lng", s.lng).put("imageUrl", s.imageUrl).put("active", s.active));
                }
                return new JSONObject().put("result", result);
            }
            case "auth/lendPowerbankByWallet": {
                if (body.has("jobId")) {
                    JSONObject done = jobs.remove(body.getString("jobId"));
                    if (done == null)
                        throw new Refusal(404, "درخواست یافت نشد.");
                    return done;
                }
                Matcher m = STATION_QR.matcher(body.getString("qr").trim());
                if (!m.matches())
                    throw new Refusal(400, "کد ایستگاه معتبر نیست.");
                Station s = stations.get(m.group(1));
                if (s == null)
                    throw new Refusal(404, "ایستگاهی با این کد یافت نشد.");
                if (u.open != null)
                    throw new Refusal(409, "شما یک پاوربانک در اختیار دارید.");
                if (u.deposit < BASE_CREDIT)
                    throw new Refusal(420, "برای اجاره سپرده خود را پرداخت کنید.");
                if (u.credit + u.giftCredit <= 0)
                    throw new Refusal(454, "اعتبار شما کافی نیست.");
                if (!s.active || s.powerBanks == 0)
                    throw new Refusal(410, "این ایستگاه پاوربانک آماده ندارد.");
                // the station hands the power bank out; the app asks again with the job id
                Rental r = lend(u, s);
                String jobId = String.valueOf(nextId++);
                jobs.put(jobId, msg("پاوربانک را از ایستگاه بردارید.")
                        .put("result", new JSONObject().put("lendAddress", s.address).put("lendDateTime", local(r.lent))));
                return new JSONObject().put("jobId", jobId);
            }
            case "auth/checkPbReturnSate": {
                Rental r = u.open != null ? u.open : u.rentals.isEmpty() ? null : u.rentals.get(u.rentals.size() - 1);
                JSONObject result = new JSONObject().put("isReturn", u.open == null);
                if (r != null) {
                    SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                    result.put("lendAddress", r.from.address).put("lendDateTime", iso.format(r.lent))
                            .put("chargedPrice", String.valueOf(r.returned == null ? price(r.lent, now()) : r.price));
                }
                return new JSONObject().put("result", result);
            }
            case "auth/notifyUserRent":
                u.notNotified = null;
                return new JSONObject();
            case "auth/getUserActivity": {
                List<Rental> newest = new ArrayList<>(u.rentals);
                Collections.reverse(newest);
                JSONArray result = new JSONArray();
                for (Rental r : page(newest, body)) {
                    result.put(new JSONObject().put("lendDateTime", local(r.lent)).put("lendAddress", r.from.address)
                            .put("returnDateTime", r.returned == null ? JSONObject.NULL : local(r.returned))
                            .put("returnAddress", r.to == null ? JSONObject.NULL : r.to.address)
                            .put("duration", duration(r))
                            .put("chargedPrice", String.valueOf(r.returned == null ? price(r.lent, now()) : r.price)));
                }
                return new JSONObject().put("result", result);
            }
            case "auth/getUserBankTransactions": {
                JSONArray result = new JSONArray();
                for (Payment p : page(u.paid, body))
                    result.put(new JSONObject().put("date", local(p.date)).put("amount", String.valueOf(p.amount)).put("paymentCode", p.id));
                return new JSONObject().put("result", result);
            }
            case "auth/getMessageList": {
                List<String[]> newest = new ArrayList<>(u.messages);
                Collections.reverse(newest);
                JSONArray result = new JSONArray();
                for (String[] m : page(newest, body))
                    result.put(new JSONObject().put("date", m[0]).put("text", m[1]));
                return new JSONObject().put("result", result);
            }
            case "auth/getCredit":
                return new JSONObject().put("credit", u.credit).put("giftCredit", u.giftCredit)
                        .put("giftCreditExpireIn", u.giftCreditExpireIn);
            case "auth/increaseCredit": {
                long amount = Long.parseLong(body.getString("amount"));
                if (amount <= 0)
                    throw new Refusal(400, "مبلغ معتبر نیست.");
                return new JSONObject().put("result", payment(u, amount));
            }
            case "auth/increaseCreditwithCode": {
                long[] gift = giftCodes.remove(body.getString("code"));
                if (gift == null)
                    throw new Refusal(404, "آوند کد معتبر نیست یا استفاده شده است.");
                u.giftCredit += gift[0];
                u.giftCreditExpireIn = (int) gift[1];
                message(u, gift[0] + " ریال اعتبار هدیه افزوده شد.");
                return msg(gift[0] + " ریال اعتبار هدیه به حساب شما افزوده شد.");
            }
            case "auth/sendMerchantVerificationSms": {
                String phone = phone(body.getString("userPhoneNumber"));
                sms(phone, u.phone + " شما را به عنوان متصدی تضمین پاوربانک معرفی کرده است.");
                return msg("پیامک تایید به " + phone + " ارسال شد.");
            }
            case "auth/refundRequest": {
                String sheba = body.getString("sheba").replace(" ", "").toUpperCase(Locale.US);
                if (!SHEBA.matcher(sheba).matches() || !new BigInteger(sheba.substring(4) + "1827" + sheba.substring(2, 4)).mod(BigInteger.valueOf(97)).equals(BigInteger.ONE))
                    throw new Refusal(400, "شماره شبا معتبر نیست.");
                if (body.getString("name").trim().length() < 2)
                    throw new Refusal(400, "نام صاحب حساب را وارد کنید.");
                message(u, "درخواست استرداد " + u.deposit + " ریال به شبا " + sheba + " ثبت شد.");
                return msg("درخواست استرداد شما ثبت شد.");
            }
            case "auth/updateFcmToken":
                if (u != null)
                    u.fcmToken = body.getString("FCMToken");
                else
                    anonymousFcmTokens.add(body.getString("FCMToken"));
                return new JSONObject();
            default:
                throw new Refusal(404, "مسیر یافت نشد: " + path);
        }
    }

    // ---- helpers ----

    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private Date now() {
        return new Date(System.currentTimeMillis() + clockOffset);
    }

    private static String local(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(date);
    }

    private String duration(Rental r) {
        long minutes = ((r.returned == null ? now() : r.returned).getTime() - r.lent.getTime()) / 60000;
        return minutes / 60 + " ساعت و " + minutes % 60 + " دقیقه";
    }

    private static String phone(String typed) throws Refusal {
        Matcher m = PHONE.matcher(typed.replaceAll("[ ()-]", ""));
        if (!m.matches())
            throw new Refusal(400, "شماره همراه معتبر نیست.");
        return "0" + m.group(1);
    }

    private User user(String phone) {
        User u = users.get(phone);
        if (u == null) {
            u = new User();
            u.phone = phone;
            users.put(phone, u);
        }
        return u;
    }

    private String payment(User u, long amount) {
        Payment p = new Payment();
        p.id = String.valueOf(nextId++);
        p.user = u;
        p.amount = amount;
        payments.put(p.id, p);
        return url() + "pay/" + p.id;
    }

    private void sms(String phone, String text) {
        String sms = "SMS to " + phone + ": " + text;
        System.out.println(sms);
        outbox.add(sms);
    }

    private void message(User u, String text) {
        u.messages.add(new String[]{local(now()), text});
    }

    private static <T> List<T> page(List<T> all, JSONObject body) {
        int count = body.optInt("count", 10), from = (body.optInt("page", 1) - 1) * count;
        return all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()));
    }

    private static JSONObject msg(String text) throws JSONException {
        return new JSONObject().put("msg", text);
    }

    private static JSONObject error(String text) {
        try {
            return msg(text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
