/*
 * Stand-in for the app's own backend, which can't be had here: the user service (UserSvc), the
 * registry service (DNCsvc), the exclusion sync (broadcastsvc) and the version check
 * (androidnewversion.ashx). It answers over HTTPS on 127.0.0.1:443 with the certificate in
 * stubs/server.p12; the JVM that runs the app is pointed at it by stubs/hosts and stubs/trust.p12.
 * State lives in memory; the registry is read from stubs/backend/registry.txt. Payment can't be
 * verified here, so completeAndroidPayment answers unpaid unless a test's own call says otherwise.
 */
package dncbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves every call from one in-memory store: start() opens the HTTPS listener once per JVM, and
 * every start() wipes users, requests, logs and exclusions and reloads the registry, so tests
 * share a server but not state. The version path is answered as plain text; any other path goes
 * with its JSON body to the synchronized call(), and unknown paths get 404. Calls keyed by
 * senderID fail with "User not found" for an unknown id. Numbers are stored without +65 and
 * answered with it, and SearchDNC charges one credit per number lacking an unexpired result,
 * refusing the whole batch when credits fall short.
 */
public class Backend {
    public static final long DAY_MS = 24L * 60 * 60 * 1000;
    public static final long RESULT_VALIDITY_MS = 30 * DAY_MS;
    public static final long MEMBERSHIP_MS = 365 * DAY_MS;
    public static final int STARTING_CREDITS = 20;
    private static final long SG_OFFSET_MS = 8 * 60 * 60 * 1000;
    private static Backend running;

    public static class User {
        public String id, name, contact, email, password, deviceToken, accountType = "Organisation";
        public int credits = STARTING_CREDITS;
        public long membershipExpiry;
        public boolean agreedTos, active = true;
    }

    public static class Result {
        public String id, requestId, contact, callStatus, smsStatus, faxStatus;
        public long created, expiry;
    }

    public static class Request {
        public String id, userId, status, description;
        public long created;
        public final List<Result> results = new ArrayList<Result>();
    }

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final List<Request> requests = new ArrayList<Request>();
    public final List<String> feedback = new ArrayList<String>();
    public final List<String> actionLog = new ArrayList<String>();
    public final Map<String, Set<String>> exclusions = new HashMap<String, Set<String>>();
    public final Map<String, Set<String>> registry = new HashMap<String, Set<String>>();
    public int newestVersion = 1;
    public boolean paymentVerified = false;
    private long clock = 0;

    /** Starts the server once per JVM and hands it back with fresh state. */
    public static synchronized Backend start() throws Exception {
        if (running == null) {
            running = new Backend();
            running.listen();
        }
        running.reset();
        return running;
    }

    public synchronized void reset() throws IOException {
        users.clear();
        requests.clear();
        feedback.clear();
        actionLog.clear();
        exclusions.clear();
        registry.clear();
        newestVersion = 1;
        paymentVerified = false;
        for (String line : Files.readAllLines(Paths.get("stubs/backend/registry.txt"))) {
            String[] fields = line.trim().split("\\s+");
            if (line.startsWith("#") || fields[0].isEmpty()) {
                continue;
            }
            Set<String> kinds = new HashSet<String>();
            for (int i = 1; i < fields.length; i++) {
                kinds.add(fields[i]);
            }
            registry.put(fields[0], kinds);
        }
    }

    private void listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String answer;
        if (path.equals("androidnewversion.ashx")) {
            answer = String.valueOf(newestVersion);
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject reply = call(path, body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
            answer = reply == null ? null : reply.toString();
        }
        byte[] bytes = answer == null ? "Not found".getBytes(StandardCharsets.UTF_8) : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer != null && answer.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers one service call; null for a path the backend doesn't serve. */
    public synchronized JsonObject call(String path, JsonObject in) {
        switch (path) {
            case "UserSvc/InsertUser": return insertUser(in);
            case "UserSvc/UpdateUser": return updateUser(in);
            case "UserSvc/checkNumber": return checkNumber(in);
            case "UserSvc/Authenticate": return authenticate(in);
            case "UserSvc/getUser": return getUser(in);
            case "UserSvc/getCredits": return withUser(in, u -> ok().put("Credits", u.credits));
            case "UserSvc/updateTOS": return withUser(in, u -> { u.agreedTos = true; return ok(); });
            case "UserSvc/changePassword": return changePassword(in);
            case "UserSvc/RecoverPassword": return recoverPassword(in);
            case "UserSvc/AddFeedback": return withUser(in, u -> { feedback.add(text(in, "feedback")); return ok(); });
            case "UserSvc/completeAndroidPayment": return withUser(in, u -> paymentVerified ? ok() : error("Payment not verified"));
            case "DNCsvc/SearchDNC": return searchDnc(in);
            case "DNCsvc/getDNC": return getDnc(in);
            case "DNCsvc/getRequestList": return getRequestList(in);
            case "DNCsvc/getRequestListDet": return getRequestListDet(in);
            case "DNCsvc/searchDNCContact": return searchDncContact(in);
            case "DNCsvc/LiveCheckDNC": return liveCheckDnc(in);
            case "DNCsvc/ActionLog": return withUser(in, u -> {
                actionLog.add(u.id + " " + text(in, "action") + " " + local(text(in, "number")));
                return ok();
            });
            case "broadcastsvc/syncExclusion": return syncExclusion(in);
            default: return null;
        }
    }

    // ---- state a test sets that the app has no call for ----

    public synchronized User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    public synchronized void expireMembership(String userId) {
        users.get(userId).membershipExpiry = System.currentTimeMillis() - DAY_MS;
    }

    /** Moves the results of a user back in time, so they expire or age. */
    public synchronized void ageResults(String userId, long ms) {
        for (Request request : requests) {
            if (request.userId.equals(userId)) {
                request.created -= ms;
                for (Result result : request.results) {
                    result.created -= ms;
                    result.expiry -= ms;
                }
            }
        }
    }

    // ---- users ----

    private JsonObject insertUser(JsonObject in) {
        if (userByEmail(text(in, "email")) != null) {
            return error("Email existed").json;
        }
        User user = new User();
        user.id = UUID.randomUUID().toString();
        user.name = text(in, "userName");
        user.contact = text(in, "contact");
        user.email = text(in, "email");
        user.password = text(in, "password");
        user.deviceToken = text(in, "deviceToken");
        user.membershipExpiry = System.currentTimeMillis() + MEMBERSHIP_MS;
        // The app records a new account as having agreed to the terms when it signs up.
        user.agreedTos = true;
        users.put(user.id, user);
        return ok().put("UserID", user.id).json;
    }

    private JsonObject updateUser(JsonObject in) {
        User user = users.get(text(in, "userID"));
        if (user == null) {
            return error("User not found").json;
        }
        if (text(in, "email") != null) user.email = text(in, "email");
        if (text(in, "contact") != null) user.contact = text(in, "contact");
        if (text(in, "password") != null) user.password = text(in, "password");
        if (text(in, "deviceToken") != null) user.deviceToken = text(in, "deviceToken");
        return ok().put("UserID", user.id).json;
    }

    private JsonObject checkNumber(JsonObject in) {
        String contact = local(text(in, "contact"));
        for (User user : users.values()) {
            if (contact.equals(local(user.contact))) {
                return error("Mobile existed").json;
            }
        }
        return ok().json;
    }

    private JsonObject authenticate(JsonObject in) {
        User user = userByEmail(text(in, "email"));
        if (user == null) {
            return error("Account not found").json;
        }
        if (!user.password.equals(text(in, "password"))) {
            return error("Incorrect username and password").json;
        }
        if (!user.active) {
            return error("Inactive account").json;
        }
        if (text(in, "deviceToken") != null) {
            user.deviceToken = text(in, "deviceToken");
        }
        String contact = user.contact == null ? "" : user.contact;
        String code = contact.startsWith("+65") ? "+65" : "";
        Out out = new Out().put("Status", user.agreedTos ? "OK" : "NeedTNC").put("UserID", user.id).put("UserName", user.name)
                .put("CountryCode", code).put("UserNumber", contact);
        return out.json;
    }

    private JsonObject getUser(JsonObject in) {
        return withUser(in, u -> ok().put("UserID", u.id).put("UserName", u.name).put("Contact", u.contact).put("Email", u.email)
                .put("Credits", u.credits).put("AccountType", u.accountType).put("Membership", displayDate(u.membershipExpiry)));
    }

    private JsonObject changePassword(JsonObject in) {
        return withUser(in, u -> {
            if (!u.password.equals(text(in, "oldPassword"))) {
                return error("Incorrect username and password");
            }
            u.password = text(in, "newPassword");
            return ok();
        });
    }

    private JsonObject recoverPassword(JsonObject in) {
        // Sending the reset mail is the mail server's part; the backend only knows the account.
        return userByEmail(text(in, "email")) == null ? error("User not found").json : ok().json;
    }

    // ---- registry ----

    private JsonObject searchDnc(JsonObject in) {
        return withUser(in, u -> {
            if (u.membershipExpiry < System.currentTimeMillis()) {
                return error("Membership Expired");
            }
            long now = now();
            List<String> toCheck = new ArrayList<String>();
            int skipped = 0;
            for (JsonElement element : in.getAsJsonArray("contact")) {
                String contact = local(element.getAsString());
                Result last = latestResult(u.id, contact);
                if ((last != null && last.expiry > now) || toCheck.contains(contact)) {
                    skipped++;
                } else {
                    toCheck.add(contact);
                }
            }
            if (u.credits < toCheck.size()) {
                return error("No more credits");
            }
            u.credits -= toCheck.size();
            Request request = new Request();
            request.id = UUID.randomUUID().toString();
            request.userId = u.id;
            request.created = now;
            request.status = "Completed";
            request.description = toCheck.size() + " numbers checked, " + skipped + " still valid";
            for (String contact : toCheck) {
                Set<String> kinds = registry.getOrDefault(contact, new HashSet<String>());
                Result result = new Result();
                result.id = UUID.randomUUID().toString();
                result.requestId = request.id;
                result.contact = contact;
                result.callStatus = kinds.contains("Call") ? "Blocked" : "Ok";
                result.smsStatus = kinds.contains("SMS") ? "Blocked" : "Ok";
                result.faxStatus = kinds.contains("Fax") ? "Blocked" : "Ok";
                result.created = now;
                result.expiry = now + RESULT_VALIDITY_MS;
                request.results.add(result);
            }
            requests.add(request);
            return ok().put("RequestID", request.id).put("SkipContactCount", skipped);
        });
    }

    private JsonObject getDnc(JsonObject in) {
        return withUser(in, u -> {
            String type = text(in, "type");
            String status = text(in, "status");
            List<Result> rows = new ArrayList<Result>();
            for (Result result : latestResults(u.id)) {
                List<String> kinds = new ArrayList<String>();
                kinds.add(result.smsStatus);
                if (!"SMS".equalsIgnoreCase(type)) {
                    kinds.add(result.callStatus);
                    kinds.add(result.faxStatus);
                }
                boolean blocked = kinds.contains("Blocked");
                if ("All".equalsIgnoreCase(status) || ("Blocked".equalsIgnoreCase(status) == blocked)) {
                    rows.add(result);
                }
            }
            return ok().put("Contacts", page(rows, in));
        });
    }

    private JsonObject getRequestList(JsonObject in) {
        return withUser(in, u -> {
            JsonArray rows = new JsonArray();
            for (int i = requests.size() - 1; i >= 0; i--) {
                Request request = requests.get(i);
                if (request.userId.equals(u.id)) {
                    rows.add(new Out().put("RequestID", request.id).put("Created", jsonDate(request.created))
                            .put("RequestStatus", request.status).put("ProcessingDescription", request.description).json);
                }
            }
            return ok().put("Requests", rows);
        });
    }

    private JsonObject getRequestListDet(JsonObject in) {
        return withUser(in, u -> {
            for (Request request : requests) {
                if (request.userId.equals(u.id) && request.id.equals(text(in, "requestID"))) {
                    return ok().put("Contacts", page(request.results, in));
                }
            }
            return error("Request not found");
        });
    }

    private JsonObject searchDncContact(JsonObject in) {
        return withUser(in, u -> {
            String number = local(text(in, "searchNumber"));
            List<Result> rows = new ArrayList<Result>();
            for (Result result : allResults(u.id)) {
                if (result.contact.contains(number)) {
                    rows.add(result);
                }
            }
            return ok().put("Contacts", page(rows, in));
        });
    }

    private JsonObject liveCheckDnc(JsonObject in) {
        return withUser(in, u -> {
            Result last = latestResult(u.id, local(text(in, "contact")));
            if (last == null) {
                return ok("Need to check this number").put("Type", text(in, "type"));
            }
            String message = last.expiry > now() ? "OK" : "Contact expired";
            return ok(message).put("Type", text(in, "type")).put("Contact", row(last));
        });
    }

    private JsonObject syncExclusion(JsonObject in) {
        return withUser(in, u -> {
            Set<String> stored = exclusions.computeIfAbsent(u.id, k -> new HashSet<String>());
            JsonArray answers = new JsonArray();
            for (JsonElement element : in.getAsJsonArray("exclusion")) {
                String contact = element.getAsJsonObject().get("contact").getAsString();
                answers.add(new Out().put("contact", contact).put("processStatus", stored.add(local(contact)) ? "Done" : "Skip").json);
            }
            return ok().put("contacts", answers);
        });
    }

    // ---- helpers ----

    /** Newest first, every result of the user. */
    private List<Result> allResults(String userId) {
        List<Result> rows = new ArrayList<Result>();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).userId.equals(userId)) {
                rows.addAll(requests.get(i).results);
            }
        }
        return rows;
    }

    /** Newest first, the latest result of each number the user checked. */
    private List<Result> latestResults(String userId) {
        Map<String, Result> latest = new LinkedHashMap<String, Result>();
        for (Result result : allResults(userId)) {
            latest.putIfAbsent(result.contact, result);
        }
        return new ArrayList<Result>(latest.values());
    }

    private Result latestResult(String userId, String contact) {
        for (Result result : allResults(userId)) {
            if (result.contact.equals(contact)) {
                return result;
            }
        }
        return null;
    }

    private JsonArray page(List<Result> rows, JsonObject in) {
        int start = Integer.parseInt(text(in, "startIndex"));
        int size = Integer.parseInt(text(in, "pageSize"));
        JsonArray out = new JsonArray();
        for (int i = start; i < Math.min(rows.size(), start + size); i++) {
            out.add(row(rows.get(i)));
        }
        return out;
    }

    private JsonObject row(Result result) {
        return new Out().put("ContactID", result.id).put("Contact", "+65" + result.contact).put("CallStatus", result.callStatus)
                .put("SMSStatus", result.smsStatus).put("FaxStatus", result.faxStatus).put("Created", jsonDate(result.created))
                .put("Expiry", jsonDate(result.expiry)).put("RequestID", result.requestId).put("RequestStatus", "Completed").json;
    }

    private interface UserCall {
        Out answer(User user);
    }

    private JsonObject withUser(JsonObject in, UserCall call) {
        User user = users.get(text(in, "senderID"));
        return user == null ? error("User not found").json : call.answer(user).json;
    }

    /** A local number: a leading +65 dropped, spaces and dashes removed. Answers give numbers with +65. */
    static String local(String number) {
        String digits = number == null ? "" : number.replace(" ", "").replace("-", "");
        return digits.startsWith("+65") ? digits.substring(3) : digits;
    }

    /** Results made in one call share a time; later calls are always later. */
    private long now() {
        clock = Math.max(clock + 1000, System.currentTimeMillis());
        return clock;
    }

    /** The service's dates are Singapore time with the offset written after them. */
    static String jsonDate(long ms) {
        return "/Date(" + (ms + SG_OFFSET_MS) + "+0800)/";
    }

    /** The membership date as the profile shows it, in Singapore time. */
    public static String displayDate(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
        return format.format(new Date(ms));
    }

    private static String text(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Out ok() {
        return ok("OK");
    }

    private static Out ok(String message) {
        return new Out().put("Status", "OK").put("StatusMsg", message);
    }

    private static Out error(String message) {
        return new Out().put("Status", "Error").put("StatusMsg", message);
    }

    /** A JSON object under construction. */
    static class Out {
        final JsonObject json = new JsonObject();

        Out put(String key, Object value) {
            if (value instanceof JsonElement) {
                json.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                json.addProperty(key, (Number) value);
            } else if (value != null) {
                json.addProperty(key, value.toString());
            }
            return this;
        }
    }
}
