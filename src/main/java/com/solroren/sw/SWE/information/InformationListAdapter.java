/*
 * Binds InformationListModel rows into item_information_row views, with the child views cached in
 * a ViewHolder stored as each view's tag. Items whose viewStatus equals NEW_INFORMATION_MESSAGE
 * get a bold name and unread icons, and readOnLogin switches to the recommended icon variants. A
 * second icon marks attached content, which spins while the content is not yet ready. The spinning
 * animator is kept in the ViewHolder so that a reused row can stop it before it is bound to
 * another item.
 */
package com.solroren.sw.SWE.information;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.information.InformationListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.information.db.DbInformation;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class InformationListAdapter extends EntityListAdapter<InformationListModel> {

    private Context mContext;

    protected InformationListAdapter(Context context, List<InformationListModel> items) {
        super(context, items);
        mContext = context;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, -1, so item ids cannot tell rows apart.
        return -1;
    }

    @Override
    protected View newView(ViewGroup viewGroup, int i) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_information_row, null);
        // The holder stored here is read back from the tag in bindView, which avoids repeating the
        // findViewById lookups.
        convertView.setTag(new ViewHolder(convertView));
        return convertView;
    }

    @Override
    protected void bindView(View view, int position) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        InformationListModel item = mCollection.get(position);

        // The chosen style also picks the read-state icon below. Bold means new, which gives four
        // icon choices together with readOnLogin.
        int typefaceStyle = (item.viewStatus == DbInformation.NEW_INFORMATION_MESSAGE) ? Typeface.BOLD : Typeface.NORMAL;

        viewHolder.informationName.setText(item.info_ShortName);
        viewHolder.informationName.setTypeface(null, typefaceStyle);
        viewHolder.informationDestination.setText(item.informationDestinationName);
        viewHolder.informationType.setText(item.informationTypeName);

        if (typefaceStyle != Typeface.NORMAL) {
            viewHolder.isReadImage.setImageResource(item.readOnLogin ? R.drawable.icon_unread_recommended : R.drawable._ic_new_mail);
        } else {
            viewHolder.isReadImage.setImageResource(item.readOnLogin ? R.drawable.icon_read_recommended : R.drawable._ic_mail_view);
        }

        if (item.isLoadContent) {
            // A reused row may still hold the animator from its previous item. It is ended, and
            // its target's animation cleared, before the icon for this item is chosen, so the spin
            // does not carry over to a ready item.
            if (viewHolder.animator != null) {
                viewHolder.animator.end();
                ((View)viewHolder.animator.getTarget()).clearAnimation();
                viewHolder.animator = null;
            }

            if (item.readyToUse) {
                viewHolder.isContentExist.setImageResource(R.drawable._ic_attachment);
            } else {
                viewHolder.isContentExist.setImageResource(R.drawable._ic_attachment_loading);
                // The icon rotates linearly from 0.5 to 360 degrees every 700 ms and repeats
                // without end until the row is rebound with content present.
                viewHolder.animator = ObjectAnimator.ofFloat(viewHolder.isContentExist, "rotation",  0.5f, 360.0f);
                viewHolder.animator.setRepeatCount(ValueAnimator.INFINITE);
                viewHolder.animator.setInterpolator(new LinearInterpolator());
                viewHolder.animator.setDuration(700L);
                viewHolder.animator.start();
            }
        } else {
            // Resource id 0 clears the icon for items without content.
            viewHolder.isContentExist.setImageResource(0);
        }
    }

    private class ViewHolder {
        ImageView isReadImage;
        TextView informationName;
        TextView informationDestination;
        TextView informationType;
        ImageView isContentExist;
        /**
         * Non-null only while this row's loading icon is spinning.
         */
        ObjectAnimator animator;

        public ViewHolder(View convertView) {
            isReadImage = (ImageView) convertView.findViewById(R.id.item_information_row_isRead);
            informationName = (TextView) convertView.findViewById(R.id.item_information_row_name);
            informationDestination = (TextView) convertView.findViewById(R.id.item_information_row_destination);
            informationType = (TextView) convertView.findViewById(R.id.item_information_row_type);
            isContentExist = (ImageView) convertView.findViewById(R.id.item_information_row_isContentExist);
        }
    }
}
