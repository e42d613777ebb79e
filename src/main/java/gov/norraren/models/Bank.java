/*
 * Plain holder for one bank entry; bankStatus defaults to false.
 */
package gov.norraren.models;

@SuppressWarnings("unused")
public class Bank {
    public String bankCode;
    public String bankName;
    public String bankType;
    public boolean bankStatus;
}
