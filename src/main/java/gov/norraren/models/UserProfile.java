package gov.norraren.models;

import org.json.JSONArray;

@SuppressWarnings("unused")
public class UserProfile {
    public String organizationName;
    public String lastLogin;
    public String fullName;
    public String epfNo;
    public String userType;
    public String wageMandatoryMsgEN;
    public String wageMandatoryMsgBM;
    public boolean isLastLoginShowed;
    public JSONArray minimumContribution = null;
}
