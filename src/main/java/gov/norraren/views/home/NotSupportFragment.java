/*
 * Shows an unsupported-feature screen with its own title and description, reusing the
 * fragment_limited layout whose back button calls ModulesActivityExt.backKeyPressed.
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

public class NotSupportFragment extends ModuleFragmentExt {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requireActivity().setTitle(R.string.title_unsupported);
        // Inflates the same layout as LimitedFragment, so both screens rely on its
        // textViewLimitedDesc and buttonBack views.
        View view = inflater.inflate(R.layout.fragment_limited, container, false);
        TextView textViewLimitedDesc = view.findViewById(R.id.textViewLimitedDesc);
        textViewLimitedDesc.setText(R.string.label_unsupported_desc);
        view.findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModulesActivityExt.backKeyPressed();
            }
        });
        return view;
    }
}
