/*
 * Lists SIM subscriptions in two sections: the physical SIM from the non-embedded subscription,
 * then the eSIM profiles. The fragment observes its own lifecycle from onAttach to onDestroyView,
 * and each ON_RESUME rebuilds the rows and hands them to the adapter. Tapping a row opens
 * ProfileManageV2Activity with that row's ICCID. When that screen returns RESULT_OK, the hosting
 * ProfileListV2Activity is asked to refresh.
 */
package com.miui.euicc.ui.main.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.miui.euicc.LpaApplication;
import com.miui.euicc.profileassistant.android.AndroidProfile;
import com.miui.euicc.profileassistant.util.SimCardUtil;
import com.miui.euicc.ui.BaseFragment;
import com.miui.euicc.widget.ProfileListItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import adapter.ProfileListAdapter;
import miuix.appcompat.app.ProgressDialog;
import miuix.recyclerview.widget.RecyclerView;

import pair.IndexedValue;

import app.euicc2.ProfileList;

public class ProfileListV2Fragment extends BaseFragment implements LifecycleEventObserver {
    FirebaseAnalytics analytics;
    private ProfileListAdapter adapter;
    private RecyclerView recyclerView;
    ProgressDialog progressDialog = null;
    /**
     * Request code for the manage screen; onActivityResult acts only on results that carry this
     * value.
     */
    int requestCode = 200;

    // Type 0 is a section header, type 2 is a profile row.
    private List buildItems() {
        List<IndexedValue> items = new ArrayList<>();
        SubscriptionInfo subInfo = SimCardUtil.getInstance().getNonEmbeddedSubscriptionInfo();
        if (subInfo != null) {
            items.add(new IndexedValue(0, getString(2131755608)));
            items.add(new IndexedValue(2, subInfo));
        }
        // This list is sorted in place below before its rows are appended.
        List<AndroidProfile> embeddedProfiles = (List) ProfileList.getProfileList();
        if (!embeddedProfiles.isEmpty()) {
            items.add(new IndexedValue(0, getString(2131755602)));
            // Enabled profiles first, ordered by slot; disabled ones last.
            Collections.sort(embeddedProfiles, new Comparator<AndroidProfile>() {
                @Override
                public int compare(AndroidProfile o1, AndroidProfile o2) {
                    // The sort key is the slot index for an enabled profile and 2 for a disabled
                    // one, so enabled at slot 0 (key 0), enabled at slot 1 (key 1), disabled (key
                    // 2) come out in that order. Collections.sort is stable, so profiles with
                    // equal keys keep their incoming order.
                    return Integer.compare((o1.isEnabled() ? SimCardUtil.getInstance().getSimSlotIndex(o1.getIccidString()) + 0 : 2), (o2.isEnabled() ? 0 + SimCardUtil.getInstance().getSimSlotIndex(o2.getIccidString()) : 2));
                }
            });
            for (AndroidProfile profile : embeddedProfiles) {
                items.add(new IndexedValue(2, profile));
            }
        }
        return items;
    }

    @Override
    public void onActivityResult(int requestCode2, int resultCode, Intent intent) {
        // -1 is RESULT_OK. The refresh goes through the activity, so the cast requires the host to
        // be ProfileListV2Activity.
        if (requestCode2 == this.requestCode && getActivity() != null && resultCode == -1) {
            ((ProfileListV2Activity) getActivity()).refreshList();
        }
        super.onActivityResult(requestCode2, resultCode, intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This registration is what drives refreshList on ON_RESUME; the fragment's own onResume
        // adds nothing.
        getLifecycle().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onDestroyView() {
        // Paired with the addObserver in onAttach.
        getLifecycle().removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View buildView = inflater.inflate(2131558462, container, false);
        this.recyclerView = buildView.findViewById(2131362294);
        return buildView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.progressDialog != null && !getActivity().isFinishing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                // Runs on every return to the foreground, including coming back from the manage
                // screen, so rows reflect the current profile state.
                refreshList();
                return;
            case ON_ANY:
                // ON_ANY is a match-all value that is never dispatched as a real event, so
                // receiving it is treated as an error.
                throw new IllegalArgumentException("ON_ANY must not been send by anybody");
            default:
                return;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Orientation 1 is vertical, not reversed.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        this.recyclerView.addItemDecoration(new ProfileListItemDecoration());
        this.adapter = new ProfileListAdapter();
        this.adapter.setOnItemClickListener(new ProfileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, IndexedValue item) {
                String iccid;
                if (ProfileListV2Fragment.this.getActivity() != null && !ProfileListV2Fragment.this.getActivity().isDestroyed()) {
                    // A profile row yields its ICCID string and a SubscriptionInfo row its
                    // getIccId(); any other value, such as a header's string, yields an empty
                    // ICCID.
                    Object value = item.getValue();
                    if (value instanceof AndroidProfile) {
                        iccid = ((AndroidProfile) value).getIccidString();
                    } else {
                        Object value2 = item.getValue();
                        iccid = value2 instanceof SubscriptionInfo ? ((SubscriptionInfo) value2).getIccId() : "";
                    }
                    Intent intent = new Intent(ProfileListV2Fragment.this.getActivity(), ProfileManageV2Activity.class);
                    intent.putExtra("iccid", iccid);
                    ProfileListV2Fragment.this.startActivityForResult(intent, ProfileListV2Fragment.this.requestCode);
                }
            }
        });
        this.recyclerView.setAdapter(this.adapter);
        LpaApplication.getInstance().setAutoEnter(false);
    }

    /**
     * Replaces every row and signals a full data-set change rather than per-item updates.
     */
    public void refreshList() {
        List<IndexedValue> items = buildItems();
        // An empty result clears the rows. The adapter must exist, which holds because this runs
        // on ON_RESUME, after onViewCreated.
        this.adapter.setItems(items);
        this.adapter.notifyDataSetChanged();
    }
}
