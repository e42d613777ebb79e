/*
 * Drives steps 1 and 2 of the Form A wizard through the app's own screens. Each test opens the
 * create-new tile from home, logs in when the login screen comes first, then picks month and form,
 * edits the member list and saves or leaves. Member search is a separate activity built from the
 * intent the list started for result, and its result is handed back by hand. The fields modules
 * and wizard always refer to the current module activity and wizard fragment; openWizard replaces
 * them after closing the earlier activity.
 */
package gov.norraren;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import gov.norraren.clazz.ModulesActivityExt;
import gov.norraren.data.server.DoCalcWage;
import gov.norraren.models.Member;
import gov.norraren.views.formA.createNew.FormAStep2MemberListFragment;
import gov.norraren.views.formA.createNew.FormAWizardFragment;
import gov.norraren.views.login.LoginActivity;
import gov.norraren.views.search.SearchMemberActivity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wizard steps 1 and 2 of a new Form A as acme01, against the replacement server. */
@Config(qualifiers = "w400dp-h1600dp")
public class FormAMembersTest extends AppTestBase {
    /**
     * The rows the latest posted form loads, in list order; later assertions compare sublists of
     * it after rows are removed.
     */
    private static final List<String> POSTED = List.of("LIM AH KOW", "SITI NURHALIZA BINTI AHMAD", "RAMASAMY A/L MUTHU", "JOHN DOE");
    /**
     * Null until openWizard and again after closeWizard, which checks it to know whether there is
     * an activity to tear down.
     */
    private Activity modules;
    private FormAWizardFragment wizard;

    @Test
    public void step1ChoosesMonthAndFormAndStep2LoadsItsMembers() {
        openWizard();
        assertEquals(List.of("December 2023", "January 2024", "February 2024", "March 2024"), items(R.id.spinner));
        assertEquals("March 2024", selected(R.id.spinner));
        // Only the first two entries are fixed; saved drafts for the chosen month follow them.
        assertEquals(List.of("Latest posted form", "Blank form"), items(R.id.spinnerFormA).subList(0, 2));
        next();
        assertEquals(POSTED, rows());
        // The activity title carries the row count and is checked after every change to the list.
        assertEquals("4 employees", modules.getTitle().toString());

        // Back to step 1 and the blank form: step 2 then starts empty and shows the retry hint.
        click(modules, R.id.buttonPrevious);
        choose(R.id.spinnerFormA, 1);
        next();
        assertEquals(List.of(), rows());
        assertEquals("Tap + to add an employee.", text(modules, R.id.retryMessage));
    }

    @Test
    public void memberSearchAddsAMemberWithCalculatedContributions() {
        openBlankForm();
        SearchMemberActivity search = lookUp(modules.findViewById(R.id.fabMemberAdd), R.id.radioButtonSearchMemberNRIC, "900101145678");
        assertEquals("LIM AH KOW", text(search, R.id.TextViewResultName));
        assertEquals("12345678", text(search, R.id.textViewMemberResultEpfNo));
        type(search, R.id.editTextWage, "2000");
        // The contributions are filled in only when the calculation answer arrives, so the looper
        // runs until the field has text.
        waitFor(() -> text(search, R.id.editTextEmployeeContribution).length() > 0);
        // 11 % employee and 13 % employer share, by the server's rule.
        assertEquals("220", text(search, R.id.editTextEmployeeContribution));
        assertEquals("260", text(search, R.id.editTextEmployerContribution));
        assertEquals("Add", text(search, R.id.buttonMemberResultSave));
        click(search, R.id.buttonMemberResultSave);
        returnResult(search);
        assertEquals(List.of("LIM AH KOW"), rows());
        // The wage is shown grouped with two decimals, while the contributions are shown as whole
        // amounts.
        assertEquals("2,000.00 260 220", row(0, R.id.textViewMLWage) + " " + row(0, R.id.textViewMLCompAmt) + " " + row(0, R.id.textViewMLSelfAmt));
        assertEquals("1 employee", modules.getTitle().toString());
        // Adding a member marks the form changed, which enables saving.
        assertTrue(wizard.menu.findItem(R.id.menu_save).isEnabled());

        // The same member again, now by EPF no., is refused before any lookup.
        SearchMemberActivity again = openSearch(modules.findViewById(R.id.fabMemberAdd));
        type(again, R.id.editTextSearchMemberIC, "12345678");
        click(again, R.id.buttonSearchMember);
        waitFor(() -> !error(again, R.id.inputSearchMemberIC).isEmpty());
        assertEquals("This employee is already in the list.", error(again, R.id.inputSearchMemberIC));
    }

    @Test
    public void searchChecksTheIdInputAndShowsTheServersAnswer() {
        openBlankForm();
        SearchMemberActivity search = openSearch(modules.findViewById(R.id.fabMemberAdd));
        // Input checks run before any request, so these errors are read right after the click
        // without waiting.
        click(search, R.id.buttonSearchMember);
        assertEquals("Please enter the member number.", error(search, R.id.inputSearchMemberIC));
        click(search, R.id.radioButtonSearchMemberOldIC);
        click(search, R.id.buttonSearchMember);
        assertEquals("Please enter the old IC number.", error(search, R.id.inputSearchMemberIC));
        click(search, R.id.radioButtonSearchMemberNRIC);
        type(search, R.id.editTextSearchMemberIC, "9001011456");
        click(search, R.id.buttonSearchMember);
        assertEquals("Please enter a 12-digit NRIC number.", error(search, R.id.inputSearchMemberIC));
        // Only the EPF no. is offered for a non-Malaysian; its field takes at most 8 digits.
        click(search, R.id.radioButtonNonMalaysian);
        assertFalse(search.findViewById(R.id.radioButtonSearchMemberNRIC).isShown());
        assertFalse(search.findViewById(R.id.radioButtonSearchMemberOldIC).isShown());
        type(search, R.id.editTextSearchMemberIC, "987654321");
        assertEquals("98765432", text(search, R.id.editTextSearchMemberIC));
        click(search, R.id.buttonSearchMember);
        // This error comes from the server's answer, so unlike the checks above it needs the
        // looper to run.
        waitFor(() -> !error(search, R.id.inputSearchMemberIC).isEmpty());
        assertEquals("No member was found with this number.", error(search, R.id.inputSearchMemberIC));
        // A pasted number with spaces is looked up as well.
        type(search, R.id.editTextSearchMemberIC, "1234 567");
        click(search, R.id.buttonSearchMember);
        waitFor(() -> !error(search, R.id.inputSearchMemberIC).isEmpty());
        assertEquals("No member was found with this number.", error(search, R.id.inputSearchMemberIC));

        // An answer that comes while the app is in the background shows once it is back.
        SearchMemberActivity found = openSearch(modules.findViewById(R.id.fabMemberAdd));
        type(found, R.id.editTextSearchMemberIC, "23456789");
        // Clicked without idling so the lookup is still pending when the activity is paused, saved
        // and stopped below.
        found.findViewById(R.id.buttonSearchMember).performClick();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(found);
        system.callActivityOnSaveInstanceState(found, new Bundle());
        system.callActivityOnStop(found);
        // The test takes the intent extra as the sign that the answer arrived while stopped; the
        // wage field appears only after the restart below.
        waitFor(() -> found.getIntent().hasExtra(SearchMemberActivity.ACTION_NEW));
        system.callActivityOnRestart(found);
        system.callActivityOnStart(found);
        system.callActivityOnResume(found);
        waitFor(() -> found.findViewById(R.id.editTextWage) != null);
        // On the wage screen, a member needs some contribution; a lone point is no wage.
        click(found, R.id.buttonMemberResultSave);
        assertEquals("Enter at least one contribution amount.", error(found, R.id.inputEmployerContribution));
        type(found, R.id.editTextWage, ".");
        click(found, R.id.buttonMemberResultSave);
        assertEquals("Enter at least one contribution amount.", error(found, R.id.inputEmployerContribution));
        assertFalse(found.isFinishing());
        // The wage takes 9 digits: a tenth is refused, and a deletion is still taken.
        EditText wage = found.findViewById(R.id.editTextWage);
        wage.setText("123456789");
        waitFor(() -> !text(found, R.id.editTextEmployeeContribution).isEmpty());
        String share = text(found, R.id.editTextEmployeeContribution);
        wage.getText().append("0");
        assertEquals("123456789", wage.getText().toString());
        // Removes the last digit, "123456789" becoming "12345678"; the changed wage starts a new
        // calculation, so the employee share moves off its earlier value.
        wage.getText().delete(8, 9);
        assertEquals("12345678", wage.getText().toString());
        waitFor(() -> !text(found, R.id.editTextEmployeeContribution).equals(share));
        // Leaving the wage screen before the calculation's answer comes is no fault.
        wage.setText("3000");
        found.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The calculation answer still lands in DoCalcWage.cacheWageMap after the screen is gone,
        // and its key holds the wage as "3000.00".
        waitFor(() -> DoCalcWage.cacheWageMap.keySet().stream().anyMatch(key -> key.contains("\"3000.00\"")));
    }

    @Test
    public void membersAreEditedAndRemovedWithUndo() {
        openWizard();
        next();
        RecyclerView list = modules.findViewById(R.id.recycler_view);
        // The second row opens search in edit mode, so the save button reads "Update" and the wage
        // is prefilled with two decimals.
        SearchMemberActivity edit = openSearch(list.getChildAt(1));
        assertEquals("Update", text(edit, R.id.buttonMemberResultSave));
        assertEquals("2800.00", text(edit, R.id.editTextWage));
        type(edit, R.id.editTextWage, "3000");
        // At 11 % a wage of 3000 gives 330 for the employee; the employer share checked below is
        // 13 % of it, 390.
        waitFor(() -> text(edit, R.id.editTextEmployeeContribution).equals("330"));
        click(edit, R.id.buttonMemberResultSave);
        returnResult(edit);
        assertEquals(POSTED, rows());
        assertEquals("3,000.00 390", row(1, R.id.textViewMLWage) + " " + row(1, R.id.textViewMLCompAmt));

        // A swipe removes the row; the snackbar's undo puts it back in place.
        ItemTouchHelper.Callback swipe = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(POSTED.subList(1, 4), rows());
        View bar = wizard.memberListFragment.undoSnackBar.getView();
        assertEquals("Removed: LIM AH KOW", ((TextView) bar.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        bar.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(POSTED, rows());

        // Delete on the edit screen removes the row too.
        SearchMemberActivity delete = openSearch(list.getChildAt(3));
        // The delete menu item is passed straight to the handler, as a toolbar tap would pass it.
        delete.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        returnResult(delete);
        // The last row is gone, and the title follows the count.
        assertEquals(POSTED.subList(0, 3), rows());
        assertEquals("3 employees", modules.getTitle().toString());
    }

    @Test
    public void toolbarSearchMarksMatchingRows() {
        openWizard();
        next();
        SearchView search = (SearchView) wizard.menu.findItem(R.string.menu_search_faq).getActionView();
        // The filter ignores case, so lower-case "siti" finds the upper-case name.
        search.setQuery("siti", false);
        assertEquals(List.of("SITI NURHALIZA BINTI AHMAD"), rows());
        // This query appears in no shown name yet leaves one row, so matching looks past the name.
        search.setQuery("a1234567", false);
        assertEquals(List.of("RAMASAMY A/L MUTHU"), rows());
        // An empty query brings back every row.
        search.setQuery("", false);
        assertEquals(POSTED, rows());
    }

    @Test
    public void nextChecksTheMembers() {
        openBlankForm();
        next();
        // With no members, next shows a toast.
        assertEquals("Please add at least one employee.", ShadowToast.getTextOfLatestToast());
        // The wizard's child back stack holds one entry per step reached, so 2 means step 2 is
        // still shown.
        assertEquals(2, wizard.getChildFragmentManager().getBackStackEntryCount());

        click(modules, R.id.buttonPrevious);
        choose(R.id.spinnerFormA, 0);
        next();
        // Each of these makes a member incomplete; a wage of 0 or just above 10 does not.
        List<Consumer<Member>> faults = List.of(
                m -> { m.selfContribution = 0; m.compContribution = 0; }, m -> m.wage = 10, m -> m.memberName = " ",
                m -> m.IdNo = "", m -> { m.IdTypeCode = "PP"; m.epfNo = ""; }, m -> { m.IdTypeCode = ""; m.epfNo = ""; });
        for (Consumer<Member> fault : faults) {
            // Each fault goes into a clone of row 0, and the loaded member is put back afterwards,
            // so every case is checked alone on an otherwise whole list.
            Member kept = FormAStep2MemberListFragment.members.get(0);
            Member broken = kept.cloneMember();
            fault.accept(broken);
            FormAStep2MemberListFragment.members.set(0, broken);
            assertFalse(wizard.memberListFragment.isValidate());
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("Some employee details are incomplete.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
            FormAStep2MemberListFragment.members.set(0, kept);
        }
        // A zero wage and one just above ten pass, unlike the wage of exactly 10 among the faults.
        FormAStep2MemberListFragment.members.get(0).wage = 0;
        FormAStep2MemberListFragment.members.get(1).wage = 10.01;
        assertTrue(wizard.memberListFragment.isValidate());
    }

    @Test
    public void minimumWageIsFlaggedAndConfirmed() {
        openWizard();
        next();
        // The posted list meets the March minimum (RM 1,500, 195, 165); the passport holder is never checked.
        assertEquals(0, alerts());
        SearchMemberActivity search = lookUp(modules.findViewById(R.id.fabMemberAdd), R.id.radioButtonSearchMemberNRIC, "920315086543");
        type(search, R.id.editTextWage, "1200");
        waitFor(() -> text(search, R.id.editTextEmployeeContribution).length() > 0);
        // The minimum-wage warning shows on the wage field once the calculation has come back.
        assertEquals("Wage is below the minimum wage of RM 1500 for this month.", error(search, R.id.inputWage));
        click(search, R.id.buttonMemberResultSave);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("1,500"));
        // Confirming keeps the low wage and lets the member be saved; the row then shows the
        // alert.
        confirm.getButton(BUTTON_POSITIVE).performClick();
        returnResult(search);
        assertEquals(1, alerts());

        // Next now asks about the flagged rows: the negative button stays on step 2, and the
        // positive one moves on to step 3.
        next();
        AlertDialog count = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(((TextView) count.findViewById(android.R.id.message)).getText().toString().startsWith("1 employee(s) are below"));
        count.getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, wizard.getChildFragmentManager().getBackStackEntryCount());
        next();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, wizard.getChildFragmentManager().getBackStackEntryCount());

        // December 2023 has no checking (its wage month is November).
        openWizard();
        choose(R.id.spinner, 0);
        next();
        SearchMemberActivity december = lookUp(modules.findViewById(R.id.fabMemberAdd), R.id.radioButtonSearchMemberNRIC, "920315086543");
        type(december, R.id.editTextWage, "1200");
        waitFor(() -> text(december, R.id.editTextEmployeeContribution).length() > 0);
        assertEquals("", error(december, R.id.inputWage));
        click(december, R.id.buttonMemberResultSave);
        returnResult(december);
        assertEquals(0, alerts());
    }

    @Test
    public void draftIsSavedFromTheMenuAndResumedFromStep1() {
        openWizard();
        // The third month and a blank form, so the draft is saved under that month.
        choose(R.id.spinner, 2);
        choose(R.id.spinnerFormA, 1);
        next();
        addMember("850505105432", "2345.67");
        MenuItem save = wizard.menu.findItem(R.id.menu_save);
        // Sent through the activity's menu handler with the options-panel feature, as a toolbar
        // tap would reach it.
        modules.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, save);
        waitFor(() -> "Draft saved.".equals(ShadowToast.getTextOfLatestToast()));
        // Saving disables the save item until the next change.
        assertFalse(save.isEnabled());
        // Changed and saved again, the new form stays one draft.
        addMember("900101145678", "2000");
        // Cleared so the wait below sees the second save's toast, not the first one's.
        ShadowToast.reset();
        modules.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, save);
        waitFor(() -> "Draft saved.".equals(ShadowToast.getTextOfLatestToast()));
        // With everything saved, back leaves without asking.
        back();
        assertTrue(modules.isFinishing());

        openWizard();
        // The draft was saved for February 2024, so it is offered under that month only.
        choose(R.id.spinner, 2);
        // Posted form, blank form and the one draft: the second save replaced the first.
        assertEquals(3, items(R.id.spinnerFormA).size());
        String ref = items(R.id.spinnerFormA).get(2);
        assertTrue(ref.startsWith("DRF-2024-"));
        choose(R.id.spinner, 3);
        assertFalse(items(R.id.spinnerFormA).contains(ref));
        choose(R.id.spinner, 2);
        choose(R.id.spinnerFormA, 2);
        next();
        // The draft keeps the members in the order they were added.
        assertEquals(List.of("SITI NURHALIZA BINTI AHMAD", "LIM AH KOW"), rows());
        assertEquals("2,345.67", row(0, R.id.textViewMLWage));

        // Paid, the form leaves no draft for its month.
        next();
        next();
        next();
        waitFor(() -> modules.findViewById(R.id.buttonNext).isShown());
        chooseBank(modules, "Example Bank");
        click(modules, R.id.buttonNext);
        paymentView(modules, BUTTON_NEUTRAL);
        openWizard();
        choose(R.id.spinner, 2);
        assertEquals(2, items(R.id.spinnerFormA).size());
    }

    @Test
    public void unsavedChangesAskBeforeLeaving() {
        // Nothing changed: back leaves at once.
        openWizard();
        back();
        assertTrue(modules.isFinishing());

        openBlankForm();
        addMember("900101145678", "2000");
        back();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("You have unsaved changes.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button cancels leaving and keeps the wizard open.
        dialog.getButton(BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(modules.isFinishing());
        back();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        waitFor(() -> "Draft saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modules.isFinishing());
        back();
        assertTrue(modules.isFinishing());

        openBlankForm();
        addMember("900101145678", "2000");
        back();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(modules.isFinishing());
        assertNull(FormAStep2MemberListFragment.members);

        // Discard leaves without asking.
        openBlankForm();
        addMember("900101145678", "2000");
        // The discard menu item finishes without a dialog.
        modules.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, wizard.menu.findItem(R.id.menu_discard));
        idle();
        assertTrue(modules.isFinishing());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    private void closeWizard() {
        // The wizard is one fragment instance for the process: a finished screen must be gone before the next one.
        if (modules == null) return;
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Paused, stopped, then destroyed, the order the system follows for a resumed activity.
        system.callActivityOnPause(modules);
        system.callActivityOnStop(modules);
        system.callActivityOnDestroy(modules);
        modules = null;
    }

    private void openWizard() {
        closeWizard();
        Activity first = openTile(R.id.linearLayoutMainCreateNewFormA);
        // Each test starts logged out, so the first opening in a test goes through login; later
        // openings in the same test may go straight to the wizard.
        modules = first instanceof LoginActivity ? login(first, "acme01", "Acme#2024") : first;
        // The wizard fragment is reached through the static field
        // ModulesActivityExt.childFragment, not through the activity.
        wizard = (FormAWizardFragment) ModulesActivityExt.childFragment;
        // Step 1 can be used only once this flag is set.
        waitFor(() -> wizard.eftFragment.isReady);
    }

    private void openBlankForm() {
        openWizard();
        choose(R.id.spinnerFormA, 1);
        next();
    }

    private void next() {
        click(modules, R.id.buttonNext);
        // From step 2 on, the wait lasts until the member list has its adapter, so rows can be
        // read right after.
        if (wizard.memberListFragment != null) waitFor(() -> wizard.memberListFragment.mAdapter != null);
    }

    private void back() {
        // A back key press goes through the activity's own handling, which may show the
        // unsaved-changes dialog instead of finishing.
        modules.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private void addMember(String nric, String wage) {
        SearchMemberActivity search = lookUp(modules.findViewById(R.id.fabMemberAdd), R.id.radioButtonSearchMemberNRIC, nric);
        type(search, R.id.editTextWage, wage);
        waitFor(() -> text(search, R.id.editTextEmployeeContribution).length() > 0);
        click(search, R.id.buttonMemberResultSave);
        returnResult(search);
    }

    /** Opens member search from the add button or a row, and looks a member up by the given ID type. */
    private SearchMemberActivity lookUp(View from, int idType, String number) {
        SearchMemberActivity search = openSearch(from);
        click(search, idType);
        type(search, R.id.editTextSearchMemberIC, number);
        click(search, R.id.buttonSearchMember);
        // The wage field exists only once the server has found the member, so a lookup that fails
        // would time out here.
        waitFor(() -> search.findViewById(R.id.editTextWage) != null);
        return search;
    }

    private SearchMemberActivity openSearch(View from) {
        from.performClick();
        idle();
        // Only peeked: the started entry stays queued for returnResult to take.
        ShadowActivity.IntentForResult started = shadowOf(modules).peekNextStartedActivityForResult();
        // Member search is started with request code 2, whether from the add button or a row.
        assertEquals(2, started.requestCode);
        return Robolectric.buildActivity(SearchMemberActivity.class, started.intent).setup().get();
    }

    private void returnResult(Activity search) {
        idle();
        assertTrue(search.isFinishing());
        // Takes the queued search entry and delivers the search activity's result code and intent
        // to the module activity.
        ShadowActivity.IntentForResult started = shadowOf(modules).getNextStartedActivityForResult();
        shadowOf(modules).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
    }

    /** Names on the member rows shown (rows that do not match a search show no name). */
    private List<String> rows() {
        // A condition that always holds runs the looper one 100 ms step, letting pending list
        // updates land before the rows are read.
        waitFor(() -> true);
        RecyclerView list = modules.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textViewMLName);
            // A row without a name view is skipped.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private String row(int position, int id) {
        RecyclerView list = modules.findViewById(R.id.recycler_view);
        // The child index stands in for the adapter position, so this counts on the rows being
        // laid out in order from the first.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private int alerts() {
        RecyclerView list = modules.findViewById(R.id.recycler_view);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.textviewMinimumWageAlert).getVisibility() == View.VISIBLE) n++;
        return n;
    }

    private List<String> items(int spinnerId) {
        Spinner s = modules.findViewById(spinnerId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) out.add(s.getItemAtPosition(i).toString());
        return out;
    }

    private String selected(int spinnerId) {
        return ((Spinner) modules.findViewById(spinnerId)).getSelectedItem().toString();
    }

    private void choose(int spinnerId, int position) {
        ((Spinner) modules.findViewById(spinnerId)).setSelection(position);
        // Idling lets the selection listener run, so a month change refreshes the form spinner
        // before it is read.
        idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        idle();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        // A missing error reads as "", so callers can wait on isEmpty and compare against "".
        return e == null ? "" : e.toString();
    }
}
