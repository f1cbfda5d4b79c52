/*
 * Fills a RecyclerView with a mixed list of section headers and plan-versus-actual rows. Each
 * model's getType picks the holder kind, and binding casts the model to the matching subclass.
 * Content rows compute a completion percent from the actual and planned values, tint the bar and
 * the actual value from the report name, and animate the bar up from zero. updateItems swaps the
 * list and rebinds every row.
 */
package com.solroren.sw.SWE.main_board;

import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.ColorUtils;
import com.solroren.sw.module.reports.BaseMainchartSalePlanModel;
import com.solroren.sw.module.reports.MainchartSalePlanHeaderModel;
import com.solroren.sw.module.reports.MainchartSalePlanModel;

import java.util.List;

public class MainchartSalePlanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These must match the values the models' getType returns; any other value yields no holder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;
    /**
     * Held by reference; replaced only through updateItems.
     */
    private List<BaseMainchartSalePlanModel> mBaseMainchartSalePlanModels;
    private final LayoutInflater mLayoutInflater;

    public MainchartSalePlanListAdapter(LayoutInflater layoutInflater, List<BaseMainchartSalePlanModel> baseMainchartSalePlanModels) {
        mBaseMainchartSalePlanModels = baseMainchartSalePlanModels;
        mLayoutInflater = layoutInflater;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return new TitleReportHolder(mLayoutInflater, parent);
            case TYPE_CONTENT:
                return new ListReportHolder(mLayoutInflater, parent);
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is sound only while the model at this position is the subclass its getType
        // claims.
        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                TitleReportHolder titleReportHolder = (TitleReportHolder) holder;
                titleReportHolder.bindTitleReportHolder((MainchartSalePlanHeaderModel)mBaseMainchartSalePlanModels.get(position));
                break;
            case TYPE_CONTENT:
                ListReportHolder listReportHolder = (ListReportHolder) holder;
                listReportHolder.bindListReportHolder((MainchartSalePlanModel) mBaseMainchartSalePlanModels.get(position));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mBaseMainchartSalePlanModels.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mBaseMainchartSalePlanModels.size();
    }

    static class TitleReportHolder extends RecyclerView.ViewHolder {

        private TextView mTitleRepor;
        private TextView mDayTo;
        private View mDevider;


        private TitleReportHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_charts_layout_reports_header, parent, false));

            mTitleRepor = itemView.findViewById(R.id.item_charts_layout_reports_header_title);
            mDayTo = itemView.findViewById(R.id.item_charts_layout_reports_header_day_to);
            mDevider = itemView.findViewById(R.id.item_charts_layout_reports_header_divider);
        }

        private void bindTitleReportHolder(MainchartSalePlanHeaderModel mainchartSalePlanHeaderModel) {
            mTitleRepor.setText(mainchartSalePlanHeaderModel.getNameReport());
            mDayTo.setText(mainchartSalePlanHeaderModel.getDayTo());
            // The first header hides its divider, so no line is drawn above the first section.
            if (mainchartSalePlanHeaderModel.isTitleFirst()) {
                mDevider.setVisibility(View.GONE);
            } else {
                mDevider.setVisibility(View.VISIBLE);
            }
        }
    }

    static class ListReportHolder extends RecyclerView.ViewHolder {

        private TextView mTrendReport;
        private TextView mPercentCompletionPlan;
        private ProgressBar mProgressCompletion;
        private TextView mPlannedValue;
        private TextView mActualValue;


        private ListReportHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_charts_layout_reports, parent, false));

            mTrendReport = itemView.findViewById(R.id.item_charts_layout_reports_trend_report);
            mPercentCompletionPlan = itemView.findViewById(R.id.item_charts_layout_reports_percent_completion_plan);
            mProgressCompletion = itemView.findViewById(R.id.item_charts_layout_reports_progress_comletion);
            mPlannedValue = itemView.findViewById(R.id.item_charts_layout_reports_planned_value);
            mActualValue = itemView.findViewById(R.id.item_charts_layout_reports_actual_value);
        }

        /**
         * A fact value of -1 means no actual: the percent stays -1, the actual value is hidden and
         * the label reads "0%". Otherwise percent = fact / planned * 100, e.g. 45 / 60 gives 75.0,
         * shown as "75.00%", with a bar at 75.
         */
        private void bindListReportHolder(MainchartSalePlanModel mainchartSalePlanModel) {
            mTrendReport.setText(mainchartSalePlanModel.getTrend());
            double factValue = mainchartSalePlanModel.getFactValue();
            double plannedValue = mainchartSalePlanModel.getPlannedValue();
            double percentCompletion = -1;
            if (factValue == -1) {
                mActualValue.setVisibility(View.GONE);
            } else {
                percentCompletion = (factValue / plannedValue) * 100;
                mActualValue.setVisibility(View.VISIBLE);
            }
            // String.format uses the default locale, so the decimal separator may be a comma.
            mPercentCompletionPlan.setText(((percentCompletion == -1 ? 0 : String.format("%.2f", percentCompletion)) + "%"));
            // A -1 percent is passed as -1, which ProgressBar clamps to its minimum; the animation
            // below then restarts the bar from 0.
            mProgressCompletion.setProgress((int) percentCompletion);
            setProgressBarColor(mainchartSalePlanModel.getNameReport());
            progressBarAnimation(mProgressCompletion, (int) percentCompletion);
            mPlannedValue.setText(String.format("%.1f", plannedValue));
            mActualValue.setText(String.format("%.1f", factValue));
        }

        private void progressBarAnimation(ProgressBar progressBar, int percentCompletion){
            // Animates the "progress" property linearly from 0 over 1000 ms on each bind, so rows
            // bound again while scrolling replay it.
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, percentCompletion);
            objectAnimator.setDuration(1000);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.start();
        }

        private void setProgressBarColor(String nameReport) {
            // Expects a LayerDrawable whose layer at index 1 is tinted; the same name-derived
            // color goes to the actual value text, so rows with equal names share a color.
            LayerDrawable progressDrawable = (LayerDrawable) mProgressCompletion.getProgressDrawable();
            Drawable secondaryProgress = progressDrawable.getDrawable(1);
            secondaryProgress.setColorFilter(ColorUtils.stringToColor(nameReport), PorterDuff.Mode.SRC_IN);
            mActualValue.setTextColor(ColorUtils.stringToColor(nameReport));
        }

    }

    /**
     * Stores the new list and notifyDataSetChanged rebinds all rows, restarting each content row's
     * animation.
     */
    public void updateItems(List<BaseMainchartSalePlanModel> baseMainchartSalePlanModels) {
        mBaseMainchartSalePlanModels = baseMainchartSalePlanModels;
        notifyDataSetChanged();
    }
}
