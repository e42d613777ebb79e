/*
 * Builds the settings screen, showing the app version and wiring four taps. The language and
 * guidelines rows swap fragments through ModulesActivityExt.replaceFragment. The terms link logs a
 * tracker event and opens the tncLink string in an external viewer. The licenses link logs an
 * event and opens a fragment keyed by title_setting_licenses, passing a bundle with a url and a
 * secure flag.
 */
package gov.norraren.views.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import gov.norraren.R;
import gov.norraren.app.App;
import gov.norraren.clazz.ModuleFragmentExt;
import gov.norraren.clazz.ModulesActivityExt;
import gov.norraren.gcm.MyTracker;

public class SettingsFragment extends ModuleFragmentExt {

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		requireActivity().setTitle(R.string.title_setting);

		TextView textViewVersion = view.findViewById(R.id.textViewVersion);
		// If the package lookup throws, the exception is printed and the version text stays as the
		// layout set it, because setText comes after the lookup in the same try.
		try {
			App.context.getPackageManager().getPackageInfo(App.context.getPackageName(), 0);
			textViewVersion.setText(App.getVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The title is set here before the swap, and the key passed is the title_language string
		// id.
		view.findViewById(R.id.linearLayoutLanguage).setOnClickListener(view1 -> {
			requireActivity().setTitle(R.string.title_setting_language);
			ModulesActivityExt.replaceFragment(R.string.title_language);
		});
		// Passes the row's view id as the key, whereas the other rows pass string resource ids.
		view.findViewById(R.id.linearLayoutGuidelines).setOnClickListener(v -> ModulesActivityExt.replaceFragment(v.getId()));
		TextView termConditionsTV = view.findViewById(R.id.linkTermConditions);
		termConditionsTV.setOnClickListener(v -> {
			// The tracker event is sent before the external viewer is launched.
			MyTracker.sendTacker("TNC");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.tncLink)));
			requireActivity().startActivity(intent);
		});
		TextView linkLicenses = view.findViewById(R.id.linkLicenses);
		linkLicenses.setOnClickListener(v -> {
			requireActivity().setTitle(R.string.title_setting_licenses);
			// The url and secure flag travel with the key to the next fragment; secure is false
			// for this page.
			Bundle bundle = new Bundle();
			bundle.putString("url", "https://secure.provider.example/m/jsp/android_licenses.html");
			bundle.putBoolean("secure", false);
			ModulesActivityExt.replaceFragment(R.string.title_setting_licenses, bundle);
			MyTracker.sendTacker("OPEN_SOURCE");
		});
		return view;
	}

}
