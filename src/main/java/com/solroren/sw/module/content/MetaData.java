/*
 * A plain holder for photo data that travels between components as a Parcelable. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them: a string, a long, a
 * string, three ints, then fifteen doubles. Adding or moving a field means changing both methods
 * together; otherwise every later value is read from the wrong place. Fields keep their Java
 * defaults (null or 0) until a setter fills them.
 */
package com.solroren.sw.module.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sensor and camera data taken with a photo. The cameras fill it and hand it back with their
 * result under "ContentFragment.BUNDLE_META_DATA"; image recognition stores it per content file.
 * Setters return this, so calls can be chained.
 */
public class MetaData implements Parcelable {

    /**
     * Android finds this static field by name to rebuild instances from a parcel. newArray only
     * allocates, leaving null entries.
     */
    public static final Parcelable.Creator<MetaData> CREATOR = new Parcelable.Creator<MetaData>() {
        public MetaData createFromParcel(Parcel source) {return new MetaData(source);}
        public MetaData[] newArray(int size) {return new MetaData[size];}
    };

    private String mId;
    private long mTime;
    private String mCameraModel;
    private int mOrientation;
    private int mExifOrientation;
    private int mFocalLength;
    private double mAzimuth;
    private double mAzimuthReal;
    private double mAccelX;
    private double mAccelY;
    private double mAccelZ;
    private double mMagneticX;
    private double mMagneticY;
    private double mMagneticZ;
    private double mRoll;
    private double mRollReal;
    private double mPitch;
    private double mPitchReal;
    private double mX;
    private double mY;
    private double mZ;

    /**
     * Leaves every field at its default, ready to be filled through the chained setters.
     */
    public MetaData() {
    }

    /**
     * The order must match writeToParcel field for field, because a Parcel carries no names, only
     * a sequence of values.
     */
    protected MetaData(Parcel in) {
        mId = in.readString();
        mTime = in.readLong();
        mCameraModel = in.readString();
        mOrientation = in.readInt();
        mExifOrientation = in.readInt();
        mFocalLength = in.readInt();
        mAzimuth = in.readDouble();
        mAzimuthReal = in.readDouble();
        mAccelX = in.readDouble();
        mAccelY = in.readDouble();
        mAccelZ = in.readDouble();
        mMagneticX = in.readDouble();
        mMagneticY = in.readDouble();
        mMagneticZ = in.readDouble();
        mRoll = in.readDouble();
        mRollReal = in.readDouble();
        mPitch = in.readDouble();
        mPitchReal = in.readDouble();
        mX = in.readDouble();
        mY = in.readDouble();
        mZ = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed here, because writeString records null and readString gives it
        // back.
        dest.writeString(mId);
        dest.writeLong(mTime);
        dest.writeString(mCameraModel);
        dest.writeInt(mOrientation);
        dest.writeInt(mExifOrientation);
        dest.writeInt(mFocalLength);
        dest.writeDouble(mAzimuth);
        dest.writeDouble(mAzimuthReal);
        dest.writeDouble(mAccelX);
        dest.writeDouble(mAccelY);
        dest.writeDouble(mAccelZ);
        dest.writeDouble(mMagneticX);
        dest.writeDouble(mMagneticY);
        dest.writeDouble(mMagneticZ);
        dest.writeDouble(mRoll);
        dest.writeDouble(mRollReal);
        dest.writeDouble(mPitch);
        dest.writeDouble(mPitchReal);
        dest.writeDouble(mX);
        dest.writeDouble(mY);
        dest.writeDouble(mZ);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public MetaData setId(String id) {
        mId = id;
        return this;
    }

    public MetaData setTime(long time) {
        mTime = time;
        return this;
    }

    public MetaData setCameraModel(String cameraModel) {
        mCameraModel = cameraModel;
        return this;
    }

    public MetaData setOrientation(int orientation) {
        mOrientation = orientation;
        return this;
    }

    public MetaData setExifOrientation(int exifOrientation) {
        mExifOrientation = exifOrientation;
        return this;
    }

    public MetaData setFocalLength(int focalLength) {
        mFocalLength = focalLength;
        return this;
    }

    /**
     * Both azimuth fields get the same value. No other setter writes mAzimuthReal, so for an
     * instance built with setters, getAzimuthReal returns the value last passed here.
     */
    public MetaData setAzimuth(double azimuth) {
        mAzimuth = azimuth;
        mAzimuthReal = azimuth;
        return this;
    }

    /**
     * The three axes are set in one call. Their order x, y, z is also the order in the parcel.
     */
    public MetaData setAccel(double x, double y, double z) {
        mAccelX = x;
        mAccelY = y;
        mAccelZ = z;
        return this;
    }

    public MetaData setMagnetic(double x, double y, double z) {
        mMagneticX = x;
        mMagneticY = y;
        mMagneticZ = z;
        return this;
    }

    /**
     * Unlike azimuth, roll and its real counterpart are set by separate calls, and neither updates
     * the other.
     */
    public MetaData setRoll(double roll) {
        mRoll = roll;
        return this;
    }

    public MetaData setRollReal(double rollReal) {
        mRollReal = rollReal;
        return this;
    }

    /**
     * The same holds for pitch: setPitch leaves mPitchReal unchanged.
     */
    public MetaData setPitch(double pitch) {
        mPitch = pitch;
        return this;
    }

    public MetaData setPitchReal(double pitchReal) {
        mPitchReal = pitchReal;
        return this;
    }

    public MetaData setXYZ(double x, double y, double z) {
        mX = x;
        mY = y;
        mZ = z;
        return this;
    }

    /**
     * For fields never set, the getters return the defaults: null for the id and camera model, 0
     * for the rest.
     */
    public String getId() {
        return mId;
    }

    public long getTime() {
        return mTime;
    }

    public String getCameraModel() {
        return mCameraModel;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int getExifOrientation() {
        return mExifOrientation;
    }

    public int getFocalLength() {
        return mFocalLength;
    }

    public double getAzimuth() {
        return mAzimuth;
    }

    public double getAzimuthReal() {
        return mAzimuthReal;
    }

    public double getAccelX() {
        return mAccelX;
    }

    public double getAccelY() {
        return mAccelY;
    }

    public double getAccelZ() {
        return mAccelZ;
    }

    public double getMagneticX() {
        return mMagneticX;
    }

    public double getMagneticY() {
        return mMagneticY;
    }

    public double getMagneticZ() {
        return mMagneticZ;
    }

    public double getRoll() {
        return mRoll;
    }

    public double getRollReal() {
        return mRollReal;
    }

    public double getPitch() {
        return mPitch;
    }

    public double getPitchReal() {
        return mPitchReal;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public double getZ() {
        return mZ;
    }
}
