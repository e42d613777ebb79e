package gov.norraren.models;

/**
 * Plain holder for a Form A summary: the flow, three display flags, organisation, period, payment
 * references, bank details, and integer record counts and contribution totals.
 */
public class FormASummary {
    public String flow;
    public boolean showFPXReceipt;
    public boolean showFPXInfo;
    public boolean showBankInfo;
    public String paymentType;
    public String orgId;
    public String orgName;
    public String wageDate;
    public int contributionMonth;
    public int contributionYear;
    public String fpxTransactionId;
    public String sellerOrderNo;
    public String referenceNo;
    public String eft;
    public String bankAccount;
    public String bankAccountInfo;
    public int employeeRecords;
    public int totalEmployeeContribution;
    public int totalEmployerContribution;
    public int totalContribution;
}
