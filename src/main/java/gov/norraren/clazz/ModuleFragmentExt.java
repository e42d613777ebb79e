package gov.norraren.clazz;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of every module screen. modulesActivity is the hosting activity while attached; a fragment
 * registers itself through setSelectFragment only when it wants a say in back navigation.
 */
public class ModuleFragmentExt extends Fragment {
    public BackButtonPressedHandlerInterface modulesActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BackButtonPressedHandlerInterface) {
            modulesActivity = (BackButtonPressedHandlerInterface) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Module screens add their own items to the activity's menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        modulesActivity = null;
    }

    /**
     * Asked before back navigation; true lets it go on.
     */
    public boolean allowBackPressed() {
        return true;
    }
}
