/*
 * Renders the list of sale plans, one row per plan with its name, type, measures, period and start
 * date. The type and period integers become labels through ESalePlanType and ESalePlanPeriod, the
 * four measure flags are joined into one text, and the start date string is reparsed and shown as
 * day.month.year. Rows are inflated once and their child views cached in a ViewHolder tag that
 * bindView reads.
 */
package com.solroren.sw.SWE.directory.sales_plans;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.DbSalesPlansListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.enums.ESalePlanPeriod;
import com.solroren.sw.SWE.enums.ESalePlanType;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SalesPlansListAdapter extends EntityListAdapter<DbSalesPlansListModel> {
    /**
     * The context is kept here for inflation and for reading the measure label resources.
     */
    private Context mContext;

    protected SalesPlansListAdapter(Context context, List<DbSalesPlansListModel> data) {
        super(context, data);
        mContext = context;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View v = LayoutInflater.from(mContext).
                inflate(R.layout.item_sales_plans_row, null);
        v.setTag(new ViewHolder(v));
        return v;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        DbSalesPlansListModel item = mCollection.get(position);

        viewHolder.salePlanName.setText(item.salePlanName);
        viewHolder.salePlanType.setText(ESalePlanType.fromInt(item.salePlanType).getLabel());

        boolean salePlanByPackage = item.salePlanByPackage;
        boolean salePlanByWeight = item.salePlanByWeight;
        boolean salePlanByVolume = item.salePlanByVolume;
        boolean salePlanByMoney = item.salePlanByMoney;

        // Each enabled measure adds its label, separated by ", ", in the fixed order package, weight,
        // volume, money; for example, with package and money enabled the package label comes first
        // and then the money label, and with none enabled the text is empty.
        String measuresRow = (salePlanByPackage ? mContext.getResources().getString(R.string.label_sale_plans_full_info_package) + ", " : "") +
                             (salePlanByWeight ? mContext.getResources().getString(R.string.label_sale_plans_full_info_weight) + ", " : "") +
                             (salePlanByVolume ? mContext.getResources().getString(R.string.label_sale_plans_full_info_volume) + ", " : "") +
                             (salePlanByMoney ? mContext.getResources().getString(R.string.label_sale_plans_full_info_money) + ", " : "");
        if (measuresRow.endsWith(", ")) {
            measuresRow = measuresRow.substring(0, measuresRow.length() - 2);
        }

        viewHolder.salePlanUnits.setText(measuresRow);
        viewHolder.salePlanPeriod.setText(ESalePlanPeriod.fromInt(item.salePlanPeriod).getLabel());
        // The stored from-date string is parsed with originalFormat and rewritten with
        // targetFormat as day.month.year.
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dddd", Locale.US);
        DateFormat targetFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

        // On a ParseException only an error is logged and the from text is left as it was.
        try {
            String concatDate = targetFormat.format(originalFormat.parse(item.salePlanDateFrom));
            viewHolder.salePlanFrom.setText(concatDate);
        } catch (ParseException e) {
            Log.e("Sales Plans", "Date format error");
        }

    }


    @Override
    public long getItemId(int position) {
        // Every row reports -1, so these ids don't tell plans apart.
        return -1;
    }

    /**
     * Caches the row's five text views once per inflated view for bindView.
     */
    private class ViewHolder {
        TextView salePlanName;
        TextView salePlanType;
        TextView salePlanUnits;
        TextView salePlanPeriod;
        TextView salePlanFrom;

        public ViewHolder(View v) {
            salePlanName = (TextView) v.findViewById(R.id.item_sales_plans_row_name);
            salePlanType = (TextView) v.findViewById(R.id.item_sale_plans_row_type);
            salePlanUnits = (TextView) v.findViewById(R.id.item_sale_plans_row_units);
            salePlanPeriod = (TextView) v.findViewById(R.id.item_sale_plans_row_period);
            salePlanFrom = (TextView) v.findViewById(R.id.item_sale_plans_row_from);
        }
    }
}
