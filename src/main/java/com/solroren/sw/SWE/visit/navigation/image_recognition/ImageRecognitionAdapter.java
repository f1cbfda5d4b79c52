/*
 * Binds a list of ImageRecognitionModel rows to list items, each showing a scene's name and photo
 * count through a format string. newView creates a row and stores a ViewHolder as its tag, and
 * bindView reads that tag back to fill the row.
 */
package com.solroren.sw.SWE.visit.navigation.image_recognition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition.ImageRecognitionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class ImageRecognitionAdapter extends EntityListAdapter<ImageRecognitionModel> {

    public ImageRecognitionAdapter(Context context, List<ImageRecognitionModel> items) {
        super(context, items);
    }

    @Override
    protected View newView(ViewGroup parent, int pos) {
        // Inflated with a null parent, so the row is not attached here; the list attaches the
        // returned view itself.
        View row = LayoutInflater.from(mContext).inflate(R.layout.item_photo_location_row, null);
        row.setTag(new ImageRecognitionAdapter.ViewHolder(row));
        return row;
    }

    @Override
    protected void bindView(View row, int pos) {
        // The tag set in newView saves a findViewById call on every bind.
        ImageRecognitionAdapter.ViewHolder vh = (ImageRecognitionAdapter.ViewHolder) row.getTag();
        final ImageRecognitionModel model = mCollection.get(pos);
        vh.name.setText(String.format(mContext.getString(R.string.item_photo_location_row_name_format), model.name, model.count));
    }

    @Override
    public long getItemId(int pos) {
        // Ids are list positions, so an id stays tied to a scene only while the list order stays
        // the same.
        return pos;
    }

    private class ViewHolder {
        TextView name;

        public ViewHolder(View base) {
            name = base.findViewById(R.id.item_photo_location_row_name);
        }
    }

}
