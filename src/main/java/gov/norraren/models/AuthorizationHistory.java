/*
 * Plain string holder for one authorization log entry; no field has a default, so all start null.
 */
package gov.norraren.models;

@SuppressWarnings("unused")
public class AuthorizationHistory {
    public String logFileName;
    public String logUserID;
    public String logRole;
    public String logDate;
    public String logApprovalStatus;
    public String logTransPayment;
    public String logTransFormA;
}
