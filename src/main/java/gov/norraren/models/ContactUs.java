/*
 * Holds one contact entry as integer identifiers plus a link flag, all set once by the single
 * constructor.
 */
package gov.norraren.models;

public class ContactUs {
    public int imageId, colorId;
    public int title;
    public int subInfo;
    public boolean link;

    public ContactUs(int imageId, int colorId, int title, int subInfo, boolean link) {
        this.imageId = imageId;
        this.title = title;
        this.subInfo = subInfo;
        this.link = link;
        this.colorId = colorId;
    }
}
