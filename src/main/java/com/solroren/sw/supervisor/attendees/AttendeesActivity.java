/*
 * Shows one attendee's details as plain text in a ScrollView that is built in code, with no layout
 * resource. The id from the intent extra is looked up through DbAttendees. When a model comes
 * back, its short name becomes the title. Each of ten fields that is not empty is written on its
 * own line, in a fixed order.
 */
package com.solroren.sw.supervisor.attendees;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solroren.dbProviders.mainDb.supervisor.attendees.AttendeeModel;
import com.solroren.sw.supervisor.attendees.db.DbAttendees;

/** Details of one attendee, whose id comes under "ATTENDEES_ID". */
public class AttendeesActivity extends AppCompatActivity {

    public static final String ATTENDEES_ID = "ATTENDEES_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If getAttendee returns null, the screen still opens, with the default title and empty
        // text.
        AttendeeModel model = DbAttendees.getAttendee(getIntent().getStringExtra(ATTENDEES_ID));
        StringBuilder text = new StringBuilder();
        if (model != null) {
            setTitle(model.mShortName);
            for (String value : new String[]{model.mFullName, model.mRole, model.mSpeciality, model.mCategory,
                    model.mBirthday, model.mPhone, model.mMobilePhone, model.mEmail, model.mAddress, model.mComments}) {
                if (!TextUtils.isEmpty(value))
                    text.append(value).append('\n');
            }
        }
        TextView textView = new TextView(this);
        textView.setText(text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
