/*
 * Lets the user pick one territory from radio buttons and reports the chosen org structure id and
 * name to a BiConsumer when the dialog is dismissed. onCreateView builds one button per territory,
 * using each list index as the button id, and pre-checks the one matching the id from the
 * arguments. notifyOnSelect maps the checked id back to a list entry and updates the id and name
 * fields, on every check change and again on OK. dismiss then passes those fields to the consumer.
 * The consumer is held only in a field, so callers re-attach it with setConsumer when they find an
 * existing dialog.
 */
package com.solroren.sw.SWE.requests;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.function.java.BiConsumer;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModelColored;
import com.solroren.sw.general.territory.db.DbTerritoryFilters;

import java.util.List;

public class TerritoryChooseDialog extends DialogFragment
{
    /**
     * Tag under which the dialog is added and later looked up by showDialog and by callers.
     */
    public static final String DIALOG_TAG_TERRITORY = TerritoryChooseDialog.class
            .getCanonicalName();
    public static final String BUNDLE_ORG_STRUCTURE_ID = "TerritoryChooseDialog.BUNDLE_ORG_STRUCTURE_ID";

    private String mOrgStructureId;
    private String mOrgStructureName;
    private List<ListItemValueModelColored> mDbCollection;
    private RadioGroup mRadioGroup;
    private BiConsumer<String, String> consumer;

    public static TerritoryChooseDialog newInstance(BiConsumer consumer, String orgStructureId)
    {
        Bundle arguments = new Bundle();
        arguments.putString(BUNDLE_ORG_STRUCTURE_ID, orgStructureId);
        TerritoryChooseDialog instance = new TerritoryChooseDialog();
        instance.consumer = consumer;
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        // Commits while allowing state loss, so showing the dialog after the host has saved its
        // state does not throw; the dialog may then be lost if that state is restored.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        int screenWidth = (int) (getActivity().getResources()
                .getDisplayMetrics().widthPixels * 0.9);
        int screenHeight = (int) (getActivity().getResources()
                .getDisplayMetrics().heightPixels * 0.9);
        // The width is 90% of the shorter screen side: for 1080x1920 in portrait it is 972, and in
        // landscape at 1920x1080 the height side gives the same 972.
        if (screenHeight > screenWidth)
            getDialog().getWindow().setLayout(screenWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        else
            getDialog().getWindow().setLayout(screenHeight,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mOrgStructureId = getArguments().getString(BUNDLE_ORG_STRUCTURE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.frg_outlet_request_territory, null);
        layout.findViewById(R.id.dialog_territory_button_ok).setOnClickListener(view ->
        {
            notifyOnSelect();
            dismiss();
        });

        mDbCollection = DbTerritoryFilters.getTerritories(false, false);

        mRadioGroup = layout.findViewById(R.id.customers_radio_group);
        for (int i = 0; i < mDbCollection.size(); i++)
        {
            RadioButton radioButton = new RadioButton(layout.getContext());
            // The button id equals the entry's index in mDbCollection, which notifyOnSelect relies
            // on to map the checked id back to an entry.
            radioButton.setId(i);
            radioButton.setText(mDbCollection.get(i).filterValue);
            radioButton.setTextAppearance(layout.getContext(), R.style._TextAppearance_RadioButton);
            mRadioGroup.addView(radioButton);
        }

        int checkItemIndex = getItemForCheck(mDbCollection, mOrgStructureId);
        // The button is checked before the listener is attached, so this initial check does not
        // call notifyOnSelect and the name stays null until the selection changes or OK is
        // pressed.
        mRadioGroup.check(checkItemIndex);
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) ->
        {
            notifyOnSelect();
        });
        // Title removal is requested here, before the dialog fragment puts this view into the
        // dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void dismiss()
    {
        // Passes whatever the fields hold at this moment, so a dismiss reports either the last
        // selection or the id from the arguments.
        consumer.accept(mOrgStructureId, mOrgStructureName);
        super.dismiss();
    }

    private void notifyOnSelect()
    {
        ListItemValueModelColored itemValue = mDbCollection.get(mRadioGroup
                .getCheckedRadioButtonId());
        mOrgStructureId = itemValue.filterStringId;
        mOrgStructureName = itemValue.filterValue;
    }

    private int getItemForCheck(List<ListItemValueModelColored> collection,
                                String accountId)
    {
        int result = 0;
        for (int i = 0; i < collection.size(); i++)
        {
            // Returns the first index whose filterStringId matches, otherwise 0; for ids A, B, C
            // and a target of B it returns 1, and for an unknown id the first button is checked.
            if (accountId.equals(collection.get(i).filterStringId))
            {
                result = i;
                break;
            }
        }
        return result;
    }

    public static boolean needToShowDialog()
    {
        // A real choice exists only when there is more than one territory.
        return DbTerritoryFilters.getTerritories(false, false).size() > 1;
    }

    public static void showDialog(FragmentActivity activity, BiConsumer<String, String> consumer, String orgStructureId)
    {
        Fragment dlg = activity.getSupportFragmentManager()
                .findFragmentByTag(DIALOG_TAG_TERRITORY);
        // An existing dialog under the tag is reused and keeps its own consumer; the consumer
        // passed here reaches only a newly created instance.
        if (dlg == null)
            dlg = TerritoryChooseDialog.newInstance(consumer, orgStructureId);
        // Skips show when the instance is already added, so repeated calls do not add the dialog
        // twice.
        if (!dlg.isAdded())
            ((TerritoryChooseDialog) dlg).show(activity.getSupportFragmentManager(),
                    DIALOG_TAG_TERRITORY);
    }

    public void setConsumer(BiConsumer<String, String> consumer)
    {
        this.consumer = consumer;
    }
}
