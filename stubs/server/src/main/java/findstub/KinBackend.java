/*
 * Stand-in for the Kin backend the app signs its marketplace offers with (IKinRestAPI's root paths): user
 * registration tokens, offers, earn/spend/pay-to-user tokens and /sign, all JWTs signed HS256 with this
 * server's own secret, and /validate checking them.
 */
package findstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class KinBackend {

    static final List<String> PATHS = Arrays.asList("/register/token", "/sign", "/validate", "/offers",
            "/earn/token", "/spend/token", "/paytouser/token");
    private static final long LIFETIME_SECONDS = 24 * 60 * 60;

    private final byte[] secret = new byte[32];
    private final JsonArray offers = new JsonArray();

    KinBackend() {
        new SecureRandom().nextBytes(secret);
        offer("find-earn-first-message", "First message", "earn", 5, "Say hello to someone new");
        offer("find-spend-support", "Support us", "spend", 10, "Support the app");
        offer("find-pay-donation", "Donation", "pay_to_user", 5, "Send Kin to another user");
    }

    private void offer(String id, String title, String type, int amount, String description) {
        JsonObject offer = new JsonObject();
        offer.addProperty("id", id);
        offer.addProperty("title", title);
        offer.addProperty("type", type);
        offer.addProperty("amount", amount);
        offer.addProperty("description", description);
        offers.add(offer);
    }

    JsonObject answer(String path, JsonObject query, String body) {
        JsonObject response = new JsonObject();
        if (path.equals("/offers")) {
            response.add("offers", offers.deepCopy());
            return response;
        }
        if (path.equals("/validate")) {
            response.addProperty("is_valid", verify(FindStubServer.str(query, "jwt")));
            return response;
        }
        JsonObject claims = new JsonObject();
        String subject;
        if (path.equals("/register/token")) {
            subject = "register";
            claims.addProperty("user_id", required(query, "user_id"));
        } else if (path.equals("/sign")) {
            JsonObject customOffer = JsonParser.parseString(body).getAsJsonObject();
            subject = FindStubServer.str(customOffer, "subject");
            JsonObject payload = customOffer.getAsJsonObject("payload");
            if (payload == null || !payload.has("offer")) throw new FindStubServer.ApiError(400, "payload.offer is required");
            JsonObject offer = payload.getAsJsonObject("offer");
            if (FindStubServer.str(offer, "id") == null || FindStubServer.intOf(offer, "amount", 0) <= 0) {
                throw new FindStubServer.ApiError(400, "offer id and a positive amount are required");
            }
            boolean needsSender = !"earn".equals(subject);
            boolean needsRecipient = !"spend".equals(subject);
            if (!Arrays.asList("earn", "spend", "pay_to_user").contains(subject)
                    || needsSender != hasUser(payload, "sender") || needsRecipient != hasUser(payload, "recipient")) {
                throw new FindStubServer.ApiError(400, "Offer subject and parties do not match: " + subject);
            }
            for (String key : Arrays.asList("offer", "sender", "recipient")) {
                if (payload.has(key)) claims.add(key, payload.get(key));
            }
        } else {
            JsonObject offer = offer(required(query, "offer_id"));
            subject = FindStubServer.str(offer, "type");
            if (!path.equals("/" + subject.replace("_", "") + "/token")) {
                throw new FindStubServer.ApiError(400, "Offer " + FindStubServer.str(offer, "id") + " is not a " + path + " offer");
            }
            JsonObject signed = new JsonObject();
            signed.add("id", offer.get("id"));
            signed.add("amount", offer.get("amount"));
            claims.add("offer", signed);
            if (subject.equals("earn")) {
                claims.add("recipient", party(required(query, "user_id"), offer));
            } else if (subject.equals("spend")) {
                claims.add("sender", party(null, offer));
            } else {
                claims.add("sender", party(required(query, "sender_id"), offer));
                claims.add("recipient", party(required(query, "recipient_id"), offer));
            }
        }
        response.addProperty("jwt", sign(subject, claims));
        return response;
    }

    private static boolean hasUser(JsonObject payload, String key) {
        JsonElement party = payload.get(key);
        return party != null && party.isJsonObject() && FindStubServer.str(party.getAsJsonObject(), "user_id") != null;
    }

    private static String required(JsonObject query, String key) {
        String value = FindStubServer.str(query, key);
        if (value == null || value.isEmpty()) throw new FindStubServer.ApiError(400, key + " is required");
        return value;
    }

    private JsonObject offer(String id) {
        for (JsonElement offer : offers) {
            if (id.equals(offer.getAsJsonObject().get("id").getAsString())) return offer.getAsJsonObject();
        }
        throw new FindStubServer.ApiError(404, "Unknown offer " + id);
    }

    private static JsonObject party(String userId, JsonObject offer) {
        JsonObject party = new JsonObject();
        if (userId != null) party.addProperty("user_id", userId);
        party.add("title", offer.get("title"));
        party.add("description", offer.get("description"));
        return party;
    }

    String sign(String subject, JsonObject claims) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject payload = claims.deepCopy();
        long now = System.currentTimeMillis() / 1000;
        payload.addProperty("iss", "find-stub");
        payload.addProperty("sub", subject);
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + LIFETIME_SECONDS);
        String signingInput = base64(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + base64(payload.toString().getBytes(StandardCharsets.UTF_8));
        return signingInput + "." + base64(hmac(signingInput));
    }

    /** True for a JWT this server signed (HS256) that has not expired. */
    boolean verify(String jwt) {
        try {
            String[] parts = jwt.split("\\.", -1);
            if (parts.length != 3) return false;
            JsonObject header = JsonParser.parseString(decode(parts[0])).getAsJsonObject();
            if (!"HS256".equals(FindStubServer.str(header, "alg"))) return false;
            byte[] expected = base64(hmac(parts[0] + "." + parts[1])).getBytes(StandardCharsets.US_ASCII);
            if (!MessageDigest.isEqual(expected, parts[2].getBytes(StandardCharsets.US_ASCII))) return false;
            JsonObject payload = JsonParser.parseString(decode(parts[1])).getAsJsonObject();
            return payload.get("exp").getAsLong() > System.currentTimeMillis() / 1000;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String decode(String part) {
        return new String(Base64.getUrlDecoder().decode(part), StandardCharsets.UTF_8);
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private byte[] hmac(String input) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return mac.doFinal(input.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
