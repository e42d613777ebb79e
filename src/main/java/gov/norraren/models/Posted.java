package gov.norraren.models;

@SuppressWarnings("unused")
public class Posted {
    public String sequenceNo;
    public int noOfRecord;
    public String postedDate;
    public double totalPayment;
    public String batchNo;
    public int contributionYear;
    public int contributionMonth;
}
