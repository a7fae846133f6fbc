// Stand-in for the EZVIZ open SDK bean EZCloudRecordFile (vendor SDK, not available): a recording's start and stop time.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class EZCloudRecordFile implements Parcelable {
    private Calendar startTime;
    private Calendar stopTime;

    public EZCloudRecordFile() {
    }

    protected EZCloudRecordFile(Parcel in) {
        startTime = calendar(in.readLong());
        stopTime = calendar(in.readLong());
    }

    private static Calendar calendar(long millis) {
        if (millis < 0) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getStopTime() {
        return stopTime;
    }

    public void setStopTime(Calendar stopTime) {
        this.stopTime = stopTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime == null ? -1 : startTime.getTimeInMillis());
        dest.writeLong(stopTime == null ? -1 : stopTime.getTimeInMillis());
    }

    public static final Creator<EZCloudRecordFile> CREATOR = new Creator<EZCloudRecordFile>() {
        @Override
        public EZCloudRecordFile createFromParcel(Parcel in) {
            return new EZCloudRecordFile(in);
        }

        @Override
        public EZCloudRecordFile[] newArray(int size) {
            return new EZCloudRecordFile[size];
        }
    };
}
