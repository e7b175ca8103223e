/*
 * Drives one in-app purchase as a chain of asynchronous Play Billing callbacks: connect, look up
 * the product, launch the purchase screen, then acknowledge each completed purchase. The address
 * is opened only after a successful acknowledgement, and every failure along the way goes through
 * end. The billing client lives exactly as long as the activity and is disconnected in onDestroy.
 */
package scot.gabber.android.gabber;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

// Buys the account upgrade through Google Play, then opens the address that the portal gave
public class UpgradeAccount extends Activity implements PurchasesUpdatedListener {
    // The Google Play product id of the account upgrade
    static final String UPGRADE_SKU = "account_upgrade";

    /**
     * Built in onCreate and used by every later step; this activity is registered as its purchases
     * listener.
     */
    private BillingClient billingClient;
    /**
     * Taken from EXTRA_TEXT and opened only once a purchase has been acknowledged.
     */
    private String returnUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnUrl = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // Play Billing requires enablePendingPurchases before build; passing this as the listener
        // routes purchase results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The product is queried only after setup reports OK, since billing calls fail
                // before the connection is ready.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryUpgrade();
                } else {
                    end("Billing is not available");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection also closes the screen; the connection is not retried.
                end("Billing is not available");
            }
        });
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }

    /**
     * Looks up the one-time (INAPP) product by its id and opens the purchase screen for it.
     */
    private void queryUpgrade() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(UPGRADE_SKU))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                // An error code, a null list or an empty list, as when the id is unknown to Play,
                // all end the flow.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
                    end("The upgrade could not be found");
                    return;
                }
                // Only one id was requested, so the first entry is the upgrade.
                BillingFlowParams flow = BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build();
                // The outcome arrives later in onPurchasesUpdated, not through this call.
                billingClient.launchBillingFlow(UpgradeAccount.this, flow);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Checked first, because a cancellation is also not OK and would otherwise get the failure
        // message.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            end("Upgrade cancelled");
            return;
        }
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            end("The upgrade failed");
            return;
        }
        for (Purchase purchase : purchases) {
            // Purchases in any other state, such as pending, are skipped, so the screen stays open
            // without opening the address.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                acknowledge(purchase);
            }
        }
    }

    /**
     * Play refunds purchases that are not acknowledged in time, so the address is opened only
     * after this succeeds.
     */
    private void acknowledge(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The address is handed to whatever app handles VIEW for it, and this screen
                    // closes.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(returnUrl)));
                    finish();
                } else {
                    end("The upgrade failed");
                }
            }
        });
    }

    /**
     * The common exit for every failure; the toast uses the application context because this
     * activity finishes straight away.
     */
    private void end(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        finish();
    }
}
