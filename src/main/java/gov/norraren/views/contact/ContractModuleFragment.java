/*
 * Shows a contact screen: five fixed entries feed a list adapter, and a click on any entry is
 * routed by its title resource to a link, an app link or a call dialog. The call path runs from
 * the dialog's positive button through the Permit check to callSupport. When permission has to be
 * requested first, the system's answer arrives in onRequestPermissionsResult, which places the
 * call from there. The two social entries try the native app link first and fall back to a web
 * page.
 */
package gov.norraren.views.contact;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import gov.norraren.R;
import gov.norraren.adapters.listView.AdapterContractUsData;
import gov.norraren.clazz.ModuleFragmentExt;
import gov.norraren.clazz.Permit;
import gov.norraren.models.ContactUs;

public class ContractModuleFragment extends ModuleFragmentExt {

    /**
     * Each btn_ resource passed here has a matching case in doAction's switch on item.title, so a
     * new entry needs a new case there before a click on it does anything. The two entries with -1
     * in the fourth slot get their links built inside doAction instead.
     */
    public static final ContactUs[] contactUsData = new ContactUs[] {

            new ContactUs(R.string.icon_phone, R.color.color_phone, R.string.btn_call_center, R.string.default_call_center_number, true),
            new ContactUs(R.string.icon_forum, R.color.color_enquiry, R.string.btn_enquiry,R.string.enquiryLink, true),
            new ContactUs(R.string.icon_home, R.color.color_m1, R.string.btn_website, R.string.epfWebLink, true),
            new ContactUs(R.string.icon_facebook, R.color.color_facebook, R.string.btn_facebook, -1, true),
            new ContactUs(R.string.icon_twitter, R.color.color_twitter, R.string.btn_twitter, -1, true),
    };

    // No Option Menu Item
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View view = inflater.inflate(R.layout.fragment_contract, container, false);
        requireActivity().setTitle(R.string.title_contact_us);
        Context ctx = view.getContext();
        ListView listView = view.findViewById(R.id.listViewContactUs);

        AdapterContractUsData adapter = new AdapterContractUsData(ctx, R.layout.layout_list_image_item, contactUsData);
        listView.setAdapter(adapter);

        // The click listener is set on the adapter rather than the ListView, and it hands doAction
        // both the clicked row view and its ContactUs entry.
        adapter.setOnItemClickListener(((View view1, ContactUs item) -> doAction(view1, item)));

        return view;
    }

    private void doAction(View view, ContactUs item) {

        // Stays null for the call-center case and when a social app link was started directly, so
        // the final check starts only the intents built in the browser and fallback branches.
        Intent intent = null;

        switch (item.title) {
            case R.string.btn_enquiry:
                intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.enquiryLink)));
                break;
            case R.string.btn_website:
                intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.epfWebLink)));
                break;
            case R.string.btn_facebook:
                try {
                    // getPackageInfo throws when the Facebook app is not installed, which skips
                    // the app link and sets the web fallback instead. A failure in the app-link
                    // startActivity also lands in the same catch.
                    view.getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000")));
                } catch (Exception e) {
                    intent =  new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000"));
                }
                break;
            case R.string.btn_twitter:
                try {
                    // No installed-app check here: startActivity throws ActivityNotFoundException
                    // when nothing handles the twitter scheme, and the catch then falls back to
                    // the web profile.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleagency")));
                } catch (Exception e) {
                    intent =  new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleagency"));
                }
                break;
            case R.string.btn_call_center:
                // Returns early because no intent is started at this point. The call happens only
                // after the dialog's call button is pressed.
                Dialog dialog = createCallDialog(view.getContext(), getString(R.string.label_cmc_operation_hour), getString(R.string.label_cmc_operation_info));
                dialog.show();
                return;
        }

        if (intent != null)
            startActivity(intent);

    }

    /**
     * ACTION_CALL dials without user confirmation and needs the CALL_PHONE permission. Without it,
     * startActivity throws SecurityException, which is swallowed so the tap does nothing.
     */
    private void callSupport() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0312345678"));
            startActivity(callIntent);
        }catch (SecurityException ignored){
        }
    }

    public final Dialog createCallDialog(Context context, String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null parent is passed because setCustomTitle places this view in the dialog itself.
        View customTitle = getLayoutInflater().inflate(R.layout.dialog_title, null);
        TextView text = customTitle.findViewById(R.id.dialogTitle);
        text.setText(title);
        builder
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.btn_call_now),
                        (dialog, which) -> {
                            Permit permit = new Permit();
                            // When canCall returns false, no call is placed here. The grant path
                            // in onRequestPermissionsResult calls callSupport for CALL_PHONE_CODE.
                            if (permit.canCall(requireActivity(), ContractModuleFragment.this))
                                callSupport();
                        })
                .setNegativeButton(R.string.btn_cancel,null)
                .setCustomTitle(customTitle);

        return builder.create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The super call comes first, and both the dialog path and this grant path end in the same
        // callSupport.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and only CALL_PHONE_CODE leads to a call.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == Permit.CALL_PHONE_CODE)
                callSupport();
        }
    }
}
