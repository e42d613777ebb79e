/*
 * Drives the first step of the Form A wizard. The user picks a contribution month, then either one
 * of two fixed choices or a saved draft for that month, and the result is written into the shared
 * static formA. onCreate resets the static state. onCreateView builds both spinners, then either
 * starts a DoFormADraft load or reuses the static draft list kept from an earlier view. A month
 * change runs loadFormAList, which refills the form spinner; setFormA then copies the chosen entry
 * into formA. While the parent wizard's save item is enabled, changing either spinner first asks
 * whether to discard, save or resume.
 */
package gov.norraren.views.formA.createNew;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.data.server.DoFormADraft;
import gov.norraren.models.ContributionMonthYear;
import gov.norraren.models.FormA;
import gov.norraren.utils.ContributionMonthYearBuilder;
import gov.norraren.views.formA.FormAReqHelper;

import java.util.ArrayList;

public class FormAStep1InfoFragment extends Fragment {

    /**
     * These four fields are static, so the static addNewFormA and updateFormAList can reach them,
     * and they outlive this fragment's view; that is why onCreateView can reuse formAArrayList
     * instead of fetching again.
     */
    public static Spinner formASpinner;
    public static ArrayList<FormA> formAArrayList;

    /**
     * Filled in again by setFormA after each change of selection; onCreate replaces it with a
     * fresh FormA.
     */
    public static FormA formA;
    public static int iFormACurrentSelection;

    public Spinner spinnerContributionDate;

    /**
     * Last month position the fragment has accepted; both listeners compare the reported position
     * against their stored selection to tell a real change from a repeated callback.
     */
    public int iCMYCurrentSelection;
    public SmartHolder holder;
    public DoFormADraft loader;

    public ContributionMonthYearBuilder cmb;

    public ArrayAdapter<String> arrayAdapter;
    public Context context;

    /**
     * Starts false for each instance and only becomes true once loadFormAList has filled the form
     * spinner.
     */
    public boolean isReady = false;

    public FormAStep1InfoFragment() {
        // Required empty public constructor

    }

    /**
     * Only checks readiness: it returns false and shows the please-wait toast until the draft list
     * has been shown, and true afterwards.
     */
    public boolean isValidate() {
        if (!isReady) {
            Toast.makeText(App.context, R.string.msg_please_wait, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting at App.PASS_CONTRIBUTION_MONTH and form position 0, and clearing the draft list
        // and the step 2 members, keeps a new wizard from showing the previous session's data and
        // forces onCreateView to fetch again.
        iCMYCurrentSelection = App.PASS_CONTRIBUTION_MONTH;
        iFormACurrentSelection = 0;
        formA = new FormA();
        formAArrayList = null;
        FormAStep2MemberListFragment.members = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.requireActivity().setTitle(R.string.title_information);
        View view = inflater.inflate(R.layout.fragment_form_a_step1_info, container, false);

        // Relies on container being non-null, since the adapters below are built from its context.
        context = container.getContext();

        // The month builder and its adapter are kept across view recreations, so they are built
        // only on the first view.
        if (cmb == null) {
            // Contribution month year spinner (Payment Information UI)
            cmb = new ContributionMonthYearBuilder();
            arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                    cmb.stringList);

        }

        spinnerContributionDate = view.findViewById(R.id.spinner);
        spinnerContributionDate.setAdapter(arrayAdapter);

        // Restoring the stored position means the spinner's first selection callback reports the
        // same position, so changeDateSpinner takes its equal-position path and reloads without
        // prompting.
        spinnerContributionDate.setSelection(iCMYCurrentSelection);

        spinnerContributionDate
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        changeDateSpinner(iCMYCurrentSelection, position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        formASpinner = view.findViewById(R.id.spinnerFormA);
        formASpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                changeForm(iFormACurrentSelection, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        holder = new SmartHolder(view);

        // A null list means onCreate has just run, so the drafts must be loaded; otherwise the
        // cached list is shown again with the stored month and form positions.
        if (formAArrayList == null) {
            fetchDataFromServer();
        } else {
            holder.remove();
            loadFormAList(iCMYCurrentSelection, iFormACurrentSelection);
            showCardView(view);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Interrupts any loader still running once the fragment is detached.
        if (loader != null) loader.interrupt();
    }

    /**
     * For a new month under the wizard, unsaved changes trigger the dialog; with none, the list is
     * reloaded at form 0. Example: moving from position 3 to 5 with save enabled shows the dialog.
     * Do not save disables the save item, drops the current form's cached members and loads month
     * 5. Save draft saves, then loads month 5. Resume puts the spinner back to 3.
     */
    private void changeDateSpinner(int oldPosition, final int newPosition) {
        if (oldPosition != newPosition) {
            if (getParentFragment() instanceof FormAWizardFragment) {
                final Menu menu = ((FormAWizardFragment)
                        this.getParentFragment()).menu;
                if (menu.findItem(R.id.menu_save).isEnabled()) {
                    android.app.Dialog dialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity());
                    builder.setCancelable(false);
                    builder.setMessage(R.string.msg_unsaved_warning);
                    builder.setNegativeButton(R.string.btn_do_not_save, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            menu.findItem(R.id.menu_save).setEnabled(false);
                            noSaveFormA();
                            loadFormAList(newPosition, 0);
                        }
                    });
                    builder.setPositiveButton(R.string.btn_save_draft, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (getParentFragment() instanceof FormAWizardFragment) {
                                final Menu menu = ((FormAWizardFragment)
                                        getParentFragment()).menu;
                                new FormAReqHelper()
                                        .saveDraft(menu.findItem(R.id.menu_save));
                                loadFormAList(newPosition, 0);
                            }
                        }
                    });
                    builder.setNeutralButton(R.string.btn_resume, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            spinnerContributionDate.setSelection(oldPosition);
                            // Resetting the field here is needed because the last line of this
                            // method has already stored the new position while the dialog was
                            // open.
                            iCMYCurrentSelection = oldPosition;
                        }
                    });
                    dialog = builder.create();

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    dialog.show();
                } else {
                    loadFormAList(newPosition, 0);
                }
            }
        }
        // The same position arrives on the spinner's first callback and after Resume; the list is
        // refreshed keeping the current form selection.
        if (oldPosition == newPosition) {
            loadFormAList(newPosition, iFormACurrentSelection);
        }
        // Recorded at once, before any dialog button is pressed.
        iCMYCurrentSelection = newPosition;
    }

    /**
     * Drops the cached member list, keyed by "formMember" plus the form id, and the static
     * members, so step 2 builds its list again.
     */
    private void noSaveFormA() {
        SmartRecycler.cacheArrayMap.remove("formMember" + formA.id);
        FormAStep2MemberListFragment.members = null;
    }

    /**
     * Follows the same flow as changeDateSpinner but keeps the month. Each accepted path clears
     * the step 2 members and calls setFormA instead of rebuilding the list. Resume restores both
     * the spinner and the stored form position.
     */
    private void changeForm(int oldFormPosition, final int newFormPosition) {
        if (oldFormPosition != newFormPosition) {
            if (getParentFragment() instanceof FormAWizardFragment) {
                final Menu menu = ((FormAWizardFragment)
                        this.getParentFragment()).menu;
                if (menu.findItem(R.id.menu_save).isEnabled()) {
                    android.app.Dialog dialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity());
                    dialog =
                            builder
                                    .setMessage(R.string.msg_unsaved_warning)
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.btn_do_not_save, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            menu.findItem(R.id.menu_save).setEnabled(false);
                                            SmartRecycler.cacheArrayMap
                                                    .remove("formMember" + formA.id);
                                            FormAStep2MemberListFragment.members = null;
                                            setFormA();
                                        }
                                    })
                                    .setPositiveButton(R.string.btn_save_draft, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (getParentFragment() instanceof FormAWizardFragment) {
                                                final Menu menu = ((FormAWizardFragment)
                                                        getParentFragment()).menu;
                                                new FormAReqHelper()
                                                        .saveDraft(menu.findItem(R.id.menu_save));
                                                FormAStep2MemberListFragment.members = null;
                                                setFormA();
                                            }
                                        }
                                    })
                                    .setNeutralButton(R.string.btn_resume, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            formASpinner.setSelection(oldFormPosition);
                                            iFormACurrentSelection = oldFormPosition;
                                        }
                                    })
                                    .create();

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    dialog.show();
                } else {
                    FormAStep2MemberListFragment.members = null;
                    setFormA();
                }
            }
        }
        iFormACurrentSelection = newFormPosition;
    }

    /**
     * The anonymous loader sends its results to loadData; reLoad runs this method again, which
     * replaces loader, so onDetach always interrupts the newest one.
     */
    private void fetchDataFromServer() {
        loader = new DoFormADraft(holder) {

            @Override
            public void onDataLoaded(View v, ArrayList<?>... arrayLists) {
                loadData(v, arrayLists);
            }

            @Override
            public void reLoad() {
                fetchDataFromServer();
            }
        };
        loader.start();
    }


    /**
     * ArrayAdapter item ids equal positions, so ids 0 and 1 mean the two fixed entries and their
     * position becomes formA.id. Any later position is looked up by its reference number text.
     * Example: selecting position 2 copies id, formType and submitMethod from the first draft in
     * the list for that month.
     */
    private void setFormA() {
        formA.refNo = formASpinner.getSelectedItem().toString();

        // The first two entries are fixed choices; the rest are saved forms
        if (formASpinner.getSelectedItemId() == 0L) {
            formA.id = formASpinner.getSelectedItemId();
            formA.formType = "PREPRINTEDFORM_A";
            formA.submitMethod = null;
        } else if (formASpinner.getSelectedItemId() == 1L) {
            formA.id = formASpinner.getSelectedItemId();
            formA.formType = "EMPTYFORM_A";
            formA.submitMethod = null;
        } else {
            FormA
                    selectedFormA = formAArrayList.get(formArrayPosition(formA.refNo));
            formA.id = selectedFormA.id;
            formA.formType = selectedFormA.formType;
            formA.submitMethod = selectedFormA.submitMethod;
        }
    }

    /**
     * Linear search that returns the first list index whose refNo matches, or -1 if none does.
     */
    private int formArrayPosition(String refNo) {
        int size = formAArrayList.size();
        for (int i = 0; i < size; i++) {
            if (formAArrayList.get(i).refNo.equals(refNo))
                return i;
        }
        return -1;
    }


    private void loadData(View view, ArrayList<?>... arrayLists) {
        // The first list from the loader is taken as the draft list, an unchecked cast.
        formAArrayList = (ArrayList<FormA>) arrayLists[0];

        loadFormAList(iCMYCurrentSelection, iFormACurrentSelection);

        showCardView(view);
    }

    /**
     * Turns the month spinner's label into a month and year through cmb.mapList and stores them in
     * the static FormA.month and FormA.year. It then builds the form choices: the two fixed
     * labels, followed by the refNos of drafts for that month in list order. Example: with three
     * drafts and one of them for the chosen month, the spinner gets three entries and
     * formSelection 2 selects that draft.
     */
    private void loadFormAList(int dateSelection, int formSelection) {
        // The month spinner's first selection can fire before the drafts arrive; loadData runs it then.
        if (formAArrayList == null) return;

        ContributionMonthYear contributionMonthYear =
                cmb.mapList.get(spinnerContributionDate.getItemAtPosition(dateSelection).toString());
        FormA.month = contributionMonthYear.month;
        FormA.year = contributionMonthYear.year;

        ArrayList<String> lst = new ArrayList<String>();
        lst.add(App.getResString(R.string.spinner_form_latest_posted));
        lst.add(App.getResString(R.string.spinner_form_blank));
        for (int j = 0; j < formAArrayList.size(); j++) {
            FormA selectedFormA = formAArrayList.get(j);
            if (selectedFormA.formYear == contributionMonthYear.year &&
                    selectedFormA.formMonth == contributionMonthYear.month) {
                lst.add(formAArrayList.get(j).refNo);
            }
        }

        ArrayAdapter<String> formASpinnerAdapter =
                new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, lst);

        formASpinner.setAdapter(formASpinnerAdapter);
        // formSelection must fall within lst, because setFormA reads the selected item straight
        // away.
        formASpinner.setSelection(formSelection);

        isReady = true;
        setFormA();
    }

    private void showCardView(View view) {
        // Form Info UI
        CardView formInfoCardView = view.findViewById(R.id.formAInfoLayout);
        formInfoCardView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }


    /**
     * Inserting at index 0 makes the new draft the first entry for its month, which is spinner
     * position 2 after the fixed choices. If the spinner still shows formA's reference number,
     * position 2 is stored so the next rebuild selects the new draft.
     */
    public static void addNewFormA(FormA newFormA) {
        formAArrayList.add(0, newFormA);
        if (FormA.month == FormA.month
                && FormA.year == FormA.year) {
            if (formASpinner.getSelectedItem().toString().equals(formA.refNo)) {
                iFormACurrentSelection = 2;
            }
        }
    }

    /**
     * Removes entries with the updated reference number and puts the new version at the front. If
     * the spinner is showing that reference number, position 2 is stored so the next rebuild
     * selects the updated draft.
     */
    public static void updateFormAList(FormA newFormA) {
        String updateRef = newFormA.refNo;
        for (int i = 0; i < formAArrayList.size(); i++){
            if (updateRef.equals(formAArrayList.get(i).refNo)){
                formAArrayList.remove(i);
            }
        }
        String logM1 = formASpinner.getSelectedItem().toString();
        String logM2 = formA.refNo;
        formAArrayList.add(0, newFormA);
        if (updateRef.equals(formASpinner.getSelectedItem().toString())) {
            iFormACurrentSelection = 2;
        }
    }

}
