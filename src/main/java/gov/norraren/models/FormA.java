/*
 * Holds one Form A record's reference, version, type, submission method and id, and can make
 * copies of itself.
 */
package gov.norraren.models;

@SuppressWarnings("unused")
public class FormA {
    public String refNo;
    public int version;
    public String formType;
    public String submitMethod;
    public long id;
    public int formYear, formMonth;
    /**
     * Static, so one year and one month are shared by every FormA instead of being held per form.
     */
    public static int year;
    public static int month;

    /**
     * Copies refNo, version, formType, submitMethod and id into a new FormA; formYear and
     * formMonth are not copied and stay zero in the copy.
     */
    public FormA cloneFromA() {
        FormA formA = new FormA();
        formA.refNo = this.refNo;
        formA.version = this.version;
        formA.formType = this.formType;
        formA.submitMethod = this.submitMethod;
        formA.id = this.id;
        formA.year = FormA.year;
        formA.month = FormA.month;
        return formA;
    }
}
