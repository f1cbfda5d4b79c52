/*
 * Fills one row per DocumentListModel from the list passed to the constructor. newView inflates
 * the row layout and bindView sets its three texts.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentListModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Van selling documents: number, date and document type.
 */
public class DocumentsAdapter extends EntityListAdapter<DocumentListModel> {

    public DocumentsAdapter(Context context, List<DocumentListModel> collection) {
        super(context, collection);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // attachToRoot is false because the list attaches the returned row itself.
        return LayoutInflater.from(mContext).inflate(R.layout.item_van_selling_document_row, parent, false);
    }

    @Override
    protected void bindView(View view, int position) {
        // documentDate is a Julian day number; it is converted to a Date and shown as a numeric
        // date in the device's format.
        DocumentListModel item = getItem(position);
        ((TextView) view.findViewById(R.id.item_van_selling_document_row_number)).setText(item.documentNumber);
        ((TextView) view.findViewById(R.id.item_van_selling_document_row_date)).setText(DateUtils.formatDateTime(mContext,
                JulianDay.julianDayToDate(item.documentDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE));
        ((TextView) view.findViewById(R.id.item_van_selling_document_row_type)).setText(item.documentType);
    }
}
