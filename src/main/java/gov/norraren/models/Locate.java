/*
 * Holds one office location with its contact details and coordinates, built either from explicit
 * values or from a database cursor through ModelHelper.
 */
package gov.norraren.models;

import android.database.Cursor;

import gov.norraren.data.databaseHelpers.ModelHelper;

@SuppressWarnings("unused")
public class Locate extends ModelHelper<Locate> {
    public int _id;
    public String type;
    public String address;
    public String state;
    public String phone;
    public String fax;
    public double latitude;
    public double longitude;


    public Locate(int id, String type, String address, String state, String phone, String fax,
                  double latitude, double longitude) {
        this._id = id;
        this.type = type;
        this.address = address;
        this.state = state;
        this.phone = phone;
        this.fax = fax;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Hands the cursor to ModelHelper; no field is assigned in this constructor itself.
     */
    public Locate(Cursor cursor) {
        super(cursor);
    }
}
