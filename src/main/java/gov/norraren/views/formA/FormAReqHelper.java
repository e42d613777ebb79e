/*
 * Saves a Form A draft to the server and copies the reply into the app's shared static state.
 * buildReqJson reads the step-1 form and the step-2 member list into a request.
 * saveDraft(MenuItem) disables the menu item, sends the request and starts a repeating "saving"
 * toast. The listener in sendToServer either updates the form list and the member cache or reports
 * a failure. savingToast and countDownTimer are shared between the start of a save and the result
 * handlers, which cancel them, and a failed request offers a retry that resends the same JSON.
 */
package gov.norraren.views.formA;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.clazz.ModulesActivityExt;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.data.server.DoFormASaveDraft;
import gov.norraren.models.FormA;
import gov.norraren.models.Member;
import gov.norraren.views.formA.createNew.FPXPaymentFragment;
import gov.norraren.views.formA.createNew.FormAStep1InfoFragment;
import gov.norraren.views.formA.createNew.FormAStep2MemberListFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormAReqHelper {

    /**
     * The result handlers read this field without a null check, so they rely on showSavingToast
     * having created it.
     */
    public Toast savingToast;
    /**
     * Null until saveDraft(MenuItem) has run, and the failure handlers check for that before
     * re-enabling it.
     */
    public MenuItem saveMenuItem;
    public CountDownTimer countDownTimer;

    /**
     * Retry path: it reuses the already-built request unchanged, so a retry sends the same cid and
     * member list as the failed attempt.
     */
    private void saveDraft(JSONObject reqJson) {
        showSavingToast();
        sendToServer(reqJson);
    }

    private void sendToServer(JSONObject requestJson) {

        // An error response leads to the retry dialog with the same request. A good JSON reply is
        // checked for success, and any other reply shows a failure toast.
        JsonResponseListener listener = new JsonResponseListener() {
            @Override
            public void onErrorResponse(String err) {
                showSaveFail(requestJson);
            }

            @Override
            public void onGoodJsonResponse(JSONObject responseJson) {
                try {
                    // Success needs both sta equal to "0000" and a cfm object. Any other reply
                    // shows the server's msg, or the default failure text when msg is absent.
                    if (responseJson.optString("sta", "").equals("0000") && responseJson.has("cfm")) {
                        JSONObject cfmJson = responseJson.getJSONObject("cfm");
                        long cid = cfmJson.getLong("cid");
                        int ver = cfmJson.getInt("ver");
                        int mon = cfmJson.getInt("mon");
                        int yea = cfmJson.getInt("yea");
                        String ref = cfmJson.getString("ref");

                        // A fresh FormA carries the saved identity (id, version, reference) into
                        // the form list, and ver 0 marks a newly created draft.
                        FormA formA = new FormA();
                        formA.id = cid;
                        formA.version = ver;
                        formA.refNo = ref;
                        // A new form still open in step 1 (same month and choice) takes the id it
                        // was saved under, so later saves and the submit update that draft.
                        FormA open = FormAStep1InfoFragment.formA;
                        if (ver == 0 && open.id <= 1 && FormA.month == mon && FormA.year == yea
                                && open.formType.equals(requestJson.getJSONObject("cfm").optString("fty")))
                            open.id = cid;
                        // The static month and year are overwritten only after the comparison
                        // above, so that check compares against the values from before this reply.
                        FormA.month = mon;
                        FormA.year = yea;
                        formA.formMonth = mon;
                        formA.formYear = yea;
                        // A new draft (ver 0) is added to the list and the cached list under
                        // formMember0 is dropped. A draft with a higher version goes through
                        // updateFormAList.
                        if (ver == 0) {
                            FormAStep1InfoFragment.addNewFormA(formA);
                            SmartRecycler.cacheArrayMap.remove("formMember0");
                        } else {
                            FormAStep1InfoFragment.updateFormAList(formA);
                        }

                        if (responseJson.has("lis")) {
                            JSONArray jsonArray = responseJson.getJSONArray("lis");
                            int n = jsonArray.length();
                            JSONObject jsonObj;
                            ArrayList<Member> list = new ArrayList<>();
                            for (int i = 0; i < n; i++) {
                                jsonObj = jsonArray.getJSONObject(i);

                                Member member = new Member();
                                // Missing fields default to 0, empty text or false, except inv,
                                // which defaults to true, so a member without that flag is read as
                                // invalid.
                                member.compContribution = jsonObj.optInt("mco", 0);
                                member.selfContribution = jsonObj.optInt("eco", 0);
                                member.IdNo = jsonObj.optString("idn", "");
                                member.IdTypeCode = jsonObj.optString("itc", "");
                                member.IdType = jsonObj.optString("idt", "");
                                member.memberName = jsonObj.optString("nam", "");
                                member.wage = jsonObj.optDouble("wag", 0);
                                member.epfNo = jsonObj.optString("epf", "");
                                member.is55 = jsonObj.optBoolean("i55", false);
                                member.inValid = jsonObj.optBoolean("inv", true);
                                list.add(member);
                            }
                            // The key joins the prefix with the confirmed id, so cid 42 gives
                            // formMember42.
                            String key = "formMember" + cid;
                            SmartRecycler.cacheArrayMap.put(key, list);
                        }

                        showGoodResponse(R.string.msg_save_draft);
                    } else {
                        showSaveFail(responseJson.optString("msg", App.getResString(R.string.msg_save_draft_fail)));
                    }
                } catch (JSONException e) {
                    // A reply with cfm whose cid, ver, mon, yea or ref is missing or mistyped, or
                    // with a malformed lis entry, lands here.
                    showSaveFail(App.getResString(R.string.msg_save_draft_fail));
                }
            }
        };
        DoFormASaveDraft thread = new DoFormASaveDraft(requestJson, listener);
        thread.start();
    }

    private void showGoodResponse(int msgID) {
        // Stops the repeating saving toast before the result toast is shown.
        countDownTimer.cancel();
        savingToast.cancel();
        Toast.makeText(App.context, App.context.getText(msgID), Toast.LENGTH_LONG).show();
    }

    private void showSavingToast(){

        savingToast = Toast.makeText(App.context, App.context.getText(R.string.msg_saving), Toast.LENGTH_SHORT);

        // With a 1000 ms interval, onTick runs about once a second for 29 seconds, and onFinish
        // then shows the toast once more. After that the toast is no longer refreshed, even if no
        // reply has come.
        final long period = 29000; // 29 seconds in millis

        // re-show the toast every second so it stays visible while saving
        countDownTimer = new CountDownTimer(period, 1000) {

            public void onTick(long millisUntilFinished) {
                savingToast.show();
            }

            public void onFinish() {
                savingToast.show();
            }
        }.start();
        savingToast.show();
    }

    /**
     * Reads the static state of both steps at the moment of the call, so the request reflects
     * whatever form and members are loaded then.
     */
    public JSONObject buildReqJson() throws JSONException {
        final String EmployeeContributionKey = "eco";
        final String EmployerContributionKey = "mco";
        final String EPFNoKey = "epf";
        final String Step1Key = "cfm";
        final String MonthKey = "mon";
        final String YearKey = "yea";
        final String FormIdKey = "cid";
        final String FormTypeKey = "fty";
        final String SubmitMethodKey = "met";

        JSONObject request, tmpJson;
        JSONArray jsonArray;
        int n;

        request = new JSONObject();
        tmpJson = new JSONObject();

        tmpJson.put(MonthKey, FormA.month);
        tmpJson.put(YearKey, FormA.year);
        tmpJson.put(FormTypeKey, FormAStep1InfoFragment.formA.formType);
        tmpJson.put(SubmitMethodKey, FormAStep1InfoFragment.formA.submitMethod);
        long id = FormAStep1InfoFragment.formA.id;
        // Ids of 0 or 1 mark an unsaved form, so cid is left out: id 1 sends no cid, while id 57
        // sends cid 57. The ver 0 reply and the step-1 match in sendToServer then give the open
        // form its id.
        if (id > 1) tmpJson.put(FormIdKey, id);

        request.put(Step1Key, tmpJson);

        n = FormAStep2MemberListFragment.members.size();
        // With no members the lis key is left out entirely rather than sent as an empty array.
        if (n > 0) {
            jsonArray = new JSONArray();
            for (int i = 0; i < n; i++) {
                tmpJson = new JSONObject();
                Member item = FormAStep2MemberListFragment.members.get(i);
                tmpJson.put(EmployeeContributionKey, item.selfContribution);
                tmpJson.put(EmployerContributionKey, item.compContribution);
                tmpJson.put("itc", item.IdTypeCode);
                tmpJson.put("nam", item.memberName);
                tmpJson.put("idn", item.IdNo);
                tmpJson.put(EPFNoKey, item.epfNo);
                tmpJson.put("i55", item.is55);
                tmpJson.put("wag", item.wage);
                tmpJson.put("inv", item.inValid);
                jsonArray.put(tmpJson);
            }
            request.put("lis", jsonArray);
        }

        // fbt is sent on every save and is taken from the payment fragment's static field.
        request.put("fbt",FPXPaymentFragment.tempBankType);
        return request;
    }

    public void saveDraft(MenuItem item){
        try {
            saveMenuItem = item;
            // Disabled before anything is built or sent, so the item cannot start another save
            // while this one is pending.
            item.setEnabled(false);
            JSONObject req = buildReqJson();
            sendToServer(req);
            showSavingToast();
        }catch (JSONException e){
        }
    }

    public void showSaveFail(String msg){

        // Re-enables the save item so the user can try again from the menu.
        if(saveMenuItem != null) saveMenuItem.setEnabled(true);

        countDownTimer.cancel();
        savingToast.cancel();
        Toast.makeText(App.context, msg, Toast.LENGTH_LONG).show();
    }

    public void showSaveFail(JSONObject requestJson){

        if(saveMenuItem != null) saveMenuItem.setEnabled(true);

        countDownTimer.cancel();
        savingToast.cancel();
        // Built on the activity held in ModulesActivityExt.activity, because an AlertDialog needs
        // an activity context rather than the application context.
        AlertDialog.Builder builder = new AlertDialog.Builder(ModulesActivityExt.activity);
        // Not cancelable, so the dialog closes only through retry or cancel.
        builder.setCancelable(false);
        builder.setMessage(R.string.msg_save_draft_fail);
        builder.setPositiveButton(R.string.btn_retry_save_draft, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Resends the same request object through the private saveDraft, which restarts
                // the saving toast first.
                saveDraft(requestJson);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel,null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


}
