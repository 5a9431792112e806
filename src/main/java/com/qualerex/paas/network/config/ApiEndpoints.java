/*
 * Holds the backend base URL and the relative paths of its API operations as static strings.
 */
package com.qualerex.paas.network.config;

public class ApiEndpoints {
    /**
     * This is not final, so code anywhere can reassign the base URL at runtime. It ends with a
     * slash and the paths below have none, so plain concatenation gives a full URL.
     */
    public static String
            baseUrl = "https://backend.example/";

    /**
     * These are mutable too. Only signUp and confirmation lack the auth/ prefix that every other
     * path shares.
     */
    public static String
            signUp = "signUp",
            confirmation = "confirmation",
            increaseCredit = "auth/increaseCredit",
            increaseCreditWithCode = "auth/increaseCreditwithCode",
            getPricingRule = "auth/getPricingRule",
            lendPowerbankByWallet = "auth/lendPowerbankByWallet",
            checkPbReturnState = "auth/checkPbReturnSate",
            getUserActivity = "auth/getUserActivity",
            getUserBankTransactions = "auth/getUserBankTransactions",
            getMessageList = "auth/getMessageList",
            getMarkerListByUserLocation = "auth/getMarkerListByUserLocation",
            sendMerchantVerificationSms = "auth/sendMerchantVerificationSms",
            completeRegistration = "auth/completeRegistration",
            refundRequest = "auth/refundRequest",
            updateFcmToken = "auth/updateFcmToken",
            getCredit = "auth/getCredit",
            sync = "auth/sync",
            checkPbReturnStateAlt = "auth/checkPbReturnSate",
            notifyUserRent = "auth/notifyUserRent";
}
