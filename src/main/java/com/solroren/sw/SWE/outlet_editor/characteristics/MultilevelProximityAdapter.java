/*
 * Shows proximity factor types as a top-level list and, when a type is clicked, replaces the list
 * with that type followed by its factors, read from the database with the placeholder-filled
 * query. The selected factor id is kept in mSelectedSubtypeId, and the dialog's OK button is
 * enabled only while a factor is selected. At level 1, clicking the type row goes back to the full
 * type list. A type with exactly one factor, or the first factor of any type, is preselected on
 * entry.
 */
package com.solroren.sw.SWE.outlet_editor.characteristics;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.AdapterView;
import android.widget.Button;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.dialog.BaseMultilevelAdapter;
import com.solroren.sw.corelib.compat.dialog.Node;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;
import java.util.List;

/* This class allows divide proximity characteristics to 2 levels by its type:
* Level 0 - group (group identification)
* Level 1 - subgroup (characteristic name)  */

public class MultilevelProximityAdapter extends BaseMultilevelAdapter {
    private Button dialogButton;

    public MultilevelProximityAdapter(Context context, Dialog dialog) {
        super(context);
        // The dialog must already have its content set, or btn_ok is not found; the button starts
        // disabled because nothing is selected yet.
        dialogButton = dialog.findViewById(R.id.btn_ok);
        dialogButton.setEnabled(false);
    }

    @Override
    protected List<? extends Node> getInitialItems() {
        return MainDbProvider.queryForList(TypeNode::new, sSqlCmdTypes);
    }

    @Override
    protected List<? extends Node> getItems(int level, long parentId) {
        // The level argument is not used; parentId fills the [ID] placeholder, so parentId 3 gives
        // "ProximityType_Id =3;".
        List<ItemNode> items =
                MainDbProvider.queryForList(
                        ItemNode::new,
                        sSqlCmdItems.replace("[ID]", String.valueOf(parentId)));

        // A single factor is selected at once, so the user can confirm without clicking it.
        if (items.size() == 1) {
            mSelectedSubtypeId = items.get(0).getId();
            dialogButton.setEnabled(true);
        }
        return items;
    }

    @Override
    protected int getMaxLevel() {
        return 1;
    }

    @Override
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return (parent, view, position, id) -> {
            // Every click first clears the selection; only the branches that pick a factor enable
            // the button again.
            dialogButton.setEnabled(false);
            Node currentNode  = mCurrentItems.get(position);

            final int clickedNodeLevel = currentNode.getLevel();
            mSelectedSubtypeId = 0;
            // At level 1, the list's first row is the type node, so clicking it returns to the
            // type list with nothing selected.
            if (clickedNodeLevel < mCurrentLevel && clickedNodeLevel == 0) {
                mCurrentItems = getInitialItems();
                mCurrentLevel = 0;
            } else if (clickedNodeLevel == 0 && mCurrentLevel == 0) {
                List<Node> nodes = new ArrayList<>();
                nodes.add(currentNode );
                nodes.addAll(getItems(1, currentNode .getId()));
                mCurrentLevel = 1;
                mCurrentItems = nodes;
                // Index 0 is the type header, so index 1 is the first factor; a type with no
                // factors leaves the button disabled.
                if (mCurrentItems.size() >= 2) {
                    mSelectedSubtypeId = mCurrentItems.get(1).getId();
                    dialogButton.setEnabled(true);
                }
            } else if (clickedNodeLevel == mCurrentLevel && clickedNodeLevel == 1) {
                mSelectedSubtypeId = currentNode .getId();
                // A direct click on a factor also resets mOldSelectedSubtypeId to
                // Integer.MIN_VALUE, along with the new selection.
                mOldSelectedSubtypeId = Integer.MIN_VALUE;
                dialogButton.setEnabled(true);
            }

            // Redraws the list with whichever items and selection the branch above left.
            notifyDataSetChanged();
        };
    }

    /**
     * Row of tblProximityFactors, always at level 1, with its type id as parent.
     */
    public static class ItemNode implements Node {
        @Column(name = "Proximity_Id")
        public int typeId;
        @Column(name = "ProximityType_Id")
        public long parentID;
        @Column(name = "ProximityName")
        public String value;

        public ItemNode() {
        }

        /**
         * Columns are looked up by name, so their order in the SELECT does not matter.
         */
        public ItemNode(Cursor c) {
            typeId = c.getInt(c.getColumnIndex("Proximity_Id"));
            parentID = c.getLong(c.getColumnIndex("ProximityType_Id"));
            value = c.getString(c.getColumnIndex("ProximityName"));
        }

        @Override
        public String getTitle() {
            return value;
        }

        @Override
        public int getId() {
            return typeId;
        }

        @Override
        public int getLevel() {
            return 1;
        }

        @Override
        public long getParentId() {
            return parentID;
        }
    }

    /**
     * Row of tblProximityFactorTypes, always at level 0, with parent -1 as the root.
     */
    public static class TypeNode implements Node {
        @Column(name = "ProximityType_Id")
        public int groupId;
        @Column(name = "ProximityTypeName")
        public String value;

        public TypeNode() {
        }

        public TypeNode(Cursor c) {
            groupId = c.getInt(c.getColumnIndex("ProximityType_Id"));
            value = c.getString(c.getColumnIndex("ProximityTypeName"));
        }

        @Override
        public String getTitle() {
            return value;
        }

        @Override
        public int getId() {
            return groupId;
        }

        @Override
        public int getLevel() {
            return 0;
        }

        @Override
        public long getParentId() {
            return -1;
        }
    }

    private static final String sSqlCmdTypes =
            " SELECT " +
            " \tProximityType_Id, ProximityTypeName " +
            " FROM " +
            " \ttblProximityFactorTypes;";

    /**
     * [ID] is replaced textually in getItems before the query runs.
     */
    private static final String sSqlCmdItems =
            " SELECT" +
            "\t Proximity_Id, ProximityName, ProximityType_Id " +
            " FROM " +
            " \t tblProximityFactors " +
            " WHERE " +
            " \tProximityType_Id =[ID];";
}
