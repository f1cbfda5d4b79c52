/*
 * Turns caller-supplied SQL into AttendeeModel objects through MainDbProvider. Both methods first
 * reject SQL that still holds an unreplaced ":name:" placeholder, then run the query inside
 * try-with-resources and copy columns into fields by column name. getAttendeeModel reads at most
 * the first row and may return null. getAttendeeModels reads every row into a read-only list. Both
 * use the same column-to-field mapping, so a column rename or a new field has to be made in both
 * places.
 */
package com.solroren.dbProviders.mainDb.supervisor.attendees;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
final class AttendeeDao_Impl extends AttendeeDao {

    // Returns the first row of the result as an AttendeeModel, or null when the query yields no
    // rows. Any rows after the first are ignored, so the caller's SQL decides which row comes
    // first.
    @Override
    public AttendeeModel getAttendeeModel(String sqlQuery) {
        final String _sql = sqlQuery;
        // Same guard as in getAttendeeModels. A string such as "... WHERE Id = :attendeeId:"
        // throws IllegalArgumentException before the database is touched. ":x:" passes, since the
        // pattern needs at least two characters between the colons.
        if (_sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        // The cursor is closed on every exit, including when a getString call throws partway
        // through the mapping.
        try (Cursor cursor = MainDbProvider.query(_sql)) {
            AttendeeModel _result = null;
            // Column positions are resolved only after moveToFirst succeeds, so an empty result
            // skips all lookups and falls straight through to return null.
            if (cursor.moveToFirst()) {
                String[] columnNames = cursor.getColumnNames();
                // Most columns feed the field of the same name. The exceptions are DecisionMakerId
                // to mId, Name to mFullName, WorkPhone to mPhone, HomeAddress to mAddress, and
                // ProfessionalNeed (singular) to mProfessionalNeeds. The SQL passed in has to
                // produce these column names, and getAttendeeModels uses the identical set.
                int _cursorIndexOfId = MainDbProvider.getColumnIndex(columnNames, "DecisionMakerId");
                int _cursorIndexOfName = MainDbProvider.getColumnIndex(columnNames, "Name");
                int _cursorIndexOfShortName = MainDbProvider.getColumnIndex(columnNames, "ShortName");
                int _cursorIndexOfPhone = MainDbProvider.getColumnIndex(columnNames, "WorkPhone");
                int _cursorIndexOfMobilePhone = MainDbProvider.getColumnIndex(columnNames, "MobilePhone");
                int _cursorIndexOfEmail = MainDbProvider.getColumnIndex(columnNames, "Email");
                int _cursorIndexOfAddress = MainDbProvider.getColumnIndex(columnNames, "HomeAddress");
                int _cursorIndexOfBirthday = MainDbProvider.getColumnIndex(columnNames, "Birthday");
                int _cursorIndexOfClassification = MainDbProvider.getColumnIndex(columnNames, "Classification");
                int _cursorIndexOfWorkingDays = MainDbProvider.getColumnIndex(columnNames, "WorkingDays");
                int _cursorIndexOfStereotype = MainDbProvider.getColumnIndex(columnNames, "Stereotype");
                int _cursorIndexOfSpeciality = MainDbProvider.getColumnIndex(columnNames, "Speciality");
                int _cursorIndexOfRole = MainDbProvider.getColumnIndex(columnNames, "Role");
                int _cursorIndexOfCategory = MainDbProvider.getColumnIndex(columnNames, "Category");
                int _cursorIndexOfSegment = MainDbProvider.getColumnIndex(columnNames, "Segment");
                int _cursorIndexOfProfessionalNeeds = MainDbProvider.getColumnIndex(columnNames, "ProfessionalNeed");
                int _cursorIndexOfWorkingTimeBegin = MainDbProvider.getColumnIndex(columnNames, "WorkingTimeBegin");
                int _cursorIndexOfWorkingTimeEnd = MainDbProvider.getColumnIndex(columnNames, "WorkingTimeEnd");
                int _cursorIndexOfComments = MainDbProvider.getColumnIndex(columnNames, "Comments");

                final AttendeeModel obj = new AttendeeModel();

                // Every column, including Birthday and the working times, is read as text with no
                // parsing. A SQL NULL stays null rather than becoming an empty string.
                obj.mId = cursor.isNull(_cursorIndexOfId) ? null : cursor.getString(_cursorIndexOfId);
                obj.mFullName = cursor.isNull(_cursorIndexOfName) ? null : cursor.getString(_cursorIndexOfName);
                obj.mShortName = cursor.isNull(_cursorIndexOfShortName) ? null : cursor.getString(_cursorIndexOfShortName);
                obj.mPhone = cursor.isNull(_cursorIndexOfPhone) ? null : cursor.getString(_cursorIndexOfPhone);
                obj.mMobilePhone = cursor.isNull(_cursorIndexOfMobilePhone) ? null : cursor.getString(_cursorIndexOfMobilePhone);
                obj.mEmail = cursor.isNull(_cursorIndexOfEmail) ? null : cursor.getString(_cursorIndexOfEmail);
                obj.mAddress = cursor.isNull(_cursorIndexOfAddress) ? null : cursor.getString(_cursorIndexOfAddress);
                obj.mBirthday = cursor.isNull(_cursorIndexOfBirthday) ? null : cursor.getString(_cursorIndexOfBirthday);
                obj.mClassification = cursor.isNull(_cursorIndexOfClassification) ? null : cursor.getString(_cursorIndexOfClassification);
                obj.mWorkingDays = cursor.isNull(_cursorIndexOfWorkingDays) ? null : cursor.getString(_cursorIndexOfWorkingDays);
                obj.mStereotype = cursor.isNull(_cursorIndexOfStereotype) ? null : cursor.getString(_cursorIndexOfStereotype);
                obj.mSpeciality = cursor.isNull(_cursorIndexOfSpeciality) ? null : cursor.getString(_cursorIndexOfSpeciality);
                obj.mRole = cursor.isNull(_cursorIndexOfRole) ? null : cursor.getString(_cursorIndexOfRole);
                obj.mCategory = cursor.isNull(_cursorIndexOfCategory) ? null : cursor.getString(_cursorIndexOfCategory);
                obj.mSegment = cursor.isNull(_cursorIndexOfSegment) ? null : cursor.getString(_cursorIndexOfSegment);
                obj.mProfessionalNeeds = cursor.isNull(_cursorIndexOfProfessionalNeeds) ? null : cursor.getString(_cursorIndexOfProfessionalNeeds);
                obj.mWorkingTimeBegin = cursor.isNull(_cursorIndexOfWorkingTimeBegin) ? null : cursor.getString(_cursorIndexOfWorkingTimeBegin);
                obj.mWorkingTimeEnd = cursor.isNull(_cursorIndexOfWorkingTimeEnd) ? null : cursor.getString(_cursorIndexOfWorkingTimeEnd);
                obj.mComments = cursor.isNull(_cursorIndexOfComments) ? null : cursor.getString(_cursorIndexOfComments);
                _result = obj;
            }
            // Still null here when moveToFirst found no row, so callers must check before using
            // the model.
            return _result;
        }
    }

    // Applies the same placeholder guard and the same column mapping as getAttendeeModel, but to
    // every row. An empty result gives an empty list, never null.
    @Override
    public List<AttendeeModel> getAttendeeModels(String sqlQuery) {
        final String _sql = sqlQuery;
        // Throws IllegalArgumentException for any leftover ":name:" token such as ":userId:",
        // before a query is issued.
        if (_sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        // The cursor is closed on every exit, including when mapping a row throws.
        try (Cursor cursor = MainDbProvider.query(_sql)) {
            List<AttendeeModel> result = new ArrayList<>();
            // Positions are resolved once from the cursor's column names, before the loop, and
            // then reused for every row. This happens even when the result has no rows.
            String[] columnNames = cursor.getColumnNames();
            int _cursorIndexOfId = MainDbProvider.getColumnIndex(columnNames, "DecisionMakerId");
            int _cursorIndexOfName = MainDbProvider.getColumnIndex(columnNames, "Name");
            int _cursorIndexOfShortName = MainDbProvider.getColumnIndex(columnNames, "ShortName");
            int _cursorIndexOfPhone = MainDbProvider.getColumnIndex(columnNames, "WorkPhone");
            int _cursorIndexOfMobilePhone = MainDbProvider.getColumnIndex(columnNames, "MobilePhone");
            int _cursorIndexOfEmail = MainDbProvider.getColumnIndex(columnNames, "Email");
            int _cursorIndexOfAddress = MainDbProvider.getColumnIndex(columnNames, "HomeAddress");
            int _cursorIndexOfBirthday = MainDbProvider.getColumnIndex(columnNames, "Birthday");
            int _cursorIndexOfClassification = MainDbProvider.getColumnIndex(columnNames, "Classification");
            int _cursorIndexOfWorkingDays = MainDbProvider.getColumnIndex(columnNames, "WorkingDays");
            int _cursorIndexOfStereotype = MainDbProvider.getColumnIndex(columnNames, "Stereotype");
            int _cursorIndexOfSpeciality = MainDbProvider.getColumnIndex(columnNames, "Speciality");
            int _cursorIndexOfRole = MainDbProvider.getColumnIndex(columnNames, "Role");
            int _cursorIndexOfCategory = MainDbProvider.getColumnIndex(columnNames, "Category");
            int _cursorIndexOfSegment = MainDbProvider.getColumnIndex(columnNames, "Segment");
            int _cursorIndexOfProfessionalNeeds = MainDbProvider.getColumnIndex(columnNames, "ProfessionalNeed");
            int _cursorIndexOfWorkingTimeBegin = MainDbProvider.getColumnIndex(columnNames, "WorkingTimeBegin");
            int _cursorIndexOfWorkingTimeEnd = MainDbProvider.getColumnIndex(columnNames, "WorkingTimeEnd");
            int _cursorIndexOfComments = MainDbProvider.getColumnIndex(columnNames, "Comments");

            while (cursor.moveToNext()) {
                // A new AttendeeModel is built for each row, so list entries never share field
                // values.
                final AttendeeModel obj = new AttendeeModel();

                obj.mId = cursor.isNull(_cursorIndexOfId) ? null : cursor.getString(_cursorIndexOfId);
                obj.mFullName = cursor.isNull(_cursorIndexOfName) ? null : cursor.getString(_cursorIndexOfName);
                obj.mShortName = cursor.isNull(_cursorIndexOfShortName) ? null : cursor.getString(_cursorIndexOfShortName);
                obj.mPhone = cursor.isNull(_cursorIndexOfPhone) ? null : cursor.getString(_cursorIndexOfPhone);
                obj.mMobilePhone = cursor.isNull(_cursorIndexOfMobilePhone) ? null : cursor.getString(_cursorIndexOfMobilePhone);
                obj.mEmail = cursor.isNull(_cursorIndexOfEmail) ? null : cursor.getString(_cursorIndexOfEmail);
                obj.mAddress = cursor.isNull(_cursorIndexOfAddress) ? null : cursor.getString(_cursorIndexOfAddress);
                obj.mBirthday = cursor.isNull(_cursorIndexOfBirthday) ? null : cursor.getString(_cursorIndexOfBirthday);
                obj.mClassification = cursor.isNull(_cursorIndexOfClassification) ? null : cursor.getString(_cursorIndexOfClassification);
                obj.mWorkingDays = cursor.isNull(_cursorIndexOfWorkingDays) ? null : cursor.getString(_cursorIndexOfWorkingDays);
                obj.mStereotype = cursor.isNull(_cursorIndexOfStereotype) ? null : cursor.getString(_cursorIndexOfStereotype);
                obj.mSpeciality = cursor.isNull(_cursorIndexOfSpeciality) ? null : cursor.getString(_cursorIndexOfSpeciality);
                obj.mRole = cursor.isNull(_cursorIndexOfRole) ? null : cursor.getString(_cursorIndexOfRole);
                obj.mCategory = cursor.isNull(_cursorIndexOfCategory) ? null : cursor.getString(_cursorIndexOfCategory);
                obj.mSegment = cursor.isNull(_cursorIndexOfSegment) ? null : cursor.getString(_cursorIndexOfSegment);
                obj.mProfessionalNeeds = cursor.isNull(_cursorIndexOfProfessionalNeeds) ? null : cursor.getString(_cursorIndexOfProfessionalNeeds);
                obj.mWorkingTimeBegin = cursor.isNull(_cursorIndexOfWorkingTimeBegin) ? null : cursor.getString(_cursorIndexOfWorkingTimeBegin);
                obj.mWorkingTimeEnd = cursor.isNull(_cursorIndexOfWorkingTimeEnd) ? null : cursor.getString(_cursorIndexOfWorkingTimeEnd);
                obj.mComments = cursor.isNull(_cursorIndexOfComments) ? null : cursor.getString(_cursorIndexOfComments);

                // Rows are appended in cursor order, so any sorting comes from the caller's SQL.
                result.add(obj);
            }
            // Returned as an unmodifiable view. Calling add or remove on it throws
            // UnsupportedOperationException.
            return Collections.unmodifiableList(result);
        }
    }
}
