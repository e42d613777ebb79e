/*
 * Builds a fixed ten-row payment screen. listViewType sets each row's kind, and getItemCount and
 * getItemViewType both read that array. onBindViewHolder then picks each row's content by its
 * absolute position. The rows show the contribution month, a total summed from
 * FormAStep2MemberListFragment.members, two bank-type choices, a bank picker, an email field and
 * two notes. State is shared through static fields of FPXPaymentFragment: clicking a bank type
 * writes tempBankType, clears the chosen bank and starts a server fetch, while the bank row reads
 * tempBankName and tempBankStatus and the email row mirrors tempEmail. The total is kept in the
 * static listDetail[2], which getTotalAmount parses, so row 2 must be bound before that call.
 */
package gov.norraren.adapters.recyclerView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import gov.norraren.R;
import gov.norraren.data.Jkey;
import gov.norraren.models.FormA;
import gov.norraren.models.Member;
import gov.norraren.utils.Utils;
import gov.norraren.views.formA.createNew.BankList;
import gov.norraren.views.formA.createNew.FPXPaymentFragment;
import gov.norraren.views.formA.createNew.FormAStep2MemberListFragment;

import org.json.JSONObject;

/**
 * Adapter class for recycler view
 */
public class AdapterFPXPayment extends RecyclerView.Adapter<AdapterFPXPayment.ViewHolder> {
    public static final String TAG = "AdapterFPXPayment";

    /**
     * Row kinds by position: 0 image, 1 and 2 text, 3 header, 4 and 5 bank choices, 6 note, 7 text
     * (the bank picker), 8 email, 9 note. Its length is the item count, and every position case in
     * onBindViewHolder depends on this exact order.
     */
    public static final int[] listViewType = {Jkey.ViewTypeImage, Jkey.ViewTypeText, Jkey.ViewTypeText,
            Jkey.ViewTypeHeader, Jkey.ViewTypeBankSelect, Jkey.ViewTypeBankSelect, Jkey.ViewTypeNote,
            Jkey.ViewTypeText, Jkey.ViewTypeEmail, Jkey.ViewTypeNote};
    /**
     * Per-row values indexed like listViewType and shared by every instance because the array is
     * static. Rows 4 and 5 hold the bank-type codes that are compared with
     * FPXPaymentFragment.tempBankType, and row 2 is overwritten with the total each time it is
     * bound. No other slot is read by this class.
     */
    public static String[] listDetail = {null, null, null, null, "01", "02", null, null, "", null};
    /**
     * Used for string resources and as the context that starts the bank list and browser intents.
     */
    public Activity activity;

    /**
     * Static accessor that the anonymous listeners below use to reach the activity of the
     * enclosing adapter.
     */
    public static Activity getActivity(AdapterFPXPayment adapterFPXPayment) {
        return adapterFPXPayment.activity;
    }

    public static String[] getListDetail() {
        return listDetail;
    }

    public AdapterFPXPayment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return listViewType.length;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;

        switch (viewType) {
            case Jkey.ViewTypeImage:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_item_fpx_image, viewGroup, false);
                return new ImageViewHolder(view);
            case Jkey.ViewTypeText:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_item_fpx_text, viewGroup, false);
                return new TextViewHolder(view);
            case Jkey.ViewTypeBankSelect:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_item_fpx_bank_type, viewGroup, false);
                return new BankViewHolder(view);
            case Jkey.ViewTypeNote:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_item_fpx_note, viewGroup, false);
                return new NoteViewHolder(view);
            case Jkey.ViewTypeHeader:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_item_fpx_header, viewGroup, false);
                return new HeaderViewHolder(view);
            case Jkey.ViewTypeEmail:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_item_fpx_email, viewGroup, false);
                return new EmailViewHolder(view);
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_card_item_member_empty, viewGroup, false);
                return new EmptyViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return listViewType[position];
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int index) {
        // Takes the holder's current adapter position rather than the index argument and keeps it
        // final, so the click listeners created below act on the row this holder was bound to.
        final int position = holder.getAdapterPosition();
        // Switches first on the fixed row kind, then on the position within that kind, since
        // several positions share a kind.
        switch (listViewType[position]) {
            case Jkey.ViewTypeImage:
                break;
            case Jkey.ViewTypeText:
                TextViewHolder textViewHolder = (TextViewHolder) holder;

                TextViewHolder.getTvTitle(textViewHolder).setTag(position);
                // Text rows 1, 2 and 7 share one view type, so a recycled holder may still carry
                // row 7's arrow. Clearing it here lets only row 7 add it back further down.
                TextViewHolder.getTvDetails(textViewHolder).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);    // remove arrow pic

                switch (position) {
                    case 1:
                        TextViewHolder.getLlItem(textViewHolder).setEnabled(false);
                        TextViewHolder.getTvTitle(textViewHolder).setText(activity.getResources().getString(R.string.FPX_CONT_MONTH));
                        String contributionMonth = Utils.getLongMonthName(FormA.month) + " " + FormA.year;
                        TextViewHolder.getTvDetails(textViewHolder).setText(contributionMonth);
                        break;
                    case 2:
                        // Sums company and self contributions over all members. For example,
                        // members (100.0, 50.0) and (20.0, 10.0) give 180.0, stored in
                        // listDetail[2] as "180.0" for getTotalAmount and shown formatted after
                        // "RM ". An empty member list gives 0.0.
                        double totalEmployeeContribution = 0.0, totalSelfContribution = 0.0;
                        for (Member member : FormAStep2MemberListFragment.members) {
                            totalEmployeeContribution += member.compContribution;
                            totalSelfContribution += member.selfContribution;
                        }
                        double totalAmount = totalEmployeeContribution + totalSelfContribution;
                        listDetail[position] = String.valueOf(totalAmount);

                        TextViewHolder.getTvTitle(textViewHolder).setText(activity.getResources().getString(R.string.FPX_TTL_AMT));
                        String amount = "RM " + Utils.currencyFormat(totalAmount);
                        TextViewHolder.getTvDetails(textViewHolder).setText(amount);
                        TextViewHolder.getLlItem(textViewHolder).setEnabled(false);
                        break;
                    case 7:
                        // Only the bank row is enabled, because its click opens the bank list.
                        // Rows 1 and 2 are display-only.
                        TextViewHolder.getLlItem(textViewHolder).setEnabled(true);
                        TextViewHolder.getTvTitle(textViewHolder).setText(activity.getResources().getString(R.string.FPX_BANK));

                        String tempBankName = FPXPaymentFragment.tempBankName;
                        boolean tempBankStatus = FPXPaymentFragment.tempBankStatus;

                        // An empty tempBankName means no bank has been chosen yet, so the select
                        // prompt is shown. When a bank is chosen but tempBankStatus is false, the
                        // offline label is appended in parentheses.
                        if (!tempBankName.isEmpty()) {
                            String bankName = tempBankName;
                            if (!tempBankStatus) {
                                bankName += " (" + activity.getResources().getString(R.string.bank_offline) + ")";
                            }
                            TextViewHolder.getTvDetails(textViewHolder).setText(bankName);
                        }
                        else {
                            TextViewHolder.getTvDetails(textViewHolder).setText(activity.getResources().getString(R.string.bank_select));
                        }
                        TextViewHolder.getTvDetails(textViewHolder).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);
                        break;
                    default:
                        TextViewHolder.getLlItem(textViewHolder).setEnabled(false);
                }

                // The listener is attached to every text row, but only position 7 reacts. It
                // passes the current bank type to the bank list under the "BankType" extra.
                TextViewHolder.getLlItem(textViewHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (position) {
                            case 7:
                                Intent intent = new Intent(getActivity(AdapterFPXPayment.this), BankList.class);
                                intent.putExtra("BankType", FPXPaymentFragment.tempBankType);
                                // With the bank selection request code, the chosen bank comes back
                                // through the hosting activity's onActivityResult.
                                getActivity(AdapterFPXPayment.this).startActivityForResult(intent, Jkey.BankSelectionIntentRequest);
                                break;
                        }
                    }
                });
                break;
            case Jkey.ViewTypeBankSelect:
                BankViewHolder bankViewHolder = (BankViewHolder) holder;
                switch (position) {
                    // Only the titles differ between rows 4 and 5. The code each row stands for
                    // comes from listDetail, not from this switch.
                    case 4:
                        BankViewHolder.getTvTitle(bankViewHolder).setText(activity.getResources().getString(R.string.FPX_RETAIL_BANK));
                        break;
                    case 5:
                        BankViewHolder.getTvTitle(bankViewHolder).setText(activity.getResources().getString(R.string.FPX_CORP_BANK));
                        break;
                }

                // The arrow marks the selected bank type. It is visible on whichever of rows 4 and
                // 5 holds a code equal to tempBankType and hidden on the other row.
                if (listDetail[position].equals(FPXPaymentFragment.tempBankType)) {
                    BankViewHolder.getImgArrow(bankViewHolder).setVisibility(View.VISIBLE);
                }
                else {
                    BankViewHolder.getImgArrow(bankViewHolder).setVisibility(View.GONE);
                }

                BankViewHolder.getLlItem(bankViewHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking the type that is already selected does nothing. Choosing the
                        // other type switches tempBankType to that row's code.
                        if (!getListDetail()[position].equals(FPXPaymentFragment.tempBankType)) {
                            switch (position) {
                                case 4:
                                    FPXPaymentFragment.tempBankType = "01";
                                    break;
                                case 5:
                                    FPXPaymentFragment.tempBankType = "02";
                                    break;
                            }

                            // A bank picked under the previous type no longer applies, so the
                            // name, code and status are reset before rebinding. After the reset,
                            // row 7 shows the select prompt again.
                            FPXPaymentFragment.tempBankName = "";
                            FPXPaymentFragment.tempBankCode = "";
                            FPXPaymentFragment.tempBankStatus = false;

                            // Rebinds every row so that both arrows and the bank row reflect the
                            // newly selected type.
                            notifyDataSetChanged();

                            try {
                                // Shows the fragment's progress bar, then requests data for the
                                // new type with a JSON body that carries it under "bty".
                                FPXPaymentFragment.progressBar.setVisibility(View.VISIBLE);
                                JSONObject params = new JSONObject();
                                params.put("bty", FPXPaymentFragment.tempBankType);
                                FPXPaymentFragment.fetchDataFromServer(params, getActivity(AdapterFPXPayment.this));
                            }
                            catch (Exception ex) {
                            }
                        }
                    }
                });
                break;
            case Jkey.ViewTypeNote:
                NoteViewHolder noteViewHolder = (NoteViewHolder) holder;
                switch (position) {
                    case 6:
                        NoteViewHolder.getTvNote(noteViewHolder).setText(activity.getResources().getString(R.string.FPX_LIMIT));
                        break;
                    case 9:
                        // The footer and the terms label are joined with exactly one space, which
                        // the span offsets below rely on.
                        String footer = activity.getResources().getString(R.string.FPX_FOOTER);
                        String termsLink = activity.getResources().getString(R.string.bank_FPX_TnC);
                        String footerText = footer + " " + termsLink;
                        SpannableString spannableString = new SpannableString(footerText);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mepsfpx.com.my/FPXMain/termsAndConditions.jsp"));
                                getActivity(AdapterFPXPayment.this).startActivity(browserIntent);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        };
                        // The span starts at footer.length() + 1 to skip the joining space, so
                        // only termsLink is tappable. For example, if footer is 10 characters long,
                        // the span runs from index 11 to the end.
                        spannableString.setSpan(clickableSpan, footer.length() + 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        NoteViewHolder.getTvNote(noteViewHolder).setText(spannableString);
                        // LinkMovementMethod is what lets the span receive taps. The transparent
                        // highlight stops the tapped text from being tinted.
                        NoteViewHolder.getTvNote(noteViewHolder).setMovementMethod(LinkMovementMethod.getInstance());
                        NoteViewHolder.getTvNote(noteViewHolder).setHighlightColor(Color.TRANSPARENT);
                        break;
                }
                break;
            case Jkey.ViewTypeHeader:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                HeaderViewHolder.getTvHeader(headerViewHolder).setText(activity.getResources().getString(R.string.FPX_BANK_TYPE));
                break;
            case Jkey.ViewTypeEmail:
                final EmailViewHolder emailViewHolder = (EmailViewHolder) holder;
                EmailViewHolder.getTvTitle(emailViewHolder).setText(activity.getResources().getString(R.string.FPX_EMAIL));
                // Seeds the field from tempEmail, and the watcher then copies every edit back
                // there. Because the text is set before the watcher is added in this bind, that
                // setText is not echoed back, and a rebind restores the typed value from the
                // static field.
                EmailViewHolder.getEtEmail(emailViewHolder).setText(FPXPaymentFragment.tempEmail);
                EmailViewHolder.getEtEmail(emailViewHolder).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        FPXPaymentFragment.tempEmail = EmailViewHolder.getEtEmail(emailViewHolder).getText().toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
                break;
        }
    }

    /**
     * Base view holder for all item types
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public static class EmptyViewHolder extends ViewHolder {
        private EmptyViewHolder(View view) {
            super(view);
        }
    }

    public static class ImageViewHolder extends ViewHolder {
        public ImageView img_logo;


        private ImageViewHolder(View view) {
            super(view);
            img_logo = view.findViewById(R.id.img_logo);
        }
    }

    public static class TextViewHolder extends ViewHolder {
        public TextView tv_title, tv_details;
        public LinearLayout ll_item;

        private TextViewHolder(View view) {
            super(view);
            // Each holder stores itself as the tag of its root view.
            view.setTag(this);
            tv_title = view.findViewById(R.id.tv_title);
            tv_details = view.findViewById(R.id.tv_details);
            ll_item = view.findViewById(R.id.ll_item);
        }

        public static TextView getTvTitle(TextViewHolder textViewHolder) {
            return textViewHolder.tv_title;
        }

        public static TextView getTvDetails(TextViewHolder textViewHolder) {
            return textViewHolder.tv_details;
        }

        public static LinearLayout getLlItem(TextViewHolder textViewHolder) {
            return textViewHolder.ll_item;
        }
    }

    public static class BankViewHolder extends ViewHolder {
        public TextView tv_title;
        public AppCompatImageView img_arrow;
        public LinearLayout ll_item;

        private BankViewHolder(View view) {
            super(view);
            view.setTag(this);
            tv_title = view.findViewById(R.id.tv_title);
            img_arrow = view.findViewById(R.id.img_arrow);
            ll_item = view.findViewById(R.id.ll_item);
        }

        public static TextView getTvTitle(BankViewHolder bankViewHolder) {
            return bankViewHolder.tv_title;
        }

        public static AppCompatImageView getImgArrow(BankViewHolder bankViewHolder) {
            return bankViewHolder.img_arrow;
        }

        public static LinearLayout getLlItem(BankViewHolder bankViewHolder) {
            return bankViewHolder.ll_item;
        }
    }

    public static class NoteViewHolder extends ViewHolder {
        public TextView tv_note;

        private NoteViewHolder(View view) {
            super(view);
            view.setTag(this);
            tv_note = view.findViewById(R.id.tv_note);
        }

        public static TextView getTvNote(NoteViewHolder noteViewHolder) {
            return noteViewHolder.tv_note;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public TextView tv_header;


        private HeaderViewHolder(View view) {
            super(view);
            view.setTag(this);
            tv_header = view.findViewById(R.id.tv_header);
        }

        public static TextView getTvHeader(HeaderViewHolder headerViewHolder) {
            return headerViewHolder.tv_header;
        }
    }

    public static class EmailViewHolder extends ViewHolder {
        public TextView tv_title;
        public AppCompatEditText et_email;

        private EmailViewHolder(View view) {
            super(view);
            view.setTag(this);
            tv_title = view.findViewById(R.id.tv_title);
            et_email = view.findViewById(R.id.et_email);
        }

        public static TextView getTvTitle(EmailViewHolder emailViewHolder) {
            return emailViewHolder.tv_title;
        }

        public static AppCompatEditText getEtEmail(EmailViewHolder emailViewHolder) {
            return emailViewHolder.et_email;
        }
    }

    /**
     * Parses the total that the binding of row 2 stored. Until that row has been bound,
     * listDetail[2] is still null and parsing it throws.
     */
    public static double getTotalAmount() {
        return Double.parseDouble(listDetail[2]);
    }
}
