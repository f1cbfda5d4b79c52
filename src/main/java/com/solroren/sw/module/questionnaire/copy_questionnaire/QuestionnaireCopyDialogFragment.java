/*
 * A dialog that lets the user pick an earlier page and copy its answers into the current section
 * step. getInstance packs the document id, title, section id, step number and a display name into
 * arguments. onCreate reads them back from the arguments or, after recreation, from saved state
 * written under the same keys. onCreateDialog shows the passed pages from a fragment-scoped data
 * holder, or a plain message when there are none. onClick copies through DbQRInfo, posts 1 to the
 * activity view model's messenger and closes the dialog on success.
 */
package com.solroren.sw.module.questionnaire.copy_questionnaire;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireCopyModel;
import com.solroren.sw.module.questionnaire.QuestionnaireActivityViewModel;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.db.DbQRInfo;

public class QuestionnaireCopyDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * These keys are used both for the fragment arguments and for the saved-state bundle, so the
     * two paths in onCreate read the same names.
     */
    private static final String ARGS_QUESTIONNAIRE_NAME = "ARGS_QUESTIONNAIRE_NAME";
    private static final String ARGS_QUESTIONNAIRE_DOCUMENT_ID = "ARGS_QUESTIONNAIRE_DOCUMENT_ID";
    private static final String ARGS_QUESTIONNAIRE_CUREMT_SECTION_ID = "ARGS_QUESTIONNAIRE_CUREMT_SECTION_ID";
    private static final String ARGS_QUESTIONNAIRE_CUREMT_SECTION_STEP_NUMBER = "ARGS_QUESTIONNAIRE_CUREMT_SECTION_STEP_NUMBER";
    private static final String ARGS_QUESTIONNAIRE_PAGE_NAME = "ARGS_QUESTIONNAIRE_PAGE_NAME";
    /**
     * mDisabledPage holds the display name of the current page, which is shown as the copy target.
     */
    private String mTittle;
    private String mDisabledPage;
    private String mDocumentId;
    private String mCurrentSectionId;
    private int mStepNumber;
    private QuestionnaireCopyAdapter mListAdapter;
    private QuestionnaireActivityViewModel mActivityViewModel;

    public static QuestionnaireCopyDialogFragment getInstance(@NonNull String questionnaireDocumentId,
                                                              @NonNull String questionnaireName,
                                                              @NonNull Section currentSection) {
        final QuestionnaireCopyDialogFragment fragment = new QuestionnaireCopyDialogFragment();
        final Bundle args = new Bundle();
        args.putString(ARGS_QUESTIONNAIRE_NAME, questionnaireName);
        args.putString(ARGS_QUESTIONNAIRE_DOCUMENT_ID, questionnaireDocumentId);
        args.putString(ARGS_QUESTIONNAIRE_CUREMT_SECTION_ID, currentSection.getId());
        args.putInt(ARGS_QUESTIONNAIRE_CUREMT_SECTION_STEP_NUMBER, currentSection.getStepNumber());
        // For a section named "Shelf", a repeatable section at step 3 gives "Shelf (3)" and a
        // non-repeatable one gives "Shelf".
        args.putString(ARGS_QUESTIONNAIRE_PAGE_NAME, currentSection.getName() + (currentSection.isRepeatable() ? " (" + currentSection.getStepNumber() + ")" : ""));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null savedInstanceState means first creation, so values come from the arguments;
        // otherwise they come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            final Bundle args = getArguments();
            mTittle = args.getString(ARGS_QUESTIONNAIRE_NAME);
            mDisabledPage = args.getString(ARGS_QUESTIONNAIRE_PAGE_NAME);
            mDocumentId = args.getString(ARGS_QUESTIONNAIRE_DOCUMENT_ID);
            mCurrentSectionId = args.getString(ARGS_QUESTIONNAIRE_CUREMT_SECTION_ID);
            mStepNumber = args.getInt(ARGS_QUESTIONNAIRE_CUREMT_SECTION_STEP_NUMBER);
        } else {
            mTittle = savedInstanceState.getString(ARGS_QUESTIONNAIRE_NAME);
            mDisabledPage = savedInstanceState.getString(ARGS_QUESTIONNAIRE_PAGE_NAME);
            mDocumentId = savedInstanceState.getString(ARGS_QUESTIONNAIRE_DOCUMENT_ID);
            mCurrentSectionId = savedInstanceState.getString(ARGS_QUESTIONNAIRE_CUREMT_SECTION_ID);
            mStepNumber = savedInstanceState.getInt(ARGS_QUESTIONNAIRE_CUREMT_SECTION_STEP_NUMBER);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Scoped to the activity, so the success signal sent in onClick reaches whatever else in
        // the activity observes this view model.
        mActivityViewModel = ViewModelProviders.of(getActivity()).get(QuestionnaireActivityViewModel.class);
        // The factory gives the fragment-scoped holder the section, document and step it needs,
        // and the holder lasts across configuration changes together with its list of passed
        // pages.
        final QuestionnaireCopyDataHolder dataHolder = ViewModelProviders.of(this,
                new QuestionnaireCopyDataHolder.QuestionnaireCopyFactory(mCurrentSectionId, mDocumentId,
                        mStepNumber)).get(QuestionnaireCopyDataHolder.class);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // When no page is available, the list layout is never built and mListAdapter stays null,
        // and only a message with an OK button is shown.
        if (dataHolder.getPassedPages().size() > 0) {
            final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.frg_questionnaire_copy, null);
            // The OK button belongs to the custom layout rather than to the builder, so clicking
            // it does not close the dialog by itself; the dialog stays open after a failed or
            // empty selection.
            contentView.findViewById(R.id.frg_questionnaire_copy_ok_button).setOnClickListener(this);
            ((TextView) contentView.findViewById(R.id.frg_questionnaire_copy_selected_page)).setText(mDisabledPage);
            ((TextView) contentView.findViewById(R.id.frg_questionnaire_copy_header)).setText(mTittle);
            final RecyclerView rvListPages = contentView.findViewById(R.id.frg_questionnaire_copy_list);
            rvListPages.setHasFixedSize(true);
            rvListPages.setLayoutManager(new LinearLayoutManager(getContext()));
            // Passing savedInstanceState lets the adapter restore the selection it stored in
            // saveState.
            mListAdapter = new QuestionnaireCopyAdapter(dataHolder.getPassedPages(), savedInstanceState);
            rvListPages.setAdapter(mListAdapter);
            builder.setView(contentView);
        } else {
            builder.setTitle(mTittle);
            builder.setMessage(R.string.questionnaire_copy_no_pages_to_copy);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dismiss());
        }
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frg_questionnaire_copy_ok_button) {
            if (mListAdapter.getSelectedItemPosition() == RecyclerView.NO_POSITION) {
                Toast.makeText(getContext(), R.string.questionnaire_copy_no_selected_page, Toast.LENGTH_LONG).show();
            } else {
                String message;
                final QuestionnaireCopyModel copyModel = mListAdapter.getItem(mListAdapter.getSelectedItemPosition());
                // Copies from the selected page's section and step into the current ones. A false
                // result shows the no-data message and keeps the dialog open for another choice.
                if (DbQRInfo.copyAnswers(copyModel.sectionId, copyModel.stepNumber, mCurrentSectionId, mStepNumber)) {
                    // For a repeatable page "Shelf" at step 2, this gives "Shelf", the iteration
                    // text and "2", separated by spaces and ending in a trailing space.
                    final String pageName = copyModel.name + (copyModel.isRepeatable() ?
                            " " + getString(R.string.questionnaire_copy_data_copied_iteration) + " " + copyModel.stepNumber + " " : "");
                    message = String.format(getString(R.string.questionnaire_copy_data_copied), pageName);
                    mActivityViewModel.getMessenger().setValue(1);
                    dismiss();
                } else {
                    message = String.format(getString(R.string.questionnaire_copy_no_data_to_copy), copyModel.name);
                }
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The adapter is null when the no-pages message was shown, so there is no selection to
        // save.
        if (mListAdapter != null) {
            mListAdapter.saveState(outState);
        }
        outState.putString(ARGS_QUESTIONNAIRE_NAME, mTittle);
        outState.putString(ARGS_QUESTIONNAIRE_PAGE_NAME, mDisabledPage);
        outState.putString(ARGS_QUESTIONNAIRE_DOCUMENT_ID, mDocumentId);
        outState.putString(ARGS_QUESTIONNAIRE_CUREMT_SECTION_ID, mCurrentSectionId);
        outState.putInt(ARGS_QUESTIONNAIRE_CUREMT_SECTION_STEP_NUMBER, mStepNumber);
        super.onSaveInstanceState(outState);
    }
}
