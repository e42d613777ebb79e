/*
 * Builds, once at construction, the list of contribution months shown as "Month Year" labels,
 * running from App.PASS_CONTRIBUTION_MONTH months before App.SERVER_MONTH up to the month before
 * App.SERVER_MONTH + App.FUTURE_CONTRIBUTION_MONTH. stringList keeps the labels in order and
 * mapList maps each label back to its month and year.
 */
package gov.norraren.utils;

import gov.norraren.app.App;
import gov.norraren.models.ContributionMonthYear;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ContributionMonthYearBuilder {

    public ArrayList<String> stringList = new ArrayList<>();

    public HashMap<String, ContributionMonthYear> mapList = new HashMap<>();

    public ContributionMonthYearBuilder() {
        String label;
        ContributionMonthYear monthYear;
        Calendar min = Calendar.getInstance();
        min.set(App.SERVER_YEAR, App.SERVER_MONTH - App.PASS_CONTRIBUTION_MONTH, 5);

        Calendar max = Calendar.getInstance();
        max.set(App.SERVER_YEAR, App.SERVER_MONTH + App.FUTURE_CONTRIBUTION_MONTH, 4);

        // min sits on day 5 and max on day 4, so the month of max is never included. For example,
        // SERVER_MONTH 5, PASS 2 and FUTURE 1 yield months 3, 4 and 5. The lenient Calendar rolls
        // out-of-range months into the neighbouring year.
        while (min.before(max)) {
            monthYear = new ContributionMonthYear();
            monthYear.month = min.get(Calendar.MONTH);
            monthYear.year = min.get(Calendar.YEAR);
            label = Utils.getLongMonthName(min.get(Calendar.MONTH)) + " " + min.get(Calendar.YEAR);
            stringList.add(label);
            mapList.put(label, monthYear);
            min.add(Calendar.MONTH, 1);
        }
    }
}
