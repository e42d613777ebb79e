/*
 * Lets the user switch between Malay and English with two rows. Each tap calls changeLanguage with
 * 0 or 1. That call sets the locale, records the code in App.language and clears three static
 * caches so they refill. It then raises MainActivity.SettingChange and navigates back.
 */
package gov.norraren.views.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.clazz.ModuleFragmentExt;
import gov.norraren.clazz.ModulesActivityExt;
import gov.norraren.data.server.DoCalcWage;
import gov.norraren.utils.LocaleHelper;
import gov.norraren.views.home.MainActivity;

public class SettingsLanguageFragment extends ModuleFragmentExt {

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_language, container, false);
		requireActivity().setTitle(R.string.title_language);
		LinearLayout linearLayoutLanguage_BM = view.findViewById(R.id.linearLayoutBM);
		linearLayoutLanguage_BM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeLanguage(0);
			}
		});
		LinearLayout linearLayoutLanguage_EN = view.findViewById(R.id.linearLayoutEN);
		linearLayoutLanguage_EN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeLanguage(1);
			}
		});
		return view;
	}

	// 0 selects Malay, 1 selects English
	private void changeLanguage(int language) {
		// Any value other than 0 or 1 leaves the locale and App.language unchanged, but the cache
		// clearing, flag and back step below still run.
		switch (language) {
			case 0:
				LocaleHelper.setLocale(requireActivity(), "ms");
				// Other screens test App.language.endsWith("EN"), so "MY" makes them choose their
				// non-English content.
				App.language = "MY";
				break;
			case 1:
				LocaleHelper.setLocale(requireActivity(), "en");
				App.language = "EN";
				break;
		}
		// All three maps are emptied so that entries built before the switch are not reused
		// afterwards.
		SmartRecycler.cacheArrayMap.clear();
		SmartRecycler.cacheObjectMap.clear();
		DoCalcWage.cacheWageMap.clear();
		// This flag is set for MainActivity to read, and this fragment never resets it.
		MainActivity.SettingChange = true;
		// Leaves this screen straight after the change, returning to the previous one.
		ModulesActivityExt.backKeyPressed();
	}

}
