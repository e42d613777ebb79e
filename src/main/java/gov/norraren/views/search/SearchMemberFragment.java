/*
 * A form for looking up a member by EPF number, old IC or NRIC, which then opens the result
 * screen. The nationality group shows or hides the two IC choices and resets the ID type to EPF.
 * The ID-type group sets the input type, hint and maximum length of the single text field. On
 * search, validation checks the text for the chosen type, and a JSON object with "idn" and "itc"
 * is sent through DoMemberLookup while the form is hidden. A result goes to loadData, which
 * records the ACTION_NEW flag on the activity's intent and replaces the form with
 * SearchMemberResultFragment. An error shows the form again with the message on the input.
 */
package gov.norraren.views.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.data.server.DoMemberLookup;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMemberFragment extends Fragment
{
    public RadioGroup radioGroupMemberID;
    public RadioButton radioButtonEPF;
    public AppCompatEditText editTextId;
    public TextInputLayout inputMemberId;
    public SmartHolder holder;
    public DoMemberLookup loader;
    public LinearLayout linearLayoutSearchInput;
    /**
     * Kept as a field because setDefaultInputHit reuses it outside onCreateView.
     */
    public InputFilter filtersEPF[];

    /**
     * The form is hidden and the progress bar shown before the lookup starts; reLoad repeats the
     * same request with a new loader.
     */
    private void fetchDataFromServer(final JSONObject json)
    {
        linearLayoutSearchInput.setVisibility(View.INVISIBLE);
        holder.mProgressBar.setVisibility(View.VISIBLE);
        loader = new DoMemberLookup(holder, json)
        {
            @Override
            public void onLoadDataObject(View v, Object response)
            {
                loadData(v, response);
            }

            @Override
            public void reLoad()
            {
                fetchDataFromServer(json);
            }

            @Override
            public void onError(View v, String msg)
            {
                // The form comes back, the holder's retry message is hidden and the server message
                // becomes the field error.
                linearLayoutSearchInput.setVisibility(View.VISIBLE);
                holder.mRetryMessage.setVisibility(View.GONE);
                inputMemberId.setError(msg);
            }
        };
        loader.start();
    }

    private void loadData(View view, Object response)
    {
        Fragment fragment;
        FragmentTransaction fragmentTransaction;
        fragment = new SearchMemberResultFragment();

        // The flag is true only when the response equals Boolean.TRUE; any other response object
        // stores false. SearchMemberActivity reads this flag again in onCreate and
        // onCreateOptionsMenu.
        requireActivity().getIntent().putExtra(SearchMemberActivity.ACTION_NEW, response.equals(Boolean.TRUE));

        // With no fragment manager the result is dropped and the form stays hidden.
        if (getFragmentManager() != null)
        {
            fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.LayoutSearchMember, fragment);
            // Back-stacked so back returns to this form, since the stack count is then above 1. A
            // result that arrives after the state was saved still opens, once the screen is back.
            fragmentTransaction.addToBackStack(SearchMemberResultFragment.class.getSimpleName());
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        requireActivity().setTitle(R.string.title_member_search);
        View view = inflater.inflate(R.layout.fragment_search_member, container, false);

        radioGroupMemberID = view.findViewById(R.id.radioGroupSearchMemberID);
        RadioGroup radioGroupMemberNationality = view.findViewById(R.id.radioGroupSearchMemberNationality);
        Button buttonSearch = view.findViewById(R.id.buttonSearchMember);
        editTextId = view.findViewById(R.id.editTextSearchMemberIC);
        inputMemberId = view.findViewById(R.id.inputSearchMemberIC);
        // Forces capitals on the entered ID.
        editTextId.setAllCaps(true);
        linearLayoutSearchInput = view.findViewById(R.id.linearLayoutSearchMemberInput);

        // Maximum lengths are 8 for old IC, 12 for NRIC and 8 for EPF; a LengthFilter cuts off any
        // text past its limit.
        final InputFilter[] filtersOldIC = {new InputFilter.LengthFilter(8)};
        final InputFilter[] filtersNRIC = {new InputFilter.LengthFilter(12)};
        filtersEPF = new InputFilter[1];
        filtersEPF[0] = new InputFilter.LengthFilter(8);

        radioButtonEPF = view.findViewById(R.id.radioButtonSearchMemberEPFNo);
        final RadioButton radioButtonOldIC = view.findViewById(R.id.radioButtonSearchMemberOldIC);
        final RadioButton radioButtonNRIC = view.findViewById(R.id.radioButtonSearchMemberNRIC);

        view.findViewById(R.id.scrollView).setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touching the scroll area hides the keyboard; returning false lets the scroll
                // view still handle the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    ((SearchMemberActivity) requireActivity()).hideSoftKeyboard();
                }
                return false;
            }
        });

        radioGroupMemberID.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Switching the ID type clears the error, applies that type's input settings, and
                // then empties the field so no text stays under another type's filter.
                inputMemberId.setError("");
                switch (checkedId)
                {
                    case R.id.radioButtonSearchMemberEPFNo:
                        editTextId.setHint("");
                        editTextId.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        editTextId.setFilters(filtersEPF);
                        break;

                    case R.id.radioButtonSearchMemberOldIC:
                        editTextId.setHint("");
                        editTextId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        editTextId.setFilters(filtersOldIC);
                        break;
                    case R.id.radioButtonSearchMemberNRIC:
                        editTextId.setHint(R.string.hits_nic_no_dash);
                        editTextId.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        editTextId.setFilters(filtersNRIC);
                        break;
                    default:
                        break;
                }
                editTextId.setText("");
            }
        });

        radioGroupMemberNationality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                inputMemberId.setError("");
                switch (checkedId)
                {
                    // Both nationalities check EPF; non-Malaysian also hides the two IC choices,
                    // leaving EPF as the only type.
                    case R.id.radioButtonMalaysian:
                        radioButtonEPF.setChecked(true);
                        radioButtonNRIC.setVisibility(View.VISIBLE);
                        radioButtonOldIC.setVisibility(View.VISIBLE);
                        // setChecked on an already-checked button fires no change event, so the
                        // EPF settings are applied directly here.
                        setDefaultInputHit();
                        break;
                    case R.id.radioButtonNonMalaysian:
                        radioButtonEPF.setChecked(true);
                        radioButtonNRIC.setVisibility(View.GONE);
                        radioButtonOldIC.setVisibility(View.GONE);
                        setDefaultInputHit();
                        break;

                    default:
                        break;
                }
            }
        });

        // The form opens with the EPF type settings.
        setDefaultInputHit();

        buttonSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                inputMemberId.setError("");
                ((SearchMemberActivity) requireActivity()).hideSoftKeyboard();
                if (validation())
                {
                    try
                    {
                        JSONObject json = new JSONObject();
                        // The text field's current Editable is put directly as "idn".
                        json.put("idn", editTextId.getText());
                        // The ID type maps to "itc" as old IC "IO", NRIC "IN" and EPF "EF"; with
                        // no checked type, "itc" is left out.
                        switch (radioGroupMemberID.getCheckedRadioButtonId())
                        {
                            case R.id.radioButtonSearchMemberOldIC:
                                json.put("itc", "IO");
                                break;
                            case R.id.radioButtonSearchMemberNRIC:
                                json.put("itc", "IN");
                                break;
                            case R.id.radioButtonSearchMemberEPFNo:
                                json.put("itc", "EF");
                                break;
                            default:
                                break;
                        }
                        fetchDataFromServer(json);
                    } catch (JSONException e)
                    {
                        // On a JSON error nothing is sent and the form stays visible.
                        e.printStackTrace();
                    }
                }
            }
        });
        // The holder is created after the listeners, which is safe because they only use it once
        // the search button is clicked.
        holder = new SmartHolder(view);
        holder.mProgressBar.setVisibility(View.INVISIBLE);
        return view;
    }

    private void setDefaultInputHit()
    {
        // If EPF was not checked, this also fires the ID-type listener, which clears the text and
        // the error.
        radioButtonEPF.setChecked(true);
        editTextId.setHint("");
        editTextId.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editTextId.setFilters(filtersEPF);
    }

    /**
     * Only the first matching rule applies: EPF and old IC only need non-empty text, while NRIC
     * needs exactly 12 characters. For example, 11 NRIC digits fails with msg_err_empty_nic, and
     * any other case passes.
     */
    private boolean validation()
    {
        int errorId = 0;
        boolean isError = false;

        if (radioGroupMemberID.getCheckedRadioButtonId() == R.id.radioButtonSearchMemberEPFNo &&
                editTextId.getText().toString().length() == 0)
        {
            isError = true;
            errorId = R.string.msg_err_empty_epf;
        } else if (radioGroupMemberID.getCheckedRadioButtonId() == R.id.radioButtonSearchMemberOldIC &&
                editTextId.getText().toString().length() == 0)
        {
            isError = true;
            errorId = R.string.msg_err_empty_oic;
        } else if (radioGroupMemberID.getCheckedRadioButtonId() == R.id.radioButtonSearchMemberNRIC &&
                editTextId.getText().toString().length() != 12)
        {
            isError = true;
            errorId = R.string.msg_err_empty_nic;
        }

        if (isError)
        {
            inputMemberId.setError(getString(errorId));
        }

        return !isError;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // The loader is null until the first search has been made.
        if (loader != null)
        {
            loader.interrupt();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        // Runs after the view's saved state has been restored, for example when back returns to
        // this form from the results.
        super.onViewStateRestored(savedInstanceState);
        if (editTextId != null)
        {
            // Empties the field after the restore, overriding any restored text, and puts the
            // focus back on it.
            editTextId.setText("");
            editTextId.requestFocus();
        }
    }


}
