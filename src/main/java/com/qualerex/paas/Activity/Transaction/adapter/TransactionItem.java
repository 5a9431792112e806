/*
 * Holds one transaction row as three strings set from the server response; amount stays text and
 * is parsed to a number only when the adapter binds it.
 */
package com.qualerex.paas.Activity.Transaction.adapter;

public class TransactionItem {

    private String date;

    private String amount;

    private String paymentCode;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

}
