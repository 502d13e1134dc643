/*
 * Bridges the framework's IAP protocol to Google Play Billing. Receive_SDKInit builds and connects
 * the BillingClient. Receive_RefreshProducts caches the SkuDetails that Receive_PurchaseProduct
 * later needs to launch the billing flow, and onPurchasesUpdated or onActivityResumed then answers
 * that purchase under its saved message id. Receive_RestorePurchase queries owned in-app purchases
 * and reports them, and Receive_ConfirmPurchase consumes one by order id using the purchase map
 * filled by restores and purchase updates. Only one pending purchase and one pending restore are
 * tracked at a time, through m_PurchaseMsgID and m_RestoreMsgID.
 */
package com.gallaria.google.iab;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gallaria.cisframework.APIResult;
import com.gallaria.cisframework.CISApiDispatcher;
import com.gallaria.cisframework.CISApplication;
import com.gallaria.cisframework.Defines;
import com.gallaria.cisframework.ICIScustomSDK;
import com.gallaria.cisframework.protocol.IAPProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One object serves as the framework SDK, the Billing purchase listener and both IAP protocol
 * handlers, so every callback shares the fields below.
 */
public class CISGoogleIAB implements ICIScustomSDK, PurchasesUpdatedListener, IAPProtocol.IIAPProtocol, IAPProtocol.IRefreshRequestProtocol {

    private static String TAG = "CISGoogleIAB";

    /**
     * Registered with IAPProtocol in onCreate, and also used as the target protocol of the
     * OnQueryPurchaseAcknowledged message sent during restore.
     */
    private static final String PROTOCOL = "com.gallaria.google.iab";

    /**
     * Created only in InitIAB, yet every query, launch and consume call uses it, so
     * Receive_SDKInit with the IAP category must run before any other request.
     */
    private BillingClient m_billingClient;
    private Activity m_mainActivity;
    /**
     * Set true only when setup finishes with OK, so a failed connection lets a later InitIAB build
     * a fresh client; a later disconnect does not clear it.
     */
    private boolean m_inited = false;
    /**
     * Keyed by product id and filled only by successful Receive_RefreshProducts queries, so a sku
     * that was never refreshed cannot be purchased, and its restore entries carry no name or
     * price.
     */
    private HashMap<String, SkuDetails> m_skuDetailsMap = new HashMap<>();
    /**
     * Keyed by order id from restore queries and purchase updates, and a repeated order id
     * replaces the earlier entry. Receive_ConfirmPurchase can consume only purchases present here.
     */
    private HashMap<String, Purchase> m_purchaseMap = new HashMap<>();

    /**
     * Attached unchanged to the success report in onPurchasesUpdated, so it always reflects the
     * most recent purchase request.
     */
    private IAPProtocol.PurchaseRequest m_purchaseRequest;
    /**
     * Non-null while a purchase awaits its answer. Whichever of SendPurchaseSucceed or
     * SendPurchaseFailed runs first clears it, and any later result for the same purchase is
     * dropped.
     */
    private Long m_PurchaseMsgID;
    /**
     * Set for each restore request and cleared once the restore result is sent.
     */
    private Long m_RestoreMsgID;

    /**
     * Builds a log suffix such as " code:7 message:..." from the response code and the debug
     * message.
     */
    private String FormatBillingResult(BillingResult result) {
        return " code:" + result.getResponseCode() + " message:" + result.getDebugMessage();
    }


    /**
     * Builds the client with this object as its PurchasesUpdatedListener and with pending
     * purchases enabled, then connects asynchronously; the outcome reaches the framework only
     * through Send_SDKInitResult in the callbacks. m_mainActivity must already be set by
     * onActivityCreated, because the builder uses it as its context.
     */
    private void InitIAB() {
        if (m_inited)
            return;

        m_billingClient = BillingClient.newBuilder(m_mainActivity).setListener(this).enablePendingPurchases().build();

        m_billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup marks the adapter as initialised; any other code reports
                // failure and leaves m_inited false.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "onBillingSetupFinished: Success");
                    m_inited = true;
                    IAPProtocol.Send_SDKInitResult(IAPProtocol.IAPSDKEnum.GoogleIAPSDKInfo.toString(), true, null);
                }
                else {
                    Log.d(TAG, "onBillingSetupFinished: Failed " + " code:" + billingResult.getResponseCode() + " message:" + billingResult.getDebugMessage());
                    IAPProtocol.Send_SDKInitResult(IAPProtocol.IAPSDKEnum.GoogleIAPSDKInfo.toString(), false, null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect reports initialisation failure but neither reconnects nor resets
                // m_inited, so InitIAB returns early after an earlier success.
                Log.d(TAG, "onBillingServiceDisconnected");
                IAPProtocol.Send_SDKInitResult(IAPProtocol.IAPSDKEnum.GoogleIAPSDKInfo.toString(), false, null);
            }
        });
    }

    /**
     * Answers the pending purchase. The saved message id is reinstated through SetNextSendMsgId
     * before the send and then cleared, so the same purchase cannot be answered twice. Does
     * nothing when no purchase is pending.
     */
    private void SendPurchaseSucceed(IAPProtocol.TransactionInfo info) {
        if (m_PurchaseMsgID == null)
            return;
        CISApiDispatcher.SetNextSendMsgId(m_PurchaseMsgID);

        IAPProtocol.Send_OnPurchaseResult(APIResult.Success(info));

        m_PurchaseMsgID = null;
    }

    /**
     * Failure counterpart of SendPurchaseSucceed, with the same pending-id rule. The sub-code is
     * -1 for local failures, 0 when the user returns to the app, and the Billing response code
     * otherwise.
     */
    private void SendPurchaseFailed(IAPProtocol.CISIAPRetCode iapRetCode, String message, int subCode) {
        if (m_PurchaseMsgID == null)
            return;
        CISApiDispatcher.SetNextSendMsgId(m_PurchaseMsgID);
        IAPProtocol.Send_OnPurchaseResult(APIResult.Error(iapRetCode.getValue(), message, subCode));
        m_PurchaseMsgID = null;
    }

    /**
     * Adds or replaces the cached details for each sku; a null list leaves the cache untouched.
     */
    private void UpdateSkuDetails(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList == null)
            return;

        CISApplication.LogD(TAG, "Update sku details: " + skuDetailsList);
        for (SkuDetails skuDetails : skuDetailsList) {
            String sku = skuDetails.getSku();
            m_skuDetailsMap.put(sku, skuDetails);
        }
    }

    private void UpdatePurchaseMap(List<Purchase> purchases) {
        if (purchases == null || purchases.size() == 0) return;

        for (Purchase purchase: purchases) {
            // The order id may be null or empty, as restore checks, so purchases sharing such an
            // id replace each other here.
            String id = purchase.getOrderId();
            m_purchaseMap.put(id, purchase);
        }
    }

    private Purchase GetPurchase(String transId) {
        return m_purchaseMap.get(transId);
    }

    /**
     * Resolves the order id through m_purchaseMap. An id not seen by a restore or a purchase
     * update yields null, and the overload then logs and returns.
     */
    private void ConfirmPurchase(String transId) {
        Purchase purchase = GetPurchase(transId);
        ConfirmPurchase(purchase);
    }

    private void ConfirmPurchase(final Purchase purchase) {
        if (purchase == null) {
            CISApplication.LogD(TAG, "confirm purchase is null return");
            return;
        }

        // Only purchases in the PURCHASED state are consumed; pending purchases and other states
        // are skipped without any message.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

            CISApplication.LogD(TAG, "ConfirmPurchase-ConsumePurchase transId:" + purchase.getOrderId(), false);

            // The consume result is only logged; no reply goes to the framework, whether
            // consumption succeeds or fails.
            m_billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    CISApplication.LogD(TAG, "ConfirmPurchase-ConsulePurchase transId:" + purchase.getOrderId() + " result:" + FormatBillingResult(billingResult), false);
                }
            });
        }
    }

    /* Protocol Message Handle */

    @Override
    public void Receive_SDKInit(HashMap pHashMap, Defines.ProtocolCategory category) {
        // Other categories are ignored, so only an IAP init builds the billing client.
        if(category == Defines.ProtocolCategory.IAP) {
            InitIAB();
        }
    }

    @Override
    public CISApiDispatcher.CISApiMessage Receive_GetSDKId(Defines.ProtocolCategory category) {
        if(category == Defines.ProtocolCategory.IAP) {
            return IAPProtocol.Ret_GetSDKIdRet(IAPProtocol.IAPSDKEnum.GoogleIAPSDKInfo.toString());
        }
        // Non-IAP categories get null instead of a message.
        return null;
    }

    @Override
    public void Receive_RefreshProducts(ArrayList<String> productList) {
        // The current message id is read now, while this request is being handled, and reinstated
        // in the asynchronous callback so the refresh result is sent under this request's id.
        final long msgId = CISApiDispatcher.MsgCtx().MessageId;
        //query sku details
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        // The query type is fixed to INAPP for every id in the list.
        skuDetailsParamsBuilder.setSkusList(productList).setType(BillingClient.SkuType.INAPP);
        m_billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        CISApiDispatcher.SetNextSendMsgId(msgId);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            CISApplication.LogD(TAG, "onSkuDetailsResponse: Success", false);
                            // The cache is updated before the reply, so Receive_PurchaseProduct
                            // can find these skus as soon as the result is sent.
                            UpdateSkuDetails(skuDetailsList);
                            ArrayList<IAPProtocol.IAPProductInfo> products = new ArrayList<>();
                            for (SkuDetails skuDetails: skuDetailsList) {
                                IAPProtocol.IAPProductInfo product = new IAPProtocol.IAPProductInfo();
                                product.sku = skuDetails.getSku();
                                product.name = skuDetails.getTitle();
                                product.desc = skuDetails.getDescription();
                                // The price comes from micro units: 1990000 micros divided by
                                // 1000000 gives 1.99.
                                product.price = (double)skuDetails.getPriceAmountMicros() / 1000000;
                                product.currencyCode = skuDetails.getPriceCurrencyCode();

                                // INAPP maps to Consumable and SUBS to Subscription; any other
                                // type falls back to Consumable.
                                if (skuDetails.getType().equals(BillingClient.SkuType.INAPP))
                                    product.type = IAPProtocol.IAPProductType.Consumable;
                                else if (skuDetails.getType().equals(BillingClient.SkuType.SUBS))
                                    product.type = IAPProtocol.IAPProductType.Subscription;
                                else product.type = IAPProtocol.IAPProductType.Consumable;
                                products.add(product);
                            }
                            IAPProtocol.Send_OnRefreshResult(APIResult.Success(products));
                        }
                        else {
                            // On failure the common RequestError code is sent with the Billing
                            // debug message and the Billing response code as the sub-code, and the
                            // cache is left unchanged.
                            IAPProtocol.Send_OnRefreshResult(APIResult.Error(Defines.APICommonError.RequestError.getValue(), billingResult.getDebugMessage(), billingResult.getResponseCode()));
                            CISApplication.LogD(TAG, "queryProductsResult failed: " + FormatBillingResult(billingResult), false);
                        }

                    }
                });
    }

    /**
     * Starts one purchase. The request and its message id are stored first, so any answer,
     * including the immediate failures below, goes to this request. Success is reported later from
     * onPurchasesUpdated.
     */
    @Override
    public void Receive_PurchaseProduct(IAPProtocol.PurchaseRequest purchaseRequest) {
        CISApplication.LogD(TAG, "Receive_PurchaseItem: " + purchaseRequest.sku);

        //Save purchase request
        m_purchaseRequest = purchaseRequest;

        //Save Msg ID
        m_PurchaseMsgID = CISApiDispatcher.MsgCtx().MessageId;

        //PayRequest
        String sku = purchaseRequest.sku;

        // The sku must have been returned by an earlier Receive_RefreshProducts; otherwise
        // ProductNotFound is sent at once with sub-code -1.
        SkuDetails skuDetails = m_skuDetailsMap.get(sku);
        if (skuDetails == null) {
            Log.d(TAG, "Receive_PurchaseItem: Failed: sku not found");
            SendPurchaseFailed(IAPProtocol.CISIAPRetCode.ProductNotFound, "sku not found", -1);
            return;
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(purchaseRequest.cisOrderID).build();

        // An OK launch only means the flow started. Nothing is sent here, and the pending id stays
        // set until a result callback answers it.
        BillingResult billingResult = m_billingClient.launchBillingFlow(m_mainActivity, flowParams);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "Receive_PurchaseItem: Start Pay");
        }
        else {
            Log.d(TAG, "Receive_PurchaseItem: Start Pay failed:" + FormatBillingResult(billingResult));
            SendPurchaseFailed(IAPProtocol.CISIAPRetCode.PurchaseFailed, "start billing failed", -1);
        }
    }

    /**
     * Queries owned in-app purchases and replies with the ones that qualify for restore. A new
     * request overwrites any restore id that is still pending.
     */
    @Override
    public void Receive_RestorePurchase() {
        Log.d(TAG, "Receive RestorePurchase");
        m_RestoreMsgID = CISApiDispatcher.MsgCtx().MessageId;
        Log.d(TAG, "RestoreMsgID: " + m_RestoreMsgID);


        m_billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                // A non-OK result is only logged, and processing continues with whatever list was
                // returned.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    CISApplication.LogD(TAG, "QueryPurchase Result: " + billingResult.getResponseCode(), false);

                CISApplication.LogD(TAG, "QueryPurchase PurchaseList: " + purchaseList);
                // With a null or empty list the callback returns before replying, so no restore
                // result is sent and m_RestoreMsgID stays set.
                if (purchaseList == null || purchaseList.size() <= 0)
                    return;

                //Save Purchase Storage
                UpdatePurchaseMap(purchaseList);

                CISApplication.LogD(TAG, "QueryPurchase Result count:" + purchaseList.size(), false);
                ArrayList<IAPProtocol.TransactionInfo> transactionInfos = new ArrayList<>();
                for (Purchase purchase: purchaseList) {
                    CISApplication.LogD(TAG, "===============begin==============");
                    // Only the first product id of each purchase is used, both for logging and for
                    // the transaction info.
                    String sku = purchase.getSkus().get(0);
                    CISApplication.LogD(TAG, "QueryPurchase purchase- status:" + purchase.getPurchaseState() + " sku:" + sku + " devpayload:" + purchase.getDeveloperPayload() + " acknowledge:" + purchase.isAcknowledged());
                    CISApplication.LogD(TAG, "QueryPurchase:" + purchase+ "   signature: " + purchase.getSignature());

                    // Pending purchases and other non-PURCHASED states produce neither a message
                    // nor a transaction entry.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        //Ignore purchases that are not in the purchased state
                    }
                    else {
                        String payload = purchase.getDeveloperPayload();
                        String orderId = purchase.getOrderId();

                        CISApplication.LogD(TAG, "QueryPurchase payload:" + payload + " orderID: " + orderId);

                        // A purchase without an order id is left out of the restore list. Its
                        // original JSON and signature are sent separately as an
                        // OnQueryPurchaseAcknowledged message on this adapter's protocol.
                        if (orderId == null || orderId.contentEquals("")) {
                            CISApplication.LogD(TAG, "QueryPurchase Redeem Order:" + purchase.getOrderId(), false);
                            CISApiDispatcher.CISApiMessage message = CISApiDispatcher.CISApiMessage.create(PROTOCOL, "OnQueryPurchaseAcknowledged");
                            message.putProperty("purchase", purchase.getOriginalJson());
                            message.putProperty("signature", purchase.getSignature());
                            CISApiDispatcher.SendMessage(message);
                        }
                        else {
                            // Only purchases whose developer payload is null or empty become
                            // restore entries.
                            if (payload != null && !payload.equals("")) {
                                //Receipt saved in payload, this is unconsumable produce, developer should check whether this is bought
                                CISApplication.LogD(TAG, "Unconsumable purchase:" + purchase.getOrderId(), false);
                            } else {
                                // Builds a transaction shaped like the purchase success report,
                                // with a fresh PurchaseRequest filled from the purchase and, when
                                // cached, from its SkuDetails.
                                CISApplication.LogD(TAG, "QueryPurchase consume" + purchase.getOrderId(), false);
                                IAPProtocol.TransactionInfo transactionInfo = new IAPProtocol.TransactionInfo();
                                transactionInfo.purchaseRequest = new IAPProtocol.PurchaseRequest();
                                transactionInfo.transactionID = orderId;
                                transactionInfo.ptype = IAPProtocol.IAPProviderType.GOOGLE;

                                HashMap extra = new HashMap();
                                extra.put("purchaseData", purchase.getOriginalJson());
                                transactionInfo.extra = extra;
                                transactionInfo.token = purchase.getSignature();
                                transactionInfo.purchaseRequest.sku = sku;

                                if (purchase.getAccountIdentifiers() != null) {
                                    transactionInfo.purchaseRequest.cisOrderID = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                                    CISApplication.LogD(TAG, "restore getObfuscatedAccountId as cisOrderId: " + transactionInfo.purchaseRequest.cisOrderID);
                                }

                                // Without cached details, the name, description, price and
                                // currency stay unset. The price again converts micros, so 990000
                                // becomes 0.99.
                                SkuDetails skuDetails = m_skuDetailsMap.get(sku);
                                if (skuDetails != null) {
                                    transactionInfo.purchaseRequest.name = skuDetails.getTitle();
                                    transactionInfo.purchaseRequest.desc = skuDetails.getDescription();
                                    transactionInfo.purchaseRequest.price = (double) skuDetails.getPriceAmountMicros() / 1000000;
                                    transactionInfo.purchaseRequest.currencyCode = skuDetails.getPriceCurrencyCode();
                                }
                                transactionInfos.add(transactionInfo);
                            }
                        }
                    }
                    CISApplication.LogD(TAG, "===============end==============");
                }

                // The reply goes only to a pending restore request, and its id is then cleared; a
                // later callback with no pending id sends nothing.
                if (m_RestoreMsgID != null) {
                    CISApplication.LogD(TAG, "send restore back");
                    CISApiDispatcher.SetNextSendMsgId(m_RestoreMsgID);
                    IAPProtocol.Send_OnRestoreResult(APIResult.Success(transactionInfos));

                    m_RestoreMsgID = null;
                }
            }
        });
    }


    @Override
    public void Receive_ConfirmPurchase(IAPProtocol.TransactionInfo transactionInfo) {
        CISApplication.LogD(TAG, "Receive_ConfirmPurchase: " + transactionInfo.transactionID, false);

        // A null or empty transaction id is ignored with no reply. Any other id is looked up as an
        // order id and consumed asynchronously.
        if (transactionInfo.transactionID != null && !transactionInfo.transactionID.equals("")) {
            ConfirmPurchase(transactionInfo.transactionID);
        }
    }


    @Override
    public void onCreate(Application application) {
        IAPProtocol.RegisterProtocol(PROTOCOL, this);
    }

    /**
     * The activity stored here is the billing client's context and the host for launchBillingFlow;
     * each newly created activity replaces it.
     */
    @Override
    public void onActivityCreated(Activity activity) {
        m_mainActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Returning to the activity while a purchase is still pending answers it as PurchaseCancel
     * with sub-code 0. Because SendPurchaseFailed clears the pending id, a later
     * onPurchasesUpdated for that purchase sends nothing. Without a pending purchase this call
     * does nothing.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed: " + (m_billingClient != null));
        SendPurchaseFailed(IAPProtocol.CISIAPRetCode.PurchaseCancel, "Return to app", 0);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    //Listener
    @Override public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        int responseCode = billingResult.getResponseCode();
        CISApplication.LogD(TAG, "onPurchasesUpdated:" + responseCode + " purchaseCount:" + purchaseList);
        // Results of launched billing flows arrive here through the listener set in InitIAB.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            CISApplication.LogD(TAG, "onPurchases Success", false);
            String purchaseSignature = null;
            String purchaseOriginalJson = null;
            String orderId = null;
            if (purchaseList != null) {
                CISApplication.LogD(TAG, "purchaseItemCount: " + purchaseList.size(), false);

                //Update PurchaseMap
                UpdatePurchaseMap(purchaseList);

                // Every purchase is stored for later confirmation, but the loop keeps only the
                // last purchase's JSON, signature and order id, so with several purchases only the
                // last is reported. With a null list all three stay null.
                for (Purchase purchase : purchaseList) {
                    purchaseOriginalJson = purchase.getOriginalJson();
                    purchaseSignature = purchase.getSignature();
                    orderId = purchase.getOrderId();
                }
            }
            CISApplication.LogD(TAG, "purchaseOriginalJson: " + purchaseOriginalJson);
            CISApplication.LogD(TAG, "purchaseSignature: " + purchaseSignature);
            //Report Purchase Succeeded
            IAPProtocol.TransactionInfo transactionInfo = new IAPProtocol.TransactionInfo();
            transactionInfo.transactionID = orderId;
            transactionInfo.token = purchaseSignature;
            // The request stored by Receive_PurchaseProduct is reused rather than rebuilt from the
            // purchase.
            transactionInfo.purchaseRequest = m_purchaseRequest;
            transactionInfo.ptype = IAPProtocol.IAPProviderType.GOOGLE;

            HashMap extra = new HashMap();
            extra.put("purchaseData", purchaseOriginalJson);
            transactionInfo.extra = extra;

            SendPurchaseSucceed(transactionInfo);
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            CISApplication.LogD(TAG, "onPurchases UserCancel ", false);
            // User cancellation maps to PurchaseCancel, with the Billing response code as the
            // sub-code.
            SendPurchaseFailed(IAPProtocol.CISIAPRetCode.PurchaseCancel, billingResult.getDebugMessage(), billingResult.getResponseCode());
        }
        else {
            CISApplication.LogD(TAG, "onPurchases Failed: " + FormatBillingResult(billingResult), false);

            // The generic ERROR code is reported as RequirePermissionGP; every other failure code
            // becomes PurchaseFailed.
            if (responseCode == BillingClient.BillingResponseCode.ERROR) {
                SendPurchaseFailed(IAPProtocol.CISIAPRetCode.RequirePermissionGP, billingResult.getDebugMessage(), billingResult.getResponseCode());
            }
            else {
                SendPurchaseFailed(IAPProtocol.CISIAPRetCode.PurchaseFailed, billingResult.getDebugMessage(), billingResult.getResponseCode());
            }
        }
    }
}
