/*
 * Plain string holder for a logout reply's messages and time.
 */
package gov.norraren.models;

@SuppressWarnings("unused")
public class Logout {
    public String logout_message;
    public String activity;
    public String message;
    public String dateTime;
}
