/*
 * Shows a dialog anchored to the bottom of the screen with two side-by-side lists, one for picking
 * a group and one, optionally, for picking an item inside it. onCreate reads the arguments and
 * builds an ExpandableAdapter: type 0 gives provinces from the assets with nested cities, and type
 * 1 gives a flat list built from the bank map. onViewCreated wires both lists and checks the
 * starting positions. A click either opens the child list or reports the choice to the host
 * activity and closes the dialog through removeSelf. The host activity must implement both
 * listener interfaces, and the checked positions are kept across recreation through the saved
 * state.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.BankListContent;
import com.belvilor.android.vertical_streetdance.content.ExpandableContent;
import com.belvilor.android.vertical_streetdance.ui.adapters.ExpandableAdapter;
import com.belvilor.android.vertical_streetdance.utils.AssetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpandableSelectorDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Both lists are set in onViewCreated and cleared in onDestroyView, so they are null outside
     * the view's lifetime.
     */
    public ListView groupListView;
    public ListView childListView;
    private List<ExpandableContent> cityList;
    private LayoutInflater inflater;
    /**
     * This is the position checked when the dialog opens and the baseline for deciding whether a
     * click is a new choice; it is read from the arguments with default 0 and changed only after a
     * pick that has no child.
     */
    public int checkedGroup;
    public int checkedChild;

    private ExpandableAdapter expandableAdapter;
    /**
     * When false, the child list stays hidden and every group click ends as a group selection.
     */
    private boolean showChild = true;

    /**
     * This value picks the adapter in onCreate and is passed back on dismiss; it is -1 when no
     * argument is given, and then neither adapter branch runs.
     */
    private int type = -1;
    private BankListContent bankListContent;

    /**
     * Scrolls to and checks the group row, and when that group has children, swaps in its child
     * adapter, shows the child list and checks the child row. A group of -1 skips the child part,
     * so only the group list is touched.
     */
    private void initCheckState(int checkedGroup, int checkedChild) {
        groupListView.setSelection(checkedGroup);
        groupListView.setItemChecked(checkedGroup, true);
        if (checkedGroup != -1 && getExpandableAdapter().hasChild(checkedGroup)) {
            ListAdapter childAdapter = getExpandableAdapter().getChildAdapter(checkedGroup);
            childListView.setAdapter(childAdapter);
            childListView.setVisibility(View.VISIBLE);
            childListView.setSelection(checkedChild);
            childListView.setItemChecked(checkedChild, true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both interfaces are taken from the activity alone; if either is missing, attaching fails
        // with IllegalStateException before the dialog can show.
        if (!(activity instanceof ItemSelectedListener)) {
            throw new IllegalStateException("Activity, parent fragment or target fragment must implement ItemSelectedListener");
        }
        this.listener = (ItemSelectedListener) activity;

        if (!(activity instanceof OnDialogDismissListener)) {
            throw new IllegalStateException("Activity, parent fragment or target fragment must implement OnDialogDismissListener");
        }

        this.dialogDismissListener = (OnDialogDismissListener) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar);
        cityList = AssetUtil.getProvinceList(getActivity());

        // Without arguments, checkedGroup and checkedChild keep 0, type keeps -1 and showChild
        // stays true.
        if (getArguments() != null) {
            type = getArguments().getInt("type", -1);
            checkedGroup = getArguments().getInt("checkedGroup", 0);
            checkedChild = getArguments().getInt("checkedChild", 0);
            showChild = getArguments().getBoolean("showChild", true);
            bankListContent = (BankListContent) getArguments().getSerializable("bankList");
        }

        if (type == 0) {
            expandableAdapter = new GroupCityAdapter(cityList);
        } else if (type == 1) {
            List<ExpandableContent> bankInfos = new ArrayList<>();
            // Each map entry becomes one flat row, built with the value first and the key second;
            // row order follows the map's own iteration order.
            Set<Map.Entry<String, String>> entrys = bankListContent.bankArray.entrySet();
            for (Map.Entry<String, String> e : entrys) {
                bankInfos.add(new ExpandableContent(e.getValue(), e.getKey()));
            }
            expandableAdapter = new BankOptionAdapter(bankInfos);
        }
    }

    private OnDialogDismissListener dialogDismissListener;

    public interface OnDialogDismissListener {
        void onDialogDismiss(int which);
    }

    /**
     * Order matters: the dismiss listener hears the type first, the back stack is popped only
     * while the activity is not finishing, the fragment is removed, and the dialog is then
     * dismissed allowing state loss so this can still run after the state is saved.
     */
    public void removeSelf() {
        if (dialogDismissListener != null) {
            dialogDismissListener.onDialogDismiss(type);
        }
        if (getFragmentManager() != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getFragmentManager().popBackStack();
            }
            getFragmentManager().beginTransaction().remove(this).commit();
        }
        if (getDialog() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.travel__around_category_expand_dialog, null);
        LinearLayout listContainerLayout = (LinearLayout) view.findViewById(R.id.list_container);
        // Without "dialog_height" the list container fills its parent.
        int height = LayoutParams.MATCH_PARENT;
        if (getArguments() != null && getArguments().containsKey("dialog_height")) {
            height = getArguments().getInt("dialog_height", LayoutParams.MATCH_PARENT);
        }
        listContainerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog can be cancelled both by the back key and by a touch outside the window.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        windowDeploy(dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Padding is 8dp on each side, e.g. 16 px at density 2.0, and is applied only when the
        // fragment shows as a dialog and a subclass enables showWithPadding.
        if (getShowsDialog() && showWithPadding()) {
            final int padding = (int) (8 * getResources().getDisplayMetrics().density);
            view.setPadding(padding, 0, padding, 0);
        }
        groupListView = (ListView) view.findViewById(R.id.group_list);
        childListView = (ListView) view.findViewById(R.id.child_list);
        updateGroupAndChildListViewWeight();
        groupListView.setOnItemClickListener(this);
        childListView.setOnItemClickListener(this);

        if (!showChild) {
            childListView.setVisibility(View.GONE);
        }

        // The group adapter must be set before initCheckState so that the checked and selected
        // positions refer to loaded rows.
        groupListView.setAdapter(getExpandableAdapter().getGroupListAdapter());
        initCheckState(checkedGroup, checkedChild);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Adapters and click listeners are detached before the references are dropped, so the old
        // lists no longer point back to this fragment once the view is gone.
        groupListView.setAdapter(null);
        childListView.setAdapter(null);
        groupListView.setOnItemClickListener(null);
        childListView.setOnItemClickListener(null);
        groupListView = null;
        childListView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved once the view is destroyed, so a later restore from that bundle reads 0
        // for each missing key.
        if (groupListView != null && childListView != null) {
            outState.putInt("groupListCheckedPosition", groupListView.getCheckedItemPosition());
            outState.putInt("childListCheckedPosition", childListView.getCheckedItemPosition());
            outState.putInt("childVisibility", childListView.getVisibility());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // This runs after onViewCreated, so saved positions overwrite the initial ones; any saved
        // visibility other than VISIBLE, including INVISIBLE, becomes GONE.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) {
            initCheckState(checkedGroup, checkedChild);
        } else {
            initCheckState(savedInstanceState.getInt("groupListCheckedPosition"), savedInstanceState.getInt("childListCheckedPosition"));
            childListView.setVisibility(savedInstanceState.getInt("childVisibility") == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }


    protected boolean showWithPadding() {
        return false;
    }

    /**
     * Anchors the window to the bottom edge at y 0 with a 0.6 dim behind it; its height comes from
     * the "height" argument, which reads 0 when absent, and getArguments must be non-null here.
     */
    public void windowDeploy(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.y = 0;
        wl.height = getArguments().getInt("height");
        wl.gravity = Gravity.BOTTOM;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wl.dimAmount = 0.6f;
        window.setAttributes(wl);
    }

    /**
     * Widths of 0 let the weights split the row, e.g. weights 1 and 2 give the group list one
     * third of the width.
     */
    protected void setGroupAndChildListViewWeight(int groupWeight, int childWeight) {
        groupListView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, groupWeight));
        childListView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, childWeight));
    }

    /**
     * Subclasses can override this to change the equal 1:1 split applied in onViewCreated.
     */
    protected void updateGroupAndChildListViewWeight() {
        setGroupAndChildListViewWeight(1, 1);
    }

    private ItemSelectedListener listener;

    public interface ItemSelectedListener {
        void onGroupSelected(Object item, int position);

        void onChildSelected(Object groupItem,
                             Object childItem,
                             int groupPosition,
                             int childPosition);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A group click either expands the group or finishes the dialog, while a child click
        // always finishes it.
        if (parent == groupListView) {
            groupListView.setItemChecked(position, true);
            if (getExpandableAdapter().hasChild(position) && showChild) {
                childListView.setVisibility(View.VISIBLE);
                childListView.setAdapter(getExpandableAdapter().getChildAdapter(position));
                // Returning to the group that was checked on opening restores its checked child.
                if (position == checkedGroup && checkedChild != -1) {
                    childListView.setItemChecked(checkedChild, true);
                }
            } else {
                // Picking the already checked group again closes the dialog without a callback.
                if (checkedGroup != position) {
                    listener.onGroupSelected(groupListView.getAdapter().getItem(position), position);
                    checkedGroup = position;
                }
                removeSelf();
            }
        } else {
            // The group comes from the group list's checked row, not from checkedGroup. Example:
            // if the dialog opened on group 2 child 5, tapping group 3 then child 0 reports group
            // 3 child 0, while tapping group 2 then child 5 reports nothing and just closes.
            int groupPos = groupListView.getCheckedItemPosition();
            if (groupPos != checkedGroup || position != checkedChild) {
                listener.onChildSelected(groupListView.getAdapter().getItem(groupPos), childListView.getAdapter().getItem(position), groupPos, position);
            }
            removeSelf();
        }
    }

    protected ExpandableAdapter getExpandableAdapter() {
        return expandableAdapter;
    }

    /**
     * A plain name list used for both groups and children; rows are inflated with the inflater
     * stored in onCreateView, so it can only render after that call, and row ids equal positions.
     */
    final class ExpandableGroupAdapter extends BaseAdapter {

        private List<ExpandableContent> cityList;

        ExpandableGroupAdapter(List<ExpandableContent> cityList) {
            this.cityList = cityList;
        }

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the TextView kept in the tag instead of looking it up again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.checkable_option_item, null);
                viewHolder.cityTV = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.cityTV.setText(cityList.get(position).name);
            return convertView;
        }

        class ViewHolder {
            TextView cityTV;
        }
    }

    /**
     * This is the flat variant: no row reports an expandable child, and no child adapter is given.
     */
    final class BankOptionAdapter extends ExpandableAdapter {
        private ListAdapter groupAdapter;

        BankOptionAdapter(List<ExpandableContent> cityList) {
            groupAdapter = new ExpandableGroupAdapter(cityList);
        }

        @Override
        public boolean hasExpandableChild(int position) {
            return false;
        }

        @Override
        public ListAdapter getChildAdapter(int position) {
            return null;
        }

        @Override
        public ListAdapter getGroupListAdapter() {
            return groupAdapter;
        }
    }

    /**
     * Groups are the provinces, and each group's children come from its subContent list.
     */
    final class GroupCityAdapter extends ExpandableAdapter {
        private ListAdapter groupAdapter;
        private ListAdapter childAdapter;

        private List<ExpandableContent> provinceList;

        GroupCityAdapter(List<ExpandableContent> cityList) {
            provinceList = cityList;
            groupAdapter = new ExpandableGroupAdapter(cityList);
        }

        @Override
        public boolean hasExpandableChild(int position) {
            return provinceList.get(position).hasSubContent();
        }

        /**
         * A new child adapter is built on each call for a group with children; for a group without
         * them, the adapter from the last expandable group is returned, or null if there has been
         * none.
         */
        @Override
        public ListAdapter getChildAdapter(int position) {
            if (hasExpandableChild(position)) {
                childAdapter = new ExpandableGroupAdapter(provinceList.get(position).subContent);
            }
            return childAdapter;
        }

        @Override
        public ListAdapter getGroupListAdapter() {
            return groupAdapter;
        }
    }

}
