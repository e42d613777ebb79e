/*
 * Pairs a contribution month and year; both start at zero.
 */
package gov.norraren.models;

public class ContributionMonthYear {
    public int month;
    public int year;
}
