/*
 * Holds one attendee's contact, role and working-hours details, all as Strings, and exposes a
 * public clone(). Every field is an immutable String, so the shallow clone shares nothing mutable
 * with its source.
 */
package com.solroren.dbProviders.mainDb.supervisor.attendees;

public class AttendeeModel implements Cloneable {
    public String mAddress;
    public String mBirthday;
    public String mCategory;
    public String mClassification;
    public String mComments;
    public String mEmail;
    public String mFullName;
    public String mId;
    public String mMobilePhone;
    public String mPhone;
    public String mProfessionalNeeds;
    public String mRole;
    public String mSegment;
    public String mShortName;
    public String mSpeciality;
    public String mStereotype;
    public String mWorkingDays;
    public String mWorkingTimeBegin;
    public String mWorkingTimeEnd;

    @Override
    public AttendeeModel clone() {
        // super.clone() cannot fail here because the class implements Cloneable; the checked
        // exception is rethrown as an AssertionError.
        try {
            return (AttendeeModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
