/*
 * Shows an access-denied screen. It sets the activity title, fills the shared fragment_limited
 * layout with the access-denied text and wires the layout's back button to
 * ModulesActivityExt.backKeyPressed.
 */
package gov.norraren.views.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import gov.norraren.R;
import gov.norraren.clazz.ModuleFragmentExt;
import gov.norraren.clazz.ModulesActivityExt;

public class LimitedFragment extends ModuleFragmentExt {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireActivity().setTitle(R.string.title_access_denied);
        View view = inflater.inflate(R.layout.fragment_limited, container, false);
        TextView textViewLimitedDesc = view.findViewById(R.id.textViewLimitedDesc);
        textViewLimitedDesc.setText(R.string.label_access_denied_desc);
        view.findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModulesActivityExt.backKeyPressed();
            }
        });
        return view;
    }
}
