package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the card service the SDK talks to (the three HTTPS hosts of EldeVexUtils and the
 * status-check URL of MATMKeyInjectionScreen), which cannot be had here. It listens with TLS on
 * 127.0.0.1:443; the JVM running the SDK resolves the service names to this machine and trusts
 * the certificate through the files scripts/test-fixtures.sh makes. Each request is decrypted
 * and checked as ApiClient built it (RSA session key under the asset certificate, AES body,
 * SHA-256 hash) and answered from the service's own state: the merchants, cards, limits and EMV
 * data of stubs/card-service-data.json, the keys it issues per reader serial, the sessions and
 * auth tokens it hands out, each card's balance and ledger, and every transaction by its id.
 */
public final class CardService {
    private static CardService started;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final PrivateKey privateKey;
    private final JsonObject data;
    private final Map<String, JsonObject> cards = new HashMap<>();
    private final Map<String, List<JsonObject>> ledgers = new HashMap<>();
    private final Map<String, String[]> sessions = new HashMap<>();
    private final Map<String, JsonObject> keys = new HashMap<>();
    private final Map<String, byte[]> clearIpeks = new HashMap<>();
    private final Map<String, String> authTokens = new HashMap<>();
    private final Map<String, JsonObject> transactions = new HashMap<>();
    private long rrn = System.currentTimeMillis() % 100000000L;

    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private CardService() throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get("stubs", "card-service-key.pem")), StandardCharsets.US_ASCII);
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "card-service-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement element : data.getAsJsonArray("cards")) {
            JsonObject card = element.getAsJsonObject();
            List<JsonObject> ledger = new ArrayList<JsonObject>();
            for (JsonElement row : card.has("ledger") ? card.getAsJsonArray("ledger") : new JsonArray()) {
                ledger.add(row.getAsJsonObject());
            }
            cards.put(str(card, "number"), card);
            ledgers.put(str(card, "number"), ledger);
        }
    }

    /** Starts the service in this JVM on 127.0.0.1:443; a busy port fails with the bind error. */
    public static synchronized void ensureRunning() throws Exception {
        if (started != null) {
            return;
        }
        CardService service = new CardService();
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("fixtures.dir", "target/fixtures") + "/server.p12")) {
            store.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", service::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        started = service;
    }

    /** A card's current state, as the service holds it; for the tests' own checks. */
    public static synchronized JsonObject card(String number) {
        return started.cards.get(number);
    }

    /** The keys issued for a reader serial, null before any were. */
    public static synchronized JsonObject keysOf(String serial) {
        return started.keys.get(serial);
    }

    private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        int code = 200;
        JsonObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            JsonObject request = "POST".equals(exchange.getRequestMethod()) ? decrypt(exchange) : null;
            if (path.endsWith("/auth/authenticate/login/v2")) {
                answer = login(request, exchange);
            } else {
                int merchantId = session(exchange);
                answer = route(path, request, merchantId);
            }
        } catch (Refused refused) {
            code = refused.code;
            answer = result(false, refused.getMessage());
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject route(String path, JsonObject request, int merchantId) {
        String tag = path.substring(path.lastIndexOf("/api/") + 5);
        if (tag.startsWith("microatm/keys/getkeys/")) {
            String serial = tag.substring("microatm/keys/getkeys/".length());
            return ok("Keys issued", keys.computeIfAbsent(serial, this::issueKeys));
        }
        if (tag.equals("ma/statuscheck/internal/cw")) {
            JsonObject booked = transactions.get(str(request, "merchantTranId"));
            if (booked == null) {
                return result(false, "Transaction not found");
            }
            return booked;
        }
        if (request.has("merchantId") && request.get("merchantId").getAsInt() != merchantId) {
            throw new Refused(400, "Merchant does not match the session");
        }
        switch (tag) {
            case "microatm/keys/verification":
                return verifyKeys(request);
            case "microatm/aidemv/getemvaidparams/request":
                JsonObject emv = new JsonObject();
                emv.addProperty("merchantId", merchantId);
                emv.add("aids", data.get("aids"));
                emv.add("emvParams", data.get("emvParams"));
                return ok("EMV parameters", emv);
            case "microatm/txnamountlimts/gettxnamountlimts/request":
                JsonObject limit = data.getAsJsonObject("limits").getAsJsonObject(str(request, "service"));
                if (limit == null) {
                    return result(false, "Unknown service");
                }
                JsonObject limits = limit.deepCopy();
                String token = UUID.randomUUID().toString();
                authTokens.put(token, str(request, "service"));
                limits.addProperty("authToken", token);
                return ok("Transaction limits", limits);
            case "microatm/cashwithdrawal/request":
                return pay("cw", request);
            case "microatm/cashdeposit/request":
                return pay("cd", request);
            case "microatm/balanceinquiry/request":
                return pay("bi", request);
            case "microatm/ministatement/request":
                return pay("ms", request);
            case "microatm/pinchange/request":
                return pay("pc", request);
            case "microatm/cardActivation/urn/request":
                return pay("ca", request);
            case "microatm/mpinreset/request":
                return pay("rp", request);
            default:
                throw new Refused(404, "No such service: " + tag);
        }
    }

    private JsonObject decrypt(HttpExchange exchange) {
        try {
            String eskey = exchange.getRequestHeaders().getFirst("eskey");
            String hash = exchange.getRequestHeaders().getFirst("hash");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] aesKey = rsa.doFinal(Base64.getDecoder().decode(eskey));
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            byte[] json = aes.doFinal(Base64.getDecoder().decode(exchange.getRequestBody().readAllBytes()));
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json);
            if (!Base64.getEncoder().encodeToString(digest).equals(hash)) {
                throw new Refused(400, "Hash does not match the body");
            }
            return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Refused refused) {
            throw refused;
        } catch (Exception e) {
            throw new Refused(400, "Request cannot be decrypted: " + e);
        }
    }

    private JsonObject login(JsonObject request, HttpExchange exchange) {
        for (JsonElement element : data.getAsJsonArray("merchants")) {
            JsonObject merchant = element.getAsJsonObject();
            if (str(merchant, "userId").equals(str(request, "merchantId")) && md5(str(merchant, "password")).equals(str(request, "merchantPin"))) {
                String token = UUID.randomUUID().toString();
                String sessionId = UUID.randomUUID().toString();
                sessions.put(token, new String[] {sessionId, merchant.get("id").getAsString()});
                exchange.getResponseHeaders().add("token", token);
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/; Secure");
                JsonObject master = new JsonObject();
                master.add("id", merchant.get("id"));
                JsonObject permissions = new JsonObject();
                permissions.addProperty("microAtmEnable", merchant.get("microAtmEnabled").getAsBoolean() ? 1 : 0);
                JsonObject login = new JsonObject();
                login.add("merchantMasterData", master);
                login.add("merchantPermissionData", permissions);
                return ok("Login successful", login);
            }
        }
        return result(false, "Invalid merchant id or PIN");
    }

    private int session(HttpExchange exchange) {
        String[] session = sessions.get(exchange.getRequestHeaders().getFirst("token"));
        if (session == null || !session[0].equals(exchange.getRequestHeaders().getFirst("JSESSIONID"))) {
            throw new Refused(401, "No session");
        }
        return Integer.parseInt(session[1]);
    }

    /** A master key with its check value, an initial DUKPT key and working keys, all under the master key. */
    private JsonObject issueKeys(String serial) {
        byte[] tmk = bytes(16);
        byte[] ipek = bytes(16);
        clearIpeks.put(serial, ipek);
        JsonObject issued = new JsonObject();
        issued.addProperty("mposSerialNumber", serial);
        issued.addProperty("tmk", Dukpt.hex(tmk) + Dukpt.hex(Dukpt.checkValue(tmk, 3)));
        issued.addProperty("tmkKcv", Dukpt.hex(Dukpt.checkValue(tmk, 3)));
        issued.addProperty("ipek", Dukpt.hex(Dukpt.tdes(tmk, ipek, true)));
        issued.addProperty("ipekKsn", "FFFF" + Dukpt.hex(bytes(5)) + "E00000");
        issued.addProperty("pinKey", Dukpt.hex(Dukpt.tdes(tmk, bytes(16), true)));
        issued.addProperty("macKey", Dukpt.hex(Dukpt.tdes(tmk, bytes(16), true)));
        issued.addProperty("desKey", Dukpt.hex(Dukpt.tdes(tmk, bytes(16), true)));
        return issued;
    }

    private JsonObject verifyKeys(JsonObject request) {
        String serial = str(request, "mposSerialNumber");
        JsonObject issued = keys.get(serial);
        if (issued == null || !str(issued, "ipek").equals(str(request, "ipek"))) {
            return result(false, "No keys were issued for this device");
        }
        if (!Dukpt.hex(Dukpt.checkValue(clearIpeks.get(serial), 4)).equalsIgnoreCase(str(request, "ipekKcv"))) {
            return result(false, "Key check value does not match");
        }
        return result(true, "Keys verified");
    }

    private JsonObject pay(String service, JsonObject request) {
        JsonObject details = request.getAsJsonObject("cardDetails");
        JsonObject keyInfo = request.getAsJsonObject("keyInfo");
        if (!service.equals(authTokens.remove(str(request, "authToken")))) {
            return refuse("Invalid auth token");
        }
        String number = str(details, "cardNumber");
        JsonObject card = number == null ? null : cards.get(number);
        String expiry = card == null ? null : str(card, "expiry");
        String track2 = str(details, "track2Data");
        String chip = str(details, "chipData");
        if (card == null || !expiry.equals(str(details, "expiryDate")) || track2 == null
                || !track2.startsWith(number + "D" + expiry) || (chip != null && !chip.contains("5A08" + number))) {
            return refuse("Invalid card details");
        }
        byte[] ipek = clearIpeks.get(str(request, "mposSerialNumber"));
        if (ipek == null) {
            return refuse("Unknown device");
        }
        String pin = pin(str(details, "pin"), str(keyInfo, "pinKsn"), number, ipek);
        boolean active = card.get("active").getAsBoolean();
        if (active == service.equals("ca")) {
            return refuse(active ? "Card is already active" : "Card is not active");
        }
        if (!service.equals("rp") && !str(card, "pin").equals(pin)) {
            return refuse("Incorrect PIN");
        }
        double amount = details.has("amount") ? details.get("amount").getAsDouble() : 0;
        double balance = card.get("balance").getAsDouble();
        JsonObject limit = data.getAsJsonObject("limits").getAsJsonObject(service);
        if (amount < limit.get("min").getAsDouble() || amount > limit.get("max").getAsDouble()) {
            return refuse("Amount is outside the transaction limits");
        }
        if (service.equals("cw") && amount > balance) {
            return refuse("Insufficient balance");
        }
        if (card.has("pending")) {
            // the bank has not settled it: code 10006 with no message, booked for the status check
            JsonObject pending = result(false, "");
            pending.addProperty("statusCode", 10006);
            transactions.put(str(request, "txnId"), pending);
            return pending;
        }
        String message;
        switch (service) {
            case "cw":
                balance -= amount;
                message = "Cash withdrawal successful";
                break;
            case "cd":
                balance += amount;
                message = "Cash deposit successful";
                break;
            case "pc":
            case "rp":
                String newPin = pin(str(details, "newPin"), str(keyInfo, "newPinKsn"), number, ipek);
                if (newPin == null) {
                    return refuse("Invalid new PIN");
                }
                card.addProperty("pin", newPin);
                message = service.equals("pc") ? "PIN changed successfully" : "PIN reset successfully";
                break;
            case "ca":
                card.addProperty("active", true);
                message = "Card activated successfully";
                break;
            default:
                message = service.equals("bi") ? "Balance enquiry successful" : "Mini statement fetched";
        }
        card.addProperty("balance", balance);
        List<JsonObject> ledger = ledgers.get(number);
        if (service.equals("cw") || service.equals("cd")) {
            JsonObject row = new JsonObject();
            row.addProperty("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
            row.addProperty("txnType", service.equals("cw") ? "Dr" : "Cr");
            row.addProperty("amount", amount);
            row.addProperty("narration", service.equals("cw") ? "Cash withdrawal" : "Cash deposit");
            ledger.add(row);
        }
        JsonObject print = new JsonObject();
        print.addProperty("transactionAmount", amount);
        print.addProperty("balanceAmount", balance);
        print.addProperty("bankRRN", String.format("%012d", ++rrn));
        print.addProperty("transactionType", service.toUpperCase());
        print.addProperty("fpTransactionId", "FP" + rrn);
        print.addProperty("merchantTxnId", str(request, "txnId"));
        print.addProperty("transactionStatus", "SUCCESS");
        print.addProperty("cardType", number.startsWith("4") ? "VISA" : number.startsWith("5") ? "MASTERCARD" : "RUPAY");
        print.addProperty("bankName", str(card, "bank"));
        print.addProperty("cardNumber", number.substring(0, 6) + "XXXXXX" + number.substring(number.length() - 4));
        print.addProperty("terminalId", str(request, "mposSerialNumber"));
        if (service.equals("ms")) {
            JsonArray rows = new JsonArray();
            for (JsonObject row : ledger.subList(Math.max(0, ledger.size() - 10), ledger.size())) {
                rows.add(row);
            }
            print.add("miniStatementStructureModel", rows);
        }
        JsonObject answer = ok(message, print);
        answer.addProperty("statusCode", 10000);
        transactions.put(str(request, "txnId"), answer);
        if (service.equals("cw") && card.has("answersLate")) {
            throw new Refused(504, "The bank did not answer in time");
        }
        return answer;
    }

    private static String pin(String block, String ksn, String number, byte[] ipek) {
        if (block == null || ksn == null) {
            return null;
        }
        return Dukpt.decryptPin(Dukpt.hex(block), number, ipek, Dukpt.hex(ksn));
    }

    private JsonObject refuse(String message) {
        JsonObject answer = result(false, message);
        answer.addProperty("statusCode", 10001);
        return answer;
    }

    private static JsonObject result(boolean status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject ok(String message, JsonObject payload) {
        JsonObject answer = result(true, message);
        answer.add("data", payload);
        return answer;
    }

    private static String md5(String text) {
        try {
            return Dukpt.hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] bytes(int n) {
        byte[] out = new byte[n];
        random.nextBytes(out);
        return out;
    }

    private static String str(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
