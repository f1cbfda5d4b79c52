/*
 * Actions are kept as int triples of code, label string and icon drawable. refresh builds them
 * from the template's abilities and the completion state, and an inner adapter shows them. The
 * adapter uses the code as each item's id, so a tap hands the code straight to the fragment acting
 * as listener. The popup is half the screen wide, focusable and closes on a touch outside it.
 */
package com.solroren.sw.general.outlets_task.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.outlets_task.details.TaskCompletionModel;
import com.solroren.dbProviders.mainDb.outlets_task.details.TaskTemplateModel;
import com.solroren.sw.SWE.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down of the actions on a task in an outlet: mark executed (2) or not executed (1), and for
 * whoever may confirm, confirmed (5) or not confirmed (4). The chosen code goes to the listener.
 */
public class TaskActionPopup extends PopupWindow {

    /**
     * Codes handed to the listener; the action lists are built only from these four values: 1, 2,
     * 4 and 5.
     */
    public static final int ACTION_NOT_EXECUTED = 1;
    public static final int ACTION_EXECUTED = 2;
    public static final int ACTION_NOT_CONFIRMED = 4;
    public static final int ACTION_CONFIRMED = 5;

    public interface OnTaskActionSelected {
        void onItemSelected(int item);
    }

    private final Context mContext;
    private final OnTaskActionSelected mListener;
    private final ActionsAdapter mAdapter = new ActionsAdapter();

    /**
     * The fragment must also implement OnTaskActionSelected; its activity serves as the popup's
     * context.
     */
    public <T extends Fragment & OnTaskActionSelected> TaskActionPopup(T fragment, TaskTemplateModel taskTemplate,
                                                                      TaskCompletionModel taskCompletion) {
        super(fragment.getActivity());
        mContext = fragment.getActivity();
        mListener = fragment;

        ListView listView = new ListView(mContext);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->
                mListener.onItemSelected((int) id));
        setContentView(listView);
        setWidth(mContext.getResources().getDisplayMetrics().widthPixels / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Fills the list before the popup is shown; it can be called again later with a newer
        // state.
        refresh(taskTemplate, taskCompletion);
    }

    /**
     * Rebuilds the actions for the task's current state: execution while the task is not
     * confirmed, confirmation once it is executed, each only for who has the right.
     */
    public void refresh(TaskTemplateModel taskTemplate, TaskCompletionModel taskCompletion) {
        List<int[]> actions = new ArrayList<>();
        // Any confirmed value other than UNKNOWN counts, so a "not confirmed" result also counts
        // as confirmed. A null completion is neither confirmed nor executed.
        boolean confirmed = taskCompletion != null && taskCompletion.confirmed != TaskCompletionModel.UNKNOWN;
        boolean executed = taskCompletion != null && taskCompletion.executed == TaskCompletionModel.EXECUTED;
        // Example: with both abilities, executed EXECUTED and confirmed UNKNOWN, all four actions
        // show. Once any confirmation is recorded, only the confirmation pair remains.
        if (taskTemplate != null && taskTemplate.isExecutionAbility && !confirmed) {
            actions.add(new int[]{ACTION_EXECUTED, R.string.label_outlet_task_executed, R.drawable._ic_task_done});
            actions.add(new int[]{ACTION_NOT_EXECUTED, R.string.label_outlet_task_not_executed, R.drawable._ic_task_not_done});
        }
        // Confirmation is offered only when executed equals EXECUTED; a null template shows
        // nothing.
        if (taskTemplate != null && taskTemplate.isConfirmationAbility && executed) {
            actions.add(new int[]{ACTION_CONFIRMED, R.string.label_outlet_task_confirmed, R.drawable._ic_task_confirm});
            actions.add(new int[]{ACTION_NOT_CONFIRMED, R.string.label_outlet_task_not_confirmed, R.drawable._ic_task_not_confirm});
        }
        // The list may be empty, and then the popup shows no rows.
        mAdapter.setActions(actions);
    }

    private final class ActionsAdapter extends BaseAdapter {
        /**
         * Each entry holds {action code, label string resource, icon drawable resource}.
         */
        private List<int[]> mActions = new ArrayList<>();

        void setActions(List<int[]> actions) {
            mActions = actions;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mActions.size();
        }

        @Override
        public int[] getItem(int position) {
            return mActions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mActions.get(position)[0];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(R.layout.frg_task_action_spinner_item, parent, false);
            int[] action = getItem(position);
            ((TextView) view.findViewById(R.id.frg_task_action_name)).setText(action[1]);
            ((ImageView) view.findViewById(R.id.frg_task_action_image)).setImageResource(action[2]);
            return view;
        }
    }
}
