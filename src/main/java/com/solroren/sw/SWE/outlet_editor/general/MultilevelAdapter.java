/*
 * Drives a three-level picker in a dialog: outlet groups, then the types of one group, then the
 * subtypes of one type, each level loaded from the database as Node objects. Below the top level,
 * the click listener rebuilds the shown list so that it starts with the chosen ancestors as
 * clickable entries, followed by the children of the last one. Selection state is shared with the
 * base adapter through inherited fields. The host dialog's OK button is enabled only while a
 * subtype is selected.
 */
package com.solroren.sw.SWE.outlet_editor.general;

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

public class MultilevelAdapter extends BaseMultilevelAdapter {
    /**
     * Both the group and type queries drop rows whose id is -1.
     */
    private static final String sSqlCmdGetGroups = "SELECT OLGroup_Id, OLGroup_Name FROM tblOutletGroups WHERE OLGroup_Id!=-1 ORDER BY OLGroup_Name";
    /**
     * The bracketed placeholders here and in the subtypes query are replaced by plain string
     * substitution, so the id is written into the SQL text itself.
     */
    private static final String sSqlCmdTypes = "SELECT OLType_Id, OLGroup_Id, OLType_Name FROM tblOutletTypes " +
            "WHERE OLType_Id!=-1 [outletGroupClause] ORDER BY OLType_Name";
    private static final String sSqlCmdSubTypes = "SELECT OLType_Id,OLSubtype_Id,OLSubtypeName FROM tblOutletSubTypes " +
            "WHERE 1=1 [sSubtypeQuery] ORDER BY OLSubtypeName COLLATE LOCALIZED ";
    private static final String sOutletGroupReplaceClause = "AND OLGroup_Id=";
    private static final String sSubtypeQuery = "AND OLType_Id=[OLType_Id] ";

    /**
     * OK button of the host dialog; it stays disabled until a subtype is chosen or picked
     * automatically.
     */
    private Button dialogButton;

    public MultilevelAdapter(Context context, Dialog hostDialog) {
        super(context);
        // The host dialog must already contain a view with id btn_ok, since findViewById returns
        // null otherwise and the next line would throw.
        dialogButton = (Button) hostDialog.findViewById(R.id.btn_ok);
        dialogButton.setEnabled(false);
    }

    @Override
    protected List<? extends Node> getInitialItems() {
        return MainDbProvider.queryForList(GroupNode::new, sSqlCmdGetGroups);
    }

    @Override
    protected List<? extends Node> getItems(int level, long selectedId) {
        // Levels other than 1 and 2 get this empty list.
        List<? extends Node> items = new ArrayList<>(0);
        switch (level) {
            case 1:
                items = getTypes(selectedId);
                break;
            case 2:
                items = getSubTypes(selectedId);
                break;
            default:
                break;
        }
        return items;
    }

    private List<? extends Node> getTypes(long selectedId) {
        String selectionClause = sSqlCmdTypes;
        // For group 5 the placeholder becomes "AND OLGroup_Id=5", so only that group's types are
        // listed.
        selectionClause = selectionClause.replace("[outletGroupClause]", sOutletGroupReplaceClause + String.valueOf(selectedId));
        return MainDbProvider.queryForList(TypeNode::new, selectionClause);
    }

    private List<? extends Node> getSubTypes(long selectedId) {
        // An id of -1 removes the filter and lists every subtype; any other id, for example 12,
        // becomes "AND OLType_Id=12 ".
        final String query = sSqlCmdSubTypes.replace("[sSubtypeQuery]", selectedId == -1 ? "" :
                sSubtypeQuery.replace("[OLType_Id]", Long.toString(selectedId)));
        List<? extends Node> nodes = MainDbProvider.queryForList(SubTypeNode::new,
                query);
        // A single subtype is selected automatically
        if (nodes.size() == 1) {
            // This runs after the click listener has reset the selection to 0, so a lone subtype
            // stays selected and OK stays enabled.
            mSelectedSubtypeId = nodes.get(0).getId();
            dialogButton.setEnabled(true);
        }
        return nodes;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return (parent, view, position, id) -> {
            // Every click first clears the selection and disables OK; only the subtype branch or a
            // lone auto-selected subtype enables it again.
            dialogButton.setEnabled(false);
            Node node = mCurrentItems.get(position);
            int level = node.getLevel();
            mSelectedSubtypeId = 0;
            // Clicking the group entry at the top of a level 1 or level 2 list goes back to the
            // full group list.
            if (level < mCurrentLevel && level == 0) {
                mCurrentItems = getInitialItems();
                mCurrentLevel = 0;
            } else if (level < mCurrentLevel && level == 1) {
                List<Node> newItems = new ArrayList<>();
                newItems.add(mCurrentItems.get(0));
                newItems.addAll(getItems(1, mCurrentItems.get(0).getId()));
                mCurrentItems = newItems;
                mCurrentLevel = 1;
            } else if (level == 0 && mCurrentLevel == 0) {
                List<Node> newItems = new ArrayList<>();
                newItems.add(node);
                newItems.addAll(getItems(1, node.getId()));
                mCurrentLevel = 1;
                mCurrentItems = newItems;
            } else if (level == 1 && mCurrentLevel == 1) {
                List<Node> newItems = new ArrayList<>();
                newItems.add(mCurrentItems.get(0));
                newItems.add(node);
                newItems.addAll(getItems(2, node.getId()));
                mCurrentLevel = 2;
                mCurrentItems = newItems;
            } else if (level == mCurrentLevel && level == 2) {
                // Choosing a subtype stores its id and enables OK; the shown list is not rebuilt.
                mSelectedSubtypeId = node.getId();
                mOldSelectedSubtypeId = Integer.MIN_VALUE;
                dialogButton.setEnabled(true);
            }
            notifyDataSetChanged();
        };
    }

    @Override
    protected int getMaxLevel() {
        return 2;
    }

    /**
     * Level 2 node built from a subtypes row; its parent id is the type id.
     */
    public static class SubTypeNode implements Node {
        @Column(name = "OLSubType_Id")
        public int subTypeID;

        @Column(name = "OLType_Id")
        public long parentID;

        @Column(name = "OLSubTypeName")
        public String value;

        public SubTypeNode() {
        }

        /**
         * Reads columns by name, so the cursor must contain all three named columns.
         */
        public SubTypeNode(Cursor c) {
            subTypeID = c.getInt(c.getColumnIndex("OLSubType_Id"));
            parentID = c.getLong(c.getColumnIndex("OLType_Id"));
            value = c.getString(c.getColumnIndex("OLSubTypeName"));
        }

        @Override
        public String getTitle() {
            return value;
        }

        @Override
        public int getId() {
            return subTypeID;
        }

        @Override
        public long getParentId() {
            return parentID;
        }

        @Override
        public int getLevel() {
            return 2;
        }
    }

    /**
     * Level 1 node built from a types row; its parent id is the group id.
     */
    public static class TypeNode implements Node {
        @Column(name = "OLType_Id")
        public int typeId;

        @Column(name = "OLGroup_Id")
        public long parentID;

        @Column(name = "OLType_Name")
        public String value;

        public TypeNode() {
        }

        public TypeNode(Cursor c) {
            typeId = c.getInt(c.getColumnIndex("OLType_Id"));
            parentID = c.getLong(c.getColumnIndex("OLGroup_Id"));
            value = c.getString(c.getColumnIndex("OLType_Name"));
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
        public long getParentId() {
            return parentID;
        }

        @Override
        public int getLevel() {
            return 1;
        }
    }

    /**
     * Level 0 node with no parent, which it reports as -1.
     */
    public static class GroupNode implements Node {
        @Column(name = "OLGroup_Id")
        public int groupId;

        @Column(name = "OLGroup_Name")
        public String value;

        public GroupNode() {
        }

        public GroupNode(Cursor c) {
            groupId = c.getInt(c.getColumnIndex("OLGroup_Id"));
            value = c.getString(c.getColumnIndex("OLGroup_Name"));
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
}
