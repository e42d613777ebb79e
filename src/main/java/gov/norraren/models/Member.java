/*
 * Holds one employee's identity, wage, employer and employee contribution amounts, validation
 * flags and list display fields, and can produce a copy whose later changes do not reach the
 * original.
 */
package gov.norraren.models;

@SuppressWarnings("UnusedReturnValue")
public class Member {
    public String epfNo;
    public String memberName;
    public String IdType;
    public String IdNo;
    public String IdTypeCode;
    public double wage;
    public long compContribution;
    public long selfContribution;
    public int viewType;
    public boolean inValid;
    public boolean isLessThanMinWages;
    public boolean is55, isMalaysian;
    public int listPosition;

    /**
     * Copies every field except viewType and listPosition, which stay zero in the copy; all copied
     * fields are primitives or immutable strings, so the two objects share no changeable state.
     */
    public Member cloneMember() {
        Member member = new Member();

        member.epfNo = this.epfNo;
        member.memberName = this.memberName;
        member.IdType = this.IdType;
        member.IdNo = this.IdNo;
        member.wage = this.wage;
        member.IdTypeCode = this.IdTypeCode;
        member.selfContribution = this.selfContribution;
        member.compContribution = this.compContribution;
        member.inValid = this.inValid;
        member.is55 = this.is55;
        member.isMalaysian = this.isMalaysian;
        member.isLessThanMinWages = this.isLessThanMinWages;

        return member;
    }

}
