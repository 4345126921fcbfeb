package com.solnotor.gezi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A web page to open in WebBrowseActivity, passed in the intent under "web-url".
 */
public class WebRequest implements Parcelable {

    public String title;
    public String url;
    /**
     * Main tab to return to when the page closes; -1 returns to none.
     */
    public int returnTab = -1;
    /**
     * -1 puts a skip button in place of the back button.
     */
    public int scene;

    public WebRequest() {
    }

    public WebRequest(String title, String url) {
        this.title = title;
        this.url = url;
    }

    protected WebRequest(Parcel in) {
        title = in.readString();
        url = in.readString();
        returnTab = in.readInt();
        scene = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(returnTab);
        dest.writeInt(scene);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebRequest> CREATOR = new Creator<WebRequest>() {
        @Override
        public WebRequest createFromParcel(Parcel in) {
            return new WebRequest(in);
        }

        @Override
        public WebRequest[] newArray(int size) {
            return new WebRequest[size];
        }
    };

    @Override
    public String toString() {
        return "WebRequest{title='" + title + "', url='" + url + "', returnTab=" + returnTab + ", scene=" + scene + '}';
    }
}
