package adapter;

import android.telephony.SubscriptionInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.euicc.R;
import com.miui.euicc.profileassistant.android.AndroidProfile;
import com.miui.euicc.profileassistant.util.SimCardUtil;
import com.miui.euicc.util.ProfileUtil;
import com.miui.euicc.widget.SimView;

import java.util.ArrayList;
import java.util.List;

import pair.IndexedValue;

/**
 * Rows of the v2 profile list. The view type is the item's index: 0 is a section header (a
 * String), 2 a card (an AndroidProfile or the physical SIM's SubscriptionInfo) shown as a SimView.
 */
public class ProfileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told which card was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, IndexedValue item);
    }

    private List<IndexedValue> items = new ArrayList<>();
    private OnItemClickListener listener;

    public void setItems(List<IndexedValue> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == 0 ? new TextView(parent.getContext()) : new SimView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IndexedValue item = items.get(position);
        if (item.getIndex() == 0) {
            ((TextView) holder.itemView).setText((String) item.getValue());
            return;
        }
        SimView simView = (SimView) holder.itemView;
        boolean enabled;
        if (item.getValue() instanceof AndroidProfile) {
            AndroidProfile profile = (AndroidProfile) item.getValue();
            enabled = profile.isEnabled();
            simView.setTitle(profile.getDisplayName());
            simView.setSummary(ProfileUtil.Companion.getInstance().getStatusText(profile));
        } else {
            SubscriptionInfo info = (SubscriptionInfo) item.getValue();
            enabled = SimCardUtil.getInstance().isSubActive(info.getSubscriptionId());
            simView.setTitle(info.getDisplayName());
            simView.setSummary(enabled ? R.string.enabled : R.string.disabled);
        }
        simView.setSelected(enabled);
        simView.setOnItemClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition(), item);
            }
        });
    }
}
