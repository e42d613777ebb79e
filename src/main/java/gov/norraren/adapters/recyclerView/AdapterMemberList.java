/*
 * Shows Member records as cards, where each member's own viewType chooses between a detail card
 * and an empty card. onBindViewHolder copies the name, number, wage, contributions and ID into the
 * detail card. When reqCheck is on, it picks a help icon or an avatar. It also toggles a
 * minimum-wage alert and writes that result back into the member's isLessThanMinWages flag. A card
 * tap reaches OnRecyclerViewItemClickListener with the view holder, which is taken from the card's
 * tag. The listener must be set before holders are created, because onCreateViewHolder wires the
 * click only when a listener is already present.
 */
package gov.norraren.adapters.recyclerView;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import gov.norraren.R;
import gov.norraren.models.Member;
import gov.norraren.utils.Utils;
import gov.norraren.views.formA.createNew.FormAWizardFragment;

import java.util.List;

/**
 * AdapterMemberList gives the list of the employee members
 */

public class AdapterMemberList extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public static final int EMPLOYEE = 0;
    public static final int EMPTY = 1;
    /**
     * When true, a bound member that looks incomplete or has doubtful amounts gets the help icon
     * instead of the avatar.
     */
    public boolean reqCheck = false;
    /**
     * Used by reference; add, remove and update change the caller's list and send the matching
     * notification.
     */
    public List<Member> mItems;

    public void setRecyclerViewItemClickListener(OnRecyclerViewItemClickListener recyclerViewItemClickListener) {
        mRecyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    public OnRecyclerViewItemClickListener mRecyclerViewItemClickListener;

    public AdapterMemberList(List<Member> items) {
        mItems = items;
    }

    public AdapterMemberList(List<Member> items, boolean reqShorageCheck) {
        reqCheck = reqShorageCheck;
        mItems = items;
    }


    public void add(Member item, int position) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no positions are requested.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the member itself, so the list decides for each row whether a detail
        // card or an empty card is shown.
        return mItems.get(position).viewType;
    }

    /**
     * The format calls below run without an explicit locale.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == EMPLOYEE) {
            Member member = mItems.get(position);

            ViewHolderMember holderMember = (ViewHolderMember) holder;
            ViewHolderMember.getMlName(holderMember).setText(member.memberName);

            // The wage goes through the cent-aware currency formatter, while the two contributions
            // are printed as plain integers.
            ViewHolderMember.getMlWage(holderMember).setText(Utils.currencyCentFormat(member.wage));
            ViewHolderMember.getMlSelfAmt(holderMember).setText(String.format("%d", member.selfContribution));
            ViewHolderMember.getMlCompAmt(holderMember).setText(String.format("%d", member.compContribution));

            // A blank number shows as a dash, but a blank ID number clears the ID line instead of
            // showing the type alone.
            if (member.epfNo.length() > 0) {
                ViewHolderMember.getMlNo(holderMember).setText(member.epfNo);
            } else {
                ViewHolderMember.getMlNo(holderMember).setText("-");
            }

            if (member.IdNo.length() > 0) {
                String idValue = String.format("%s : %s", member.IdType, member.IdNo);
                ViewHolderMember.getMlIDType(holderMember).setText(idValue);
            } else {
                ViewHolderMember.getMlIDType(holderMember).setText("");
            }


            // The holder itself is the tag, so onClick can pass it to the listener, which can then
            // read its position.
            holderMember.cardView.setTag(holder);

            // The help icon appears if either of two checks matches, and the avatar otherwise. The
            // second check covers an empty name, a blank or PP ID type code with no number, or any
            // other ID type code with no ID number.
            if (reqCheck) {
                // First check: no contribution at all, or a wage above 0 and at most 10.00. A wage
                // of 8.5 gets the help icon whatever the other fields hold.
                if (((member.selfContribution + member.compContribution) == 0) || ((member.wage > 0) && (member.wage <= 10.00))) {
                    ViewHolderMember.getImageView(holderMember).setImageResource(R.drawable.help_circle);
                } else if ((member.memberName.length() == 0) || ((member.IdTypeCode.trim().equals("") || member.IdTypeCode.equals("PP")) && (member.epfNo.length() == 0)) || ((!member.IdTypeCode.trim().equals("") && !member.IdTypeCode.equals("PP")) && (member.IdNo.length() == 0)))
                    ViewHolderMember.getImageView(holderMember).setImageResource(R.drawable.help_circle);
                else {
                    ViewHolderMember.getImageView(holderMember).setImageResource(R.drawable.avatar);

                }
            } else {
                ViewHolderMember.getImageView(holderMember).setImageResource(R.drawable.avatar);
            }

            // The member's flag is rewritten on every bind, so it reflects only rows that have
            // been bound.
            if (isLessThanMinWages(member.IdTypeCode, member.wage, member.compContribution, member.selfContribution)) {
                ViewHolderMember.getTextviewMinimumWageAlert(holderMember).setVisibility(View.VISIBLE);
                member.isLessThanMinWages = true;
            } else {
                ViewHolderMember.getTextviewMinimumWageAlert(holderMember).setVisibility(View.GONE);
                member.isLessThanMinWages = false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps come only from detail cards, whose tag holds their ViewHolderMember.
        if (mRecyclerViewItemClickListener != null)
            mRecyclerViewItemClickListener.onItemClick(view, (ViewHolderMember) view.getTag());
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;

        switch (viewType) {
            case EMPLOYEE:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_card_item_member, parent, false);
                // The click is wired only if a listener exists at creation time; holders made
                // earlier stay unclickable even after a listener is set.
                ViewHolderMember holderMember = new ViewHolderMember(v);
                if (mRecyclerViewItemClickListener != null) {
                    holderMember.cardView.setOnClickListener(this);
                    holderMember.cardView.setClickable(true);
                }
                return holderMember;
            case EMPTY:
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycler_view_card_item_member_empty, parent, false);
                return new ViewHolderEmpty(v);
        }
    }

    public void remove(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Replaces the row and asks for a rebind, which re-runs the icon and minimum-wage checks for
     * that member.
     */
    public void update(Member member, int position) {
        mItems.set(position, member);
        notifyItemChanged(position);
    }


    /**
     * Static nested class; the static getters return its fields to onBindViewHolder.
     */
    public static class ViewHolderMember extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView mlName;
        public TextView mlNo;
        public TextView mlWage;
        public TextView mlSelfAmt;
        public TextView mlCompAmt;
        public TextView mlIDType;
        public ImageView mImageView;
        public TextView textviewMinimumWageAlert;

        private ViewHolderMember(View view) {
            super(view);
            cardView = view.findViewById(R.id.cardView);
            mlName = view.findViewById(R.id.textViewMLName);
            mlNo = view.findViewById(R.id.textViewMLNo);
            mlWage = view.findViewById(R.id.textViewMLWage);
            mlSelfAmt = view.findViewById(R.id.textViewMLSelfAmt);
            mlCompAmt = view.findViewById(R.id.textViewMLCompAmt);
            mlIDType = view.findViewById(R.id.textViewIDType);
            mImageView = view.findViewById(R.id.imageViewMLIcon);
            textviewMinimumWageAlert = view.findViewById(R.id.textviewMinimumWageAlert);
        }

        public static TextView getMlName(ViewHolderMember holderMember) {
            return holderMember.mlName;
        }

        public static TextView getMlWage(ViewHolderMember holderMember) {
            return holderMember.mlWage;
        }

        public static TextView getMlSelfAmt(ViewHolderMember holderMember) {
            return holderMember.mlSelfAmt;
        }

        public static TextView getMlCompAmt(ViewHolderMember holderMember) {
            return holderMember.mlCompAmt;
        }

        public static TextView getMlNo(ViewHolderMember holderMember) {
            return holderMember.mlNo;
        }

        public static TextView getMlIDType(ViewHolderMember holderMember) {
            return holderMember.mlIDType;
        }

        public static ImageView getImageView(ViewHolderMember holderMember) {
            return holderMember.mImageView;
        }

        public static TextView getTextviewMinimumWageAlert(ViewHolderMember holderMember) {
            return holderMember.textviewMinimumWageAlert;
        }
    }

    public class ViewHolderEmpty extends RecyclerView.ViewHolder {

        private ViewHolderEmpty(View view) {
            super(view);
        }
    }

    /**
     * Receives the tapped card and its view holder.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Returns true only for ID type codes other than PP, and only while
     * FormAWizardFragment.needChecking is set. Zero amounts are skipped, so the alert is raised by
     * a nonzero wage below minimumWage, or by a nonzero employer or employee contribution below
     * its minimum. For example, if minimumWage were 500, a wage of 0 would pass this test and a
     * wage of 300 would fail it.
     */
    private boolean isLessThanMinWages(String idTypeCode, double wage, long compContribution, long employeeContribution) {
        boolean alert = false;
        if (!idTypeCode.equals("PP") && FormAWizardFragment.needChecking) {
            if ((wage != 0) && (wage < FormAWizardFragment.minimumWage))
                alert = true;
            else if ((compContribution != 0) && (compContribution < FormAWizardFragment.minimumEmployerContribution))
                alert = true;
            else if ((employeeContribution != 0) && (employeeContribution < FormAWizardFragment.minimumEmployeeContribution))
                alert = true;
        }

        return alert;
    }
}
