/*
 * Builds the summary step from the static member list of step two. It counts the rows and totals
 * the company contributions (compContribution) and the member contributions (selfContribution). It
 * then shows these together with the user profile's EPF number and organization name, the
 * contribution month, and a wage month that is one month earlier, worked out with a Calendar.
 */
package gov.norraren.views.formA.createNew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import gov.norraren.R;
import gov.norraren.models.FormA;
import gov.norraren.models.Member;
import gov.norraren.stores.Data;
import gov.norraren.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FormAStep3SummaryFragment extends Fragment {
    /**
     * The sum of both contribution totals, recomputed on each onCreateView.
     */
    public double totalPay;

    public FormAStep3SummaryFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        requireActivity().setTitle(R.string.title_summary);
        View view = inflater.inflate(R.layout.fragment_form_a_step3_summary, container, false);

        // Read straight from step two's static field, which must already be set when this view is
        // built.
        ArrayList<Member> members = FormAStep2MemberListFragment.members;

        ((TextView)view.findViewById(R.id.textViewNoEmp)).setText(String.valueOf(members.size()));

        double payEmp = 0, payMem = 0;
        for (Member member : members) {
            payEmp += member.compContribution;
            payMem += member.selfContribution;
        }
        totalPay = payEmp + payMem;

        ((TextView)view.findViewById(R.id.textViewPayEmp)).setText(Utils.currencyFormat(payEmp));
        ((TextView)view.findViewById(R.id.textViewPayMem)).setText(Utils.currencyFormat(payMem));
        ((TextView)view.findViewById(R.id.textViewPayTotal)).setText(Utils.currencyFormat(totalPay));

        ((TextView)view.findViewById(R.id.textViewSummaryEPF)).setText(Data.userProfile.epfNo);
        ((TextView)view.findViewById(R.id.textViewSummaryOrgName)).setText(Data.userProfile.organizationName);
        ((TextView)view.findViewById(R.id.textViewSummaryContribution)).setText(String.format(Locale.getDefault(),"%s%s %d", getText(R.string.label_contribution_for), Utils.getLongMonthName(FormA.month), FormA.year));

        TextView textViewWageMonthFor = view.findViewById(R.id.textViewSummaryWage);

        Calendar c = Calendar.getInstance();
        // FormA.month is passed as the Calendar month field, which counts from zero. Moving back
        // one month rolls the year when needed, so month 0 of year Y becomes month 11 of year Y−1.
        c.set(FormA.year, FormA.month,1);
        c.add(Calendar.MONTH,-1);

        textViewWageMonthFor.setText(String.format(Locale.getDefault(), "%s%s %d", getText(R.string.label_wage_month_for), Utils.getLongMonthName(c.get(Calendar.MONTH)), c.get(Calendar.YEAR)));

        return view;
    }
}
