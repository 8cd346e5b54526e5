// Stand-in for the Kin SDK (payment service). start succeeds for a non-empty JWT; the marketplace is an
// Intent nothing here handles; balance observers get a zero balance; the wallet address is made once.
// Orders answer unpaid (onFailure) unless a test's own call to confirmOrdersForTests(true) says otherwise.
// Callbacks come on the main looper.
package kin.devplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.security.SecureRandom;

import kin.devplatform.base.Observer;
import kin.devplatform.data.model.Balance;
import kin.devplatform.data.model.OrderConfirmation;
import kin.devplatform.exception.KinEcosystemException;

public final class Kin {

    public static final String ACTION_MARKETPLACE = "kin.devplatform.MARKETPLACE";

    private static final Balance BALANCE = new Balance(BigDecimal.ZERO);

    private static volatile boolean started;
    private static String publicAddress;
    private static volatile boolean confirmOrders;
    private static volatile String lastOrderJwt;

    private Kin() {
    }

    public static void start(Context context, String jwt, Environment environment,
                             KinCallback<Void> callback, KinMigrationListener migrationListener) {
        // Any non-empty JWT starts Kin; unlike the real SDK, no server checks it.
        boolean valid = jwt != null && !jwt.isEmpty();
        if (valid) started = true;
        post(() -> {
            if (valid) callback.onResponse(null);
            else callback.onFailure(new KinEcosystemException("Invalid JWT"));
        });
    }

    public static void launchMarketplace(Activity activity) {
        activity.startActivity(new Intent(ACTION_MARKETPLACE));
    }

    public static void addBalanceObserver(Observer<Balance> observer) {
        post(() -> observer.onChanged(BALANCE));
    }

    /**
     * Does nothing; observers hear only the one zero balance.
     */
    public static void removeBalanceObserver(Observer<Balance> observer) {
    }

    public static synchronized String getPublicAddress() {
        if (!started) throw new IllegalStateException("Kin is not started");
        if (publicAddress == null) {
            // 28 random bytes give 56 hex characters, with no real Kin account behind them.
            byte[] bytes = new byte[28];
            new SecureRandom().nextBytes(bytes);
            StringBuilder address = new StringBuilder();
            for (byte b : bytes) address.append(String.format("%02x", b));
            publicAddress = address.toString();
        }
        return publicAddress;
    }

    public static void requestPayment(String jwt, KinCallback<OrderConfirmation> callback) {
        order(jwt, callback);
    }

    public static void purchase(String jwt, KinCallback<OrderConfirmation> callback) {
        order(jwt, callback);
    }

    public static void payToUser(String jwt, KinCallback<OrderConfirmation> callback) {
        order(jwt, callback);
    }

    public static void getOrderConfirmation(String offerId, KinCallback<OrderConfirmation> callback) {
        answer(callback);
    }

    /** For tests only: makes orders confirm (true) or answer unpaid (false, the default). */
    public static void confirmOrdersForTests(boolean confirm) {
        confirmOrders = confirm;
    }

    /** For tests only: the JWT handed to the last requestPayment, purchase or payToUser. */
    public static String lastOrderJwtForTests() {
        return lastOrderJwt;
    }

    private static void order(String jwt, KinCallback<OrderConfirmation> callback) {
        lastOrderJwt = jwt;
        answer(callback);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void answer(KinCallback<OrderConfirmation> callback) {
        boolean confirm = confirmOrders;
        post(() -> {
            if (confirm) callback.onResponse(new OrderConfirmation());
            else callback.onFailure(new KinEcosystemException("Order not paid"));
        });
    }
}
