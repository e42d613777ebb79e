/*
 * Shows the terms-and-conditions step: it inflates the layout, sets the activity title, and makes
 * the links in the terms text respond to taps.
 */
package gov.norraren.views.formA.createNew;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import gov.norraren.R;

public class FormAStep4TnCFragment extends Fragment {
    
    public FormAStep4TnCFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_form_a_step4_tnc, container, false);
        requireActivity().setTitle(R.string.title_terms_n_conditions);
        TextView textViewTnC =  view.findViewById(R.id.textViewTnC);
        // Without LinkMovementMethod, link spans in the text would display but not react when
        // tapped.
        textViewTnC.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }
}
