/*
 * Edits one team's notification setting inside NotificationSetting. The stored value is an int: -1
 * means notifications are off, and any other value is the index of the chosen entry in
 * team_notif_options. onCreateView reads this value from MATeamsCache for the activity's teamId,
 * then sets the switch and the ticked row. Toggling the switch shows or hides the option list.
 * sendSaveData sends the current choice through RequestUtility.setGroupNotificationSetting, but
 * only once isDirty is set, which onCheckedChanged does.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.lang.ref.WeakReference;

public class TeamNotificationSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    public static String TAG = "TeamNotificationSettingsFragment";
    SwitchCompat settingSwitch;
    LinearLayout optionsLayout;
    RecyclerView optionsRecycler;
    TeamNotifOptionAdapter optionAdapter;
    public boolean isDirty = false;
    /**
     * Holds -1 for off, otherwise the selected option index. It is refreshed from the cache in
     * onCreateView and recomputed in sendSaveData.
     */
    int savedSetting = -1;
    private WeakReference<TeamNotificationSettingsFragment> listenerRef;

    private NotificationSetting getSettingActivity(){
        return (NotificationSetting) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _view = inflater.inflate(R.layout.team_notification_settings_layout, container, false);

        listenerRef = new WeakReference<>(this);

        // The header title is set only while the fragment is attached to an activity.
        NotificationSetting _activity =((NotificationSetting)getActivity());
        if (_activity!=null) {
            _activity.headerBar.setActivityName(getString(R.string.str_edit_notifications), _activity, true);
        }

        settingSwitch = _view.findViewById(R.id.team_notifications_setting_switch);
        // The listener is attached before the initial setChecked below. If the layout starts the
        // switch unchecked, loading a saved setting therefore runs onCheckedChanged and sets
        // isDirty.
        settingSwitch.setOnCheckedChangeListener(listenerRef.get());

        optionsLayout = _view.findViewById(R.id.team_notif_options_layout);

        optionsRecycler = _view.findViewById(R.id.teamNotifOptionsRecyclerView);
        optionsRecycler.addItemDecoration(new SimpleDividerItemDecoration(getSettingActivity()));
        optionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        optionAdapter  = new TeamNotifOptionAdapter(getActivity(), getResources().getStringArray(R.array.team_notif_options));
        optionsRecycler.setAdapter(optionAdapter);

        // Requires the team to be present in MATeamsCache. A null project here throws
        // NullPointerException.
        savedSetting = MATeamsCache.getProject(getSettingActivity().teamId).notificationSetting;
        if (savedSetting!=-1){
            // Set before the first bind so the saved option shows its tick. For example, a saved
            // value of 2 ticks the third row.
            optionAdapter.selectedPosition =savedSetting;
            settingSwitch.setChecked(true);
            optionsLayout.setVisibility(View.VISIBLE);
        } else {
            settingSwitch.setChecked(false);
            optionsLayout.setVisibility(View.GONE);
        }

        return  _view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the switch directly instead of the isChecked argument. Both refer to the same
        // switch, so they match.
        if (settingSwitch!=null){
            if (settingSwitch.isChecked()){
                optionsLayout.setVisibility(View.VISIBLE);
            } else {
                optionsLayout.setVisibility(View.GONE);
            }
        }
        isDirty = true;
    }

    public class TeamNotifOptionAdapter extends RecyclerView.Adapter {
        String[] options;
        private LayoutInflater inflater;
        /**
         * Starts at -1, which ticks no row. It is read back by sendSaveData.
         */
        int selectedPosition = -1;
        final TeamNotificationSettingsFragment fragment = TeamNotificationSettingsFragment.this;

        TeamNotifOptionAdapter(Context context, String[] options){
            inflater = LayoutInflater.from(context);
            this.options = options;
        }

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View _view = inflater.inflate(R.layout.filter_option_item, parent, false);
            return new OptionViewHolder(_view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            OptionViewHolder _holder = (OptionViewHolder)holder;
            _holder.label.setText(options[position]);
            // Each bind attaches a new listener that carries that row's position.
            _holder.itemView.setOnClickListener(new TeamNotifOptionClickListener(this,position));
            // Only the row equal to selectedPosition shows the tick, so at most one row is ticked.
            if (position==selectedPosition){
                _holder.tickImage.setVisibility(View.VISIBLE);
            } else {
                _holder.tickImage.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return options.length;
        }

        class OptionViewHolder extends RecyclerView.ViewHolder{
            TextView label;
            ImageView tickImage;

            OptionViewHolder(@NonNull View itemView) {
                super(itemView);

                label = itemView.findViewById(R.id.filterHeader);
                tickImage = itemView.findViewById(R.id.filterTickImg);
            }
        }
    }

    protected void sendSaveData() {
        if (isDirty) {
            // For example, the switch on with row 1 selected sends "1". The switch off sends "-1"
            // whatever row is selected. The switch on with no row selected also sends "-1".
            if (settingSwitch.isChecked()){
                savedSetting = optionAdapter.selectedPosition;
            } else {
                savedSetting = -1;
            }
            RequestUtility.setGroupNotificationSetting((NotificationSetting) getActivity(), savedSetting+"", getSettingActivity().teamId);
        }
    }
}
