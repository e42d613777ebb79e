/*
 * Shows a two-row list of guideline documents and downloads the one the user taps. A tap stores
 * the row in the static selectedItem, then checks write-storage permission. Only when access is
 * already granted does doAction run at once; otherwise a permission request is raised. doAction
 * takes no arguments and reads selectedItem, so it can run later from any caller. It picks one of
 * four download addresses from the row's title and from whether App.language ends in "EN".
 */
package gov.norraren.views.setting;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import gov.norraren.R;
import gov.norraren.adapters.listView.AdapterGuidelineData;
import gov.norraren.app.App;
import gov.norraren.clazz.ModuleFragmentExt;
import gov.norraren.clazz.Permit;
import gov.norraren.models.TitleDesc;
import gov.norraren.utils.DownloadTask;

public class GuidelinesModuleFragment extends ModuleFragmentExt {

	/**
	 * Last tapped row, shared statically so the argument-free doAction knows which document to
	 * fetch; it must be set before doAction is called.
	 */
	public static TitleDesc selectedItem;

	/**
	 * Each title resource id is also a case label in doAction, so a new row needs a matching case
	 * there or tapping it downloads nothing.
	 */
	public static final TitleDesc[] guidelinesData = {
			new TitleDesc(R.string.spinner_form_latest_posted, R.string.default_guideline_latest),
			new TitleDesc(R.string.spinner_form_blank, R.string.default_guideline_blank)
	};

	/**
	 * Adds no items of its own and only defers to the base class menu.
	 */
	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	/**
	 * Returns true only when write access is already granted. Otherwise it requests it with
	 * WRITE_EXTERNAL_STORAGE_CODE_GUIDE and returns false, so that tap does not download.
	 */
	private boolean checkPermission() {
		if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Permit.WRITE_EXTERNAL_STORAGE_CODE_GUIDE);
			return false;
		}
		return true;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the fragment_contract layout, whose listViewContactUs list holds the guideline
		// rows.
		View view = inflater.inflate(R.layout.fragment_contract, container, false);
		requireActivity().setTitle(R.string.title_setting_guidelines);
		Context context = view.getContext();
		ListView listView = view.findViewById(R.id.listViewContactUs);
		AdapterGuidelineData adapter = new AdapterGuidelineData(context, R.layout.layout_list_details_item, guidelinesData);
		listView.setAdapter(adapter);
		// The item is stored before the permission check so that a doAction call made after access
		// is granted still sees the tapped row.
		adapter.setOnItemClickListener((view1, item) -> {
			selectedItem = item;
			if (checkPermission()) doAction();
		});
		return view;
	}

	public static void doAction() {
		// Switches on the title string id. Example: App.language "EN" with the latest-posted row
		// picks the first address, while "MY" with the blank row picks the fourth.
		switch (selectedItem.title) {
			case R.string.spinner_form_latest_posted:
				if (App.language.endsWith("EN")) {
					// Built with the application context rather than the fragment's, and no
					// reference to the task is kept.
					new DownloadTask(App.context, "https://drive.google.com/uc?export=download&id=0BznjxBZXHxKWOTZ2WHJxeF93d0U");
				} else {
					new DownloadTask(App.context, "https://drive.google.com/uc?export=download&id=0BznjxBZXHxKWMllRWXBxc2h2SjA");
				}
				break;
			case R.string.spinner_form_blank:
				if (App.language.endsWith("EN")) {
					new DownloadTask(App.context, "https://drive.google.com/uc?export=download&id=0BznjxBZXHxKWWkVfUVhmMkxzYk0");
				} else {
					new DownloadTask(App.context, "https://drive.google.com/uc?export=download&id=0BznjxBZXHxKWcEJsckJSUm5ELTA");
				}
				break;
		}
	}

}
