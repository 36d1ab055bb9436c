/*
 * Holds one notification's message, title, time, type and image and video links, all as strings.
 * It implements Parcelable so it can be put into a Bundle or Intent. writeToParcel writes the six
 * strings in a fixed order, the Parcel constructor reads them back in that same order, and CREATOR
 * is what the platform calls to rebuild the object.
 */
package com.caltalio.krishidiary.data.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationObject implements Parcelable {


    /**
     * Must stay public static final and be named CREATOR, because the platform finds it by that
     * name when unparcelling.
     */
    public static final Parcelable.Creator<NotificationObject> CREATOR
            = new Parcelable.Creator<NotificationObject>() {
        // This simply calls our Parcel constructor and
        // passes along the unmarshalled `Parcel`, and then returns the new object!
        @Override
        public NotificationObject createFromParcel(Parcel in) {
            return new NotificationObject(in);
        }

        @Override
        public NotificationObject[] newArray(int size) {
            return new NotificationObject[size];
        }
    };
    private String message;
    private String title;
    private String time;
    private String messageType;
    private String imageLink;
    private String videoLink;

    /**
     * The read order must match writeToParcel exactly. If one side adds or moves a field, every
     * later value lands in the wrong field.
     */
    public NotificationObject(Parcel in) {
        message = in.readString();
        title = in.readString();
        time = in.readString();
        messageType = in.readString();
        imageLink = in.readString();
        videoLink = in.readString();

    }

    public NotificationObject(String message, String title, String time, String messageType, String imageLink, String videoLink) {
        this.message = message;
        this.title = title;
        this.time = time;
        this.messageType = messageType;
        this.imageLink = imageLink;
        this.videoLink = videoLink;
    }


    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so missing links or fields come back as null after a
        // round trip.
        dest.writeString(message);
        dest.writeString(title);
        dest.writeString(time);
        dest.writeString(messageType);
        dest.writeString(imageLink);
        dest.writeString(videoLink);
    }
}
