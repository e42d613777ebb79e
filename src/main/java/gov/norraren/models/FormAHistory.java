/*
 * Plain holder for one Form A history row: period, status strings, file name and a flag marking
 * payment-only rows.
 */
package gov.norraren.models;

@SuppressWarnings("unused")
public class FormAHistory {
    public int id;
    public String hDate;
    public int hYear;
    public int hMonth;
    public String hApprovalStatus;
    public String hSubmitMethod;
    public String hFormAStatus;
    public String hPaymentStatus;
    public String hPaymentMethod;
    public String hFileName;
    public boolean isPaymentOnly;
}
