/*
 * Builds the summary view for a response's random questions. It reads four totals for the response
 * from the database, computes a percentage score, writes that percentage back, and fills the count
 * and score fields. It then inflates one row per random-question entry and adds each row straight
 * into a linear container, so the private adapter serves only as a row factory and is never
 * attached to a list view.
 */
package com.solroren.sw.module.questionnaire.summary_rules;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.questionnaire.randomQuestion.RQDao;
import com.solroren.dbProviders.mainDb.questionnaire.randomQuestion.RQModel;
import com.solroren.sw.module.questionnaire.QRModel;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.db.DbFinalRQ;

import java.util.List;
import java.util.Locale;

public class FinalRQList {

    /**
     * The root is inflated without a parent, so the caller attaches it (RQDialog passes it to
     * setView). Each call also writes the actual score to the database.
     */
    public static View getList(Context aContext, QRModel qrModel) {

        View rootView = LayoutInflater.from(aContext).inflate(R.layout.questionnaire_rq_final_layout, null);
        TextView textCount = (TextView) rootView.findViewById(R.id.questionnaire_rq_final_layout_count);
        TextView textCorrectCount = (TextView) rootView.findViewById(R.id.questionnaire_rq_final_layout_correct_count);
        TextView textScorePass = (TextView) rootView.findViewById(R.id.questionnaire_rq_final_layout_score_pass);
        TextView textScoreActual = (TextView) rootView.findViewById(R.id.questionnaire_rq_final_layout_score_actual);
        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.questionnaire_rq_final_layout_container);

        String query = DbFinalRQ.getResult(qrModel.getResponseId());
        int count = 0, correctCount = 0, totalScore = 0, actualScore = 0;
        // Try-with-resources closes the cursor. Only the first row is read; if the query returns
        // no row, all four totals stay 0.
        try (Cursor cursor = MainDbProvider.query(query) ) {

            if (cursor.moveToFirst()) {

                // Column order follows the SQL from DbFinalRQ.getResult: count, correct count,
                // total score, actual score.
                count = cursor.getInt(0);
                correctCount = cursor.getInt(1);
                totalScore = cursor.getInt(2);
                actualScore = cursor.getInt(3);
            }
        }

        int passScore = DbFinalRQ.getPassScore(qrModel.getQuestionnaireId());
        double actual = 0;
        // The guard keeps the score at 0 when totalScore is 0. The cast comes before the division,
        // so actualScore 7 and totalScore 8 give 0.875 * 100 = 87.5 rather than an integer result
        // of 0.
        if (totalScore != 0) {
            actual = (double) actualScore / totalScore * 100.0;
        }
        // Locale.ENGLISH keeps a dot as the decimal separator, so 87.5 shows as "87.50"; the
        // unrounded double is what goes to the database.
        String actualVal = String.format(Locale.ENGLISH, "%.02f", actual);

        // save actual result to database
        DbFinalRQ.writeActualResult(actual);

        textCount.setText(String.format("%d", count));
        textCorrectCount.setText(String.format("%d", correctCount));
        textScorePass.setText(String.format("%d", passScore));
        textScoreActual.setText(String.format("%s", actualVal));

        List<RQModel> collection = RQDao.get().getRQList();

        Adapter adapter = new Adapter(aContext, collection);
        // Each row is inflated fresh through getView with a null convertView and a null parent, so
        // no views are recycled.
        for(int i = 0; i < adapter.getCount(); i++){
            View item = adapter.getView(i, null, null);
            container.addView(item);
        }

        // An empty list hides the container, leaving no blank area under the totals.
        if (adapter.getCount() == 0){
            container.setVisibility(View.GONE);
        }

        return rootView;
    }

    private static class Adapter extends BaseAdapter{

        private Context mContext;
        private List<RQModel> mCollection;

        protected Adapter(Context aContext, List<RQModel> aCollection) {
            mContext = aContext;
            mCollection = aCollection;
        }

        @Override
        public int getCount() {
            return mCollection.size();
        }

        @Override
        public Object getItem(int position) {
            return mCollection.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RQModel item = (RQModel) getItem(position);
            // convertView is ignored. attachToRoot is false, so the row is returned rather than
            // added to the parent.
            View view = LayoutInflater.from(mContext).inflate(R.layout.quest_rq_rule_item_row,
                    parent, false);

            TextView pageText = (TextView) view.findViewById(R.id.rq_rule_page_name);
            TextView itemText = (TextView) view.findViewById(R.id.rq_rule_item);

            // type 0 is a page row, others are item rows
            if (item.type == 0){
                // Exactly one of the two text views stays visible per row: page rows put
                // sectionName into the page label string, and item rows show itemName.
                pageText.setText(mContext.getString(R.string.label_questionnaires_page, item.sectionName));
                itemText.setVisibility(View.GONE);
            }else {
                itemText.setText(item.itemName);
                pageText.setVisibility(View.GONE);
            }

            return view;
        }
    }
}
