/*
 * Holds a payment acknowledgment reply; the five trx fields start as empty strings rather than
 * null, unlike the first four fields.
 */
package gov.norraren.models;

@SuppressWarnings("unused")
public class Acknowledgment {
    public String statusCode;
    public String sellerOrderNo;
    public String receiptStatus;
    public String longMessage;
    public String trxStatus = "";
    public String trxAmount = "";
    public String trxBank = "";
    public String trxID = "";
    public String trxDate = "";
}
