// Stand-in for a music player's MetaData, the Parcelable that com.rendador.music.IMusicListener carries.
package com.rendador.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MetaData implements Parcelable {

	public String title;
	public String artist;
	public String album;

	public MetaData(String title, String artist, String album) {
		this.title = title;
		this.artist = artist;
		this.album = album;
	}

	public static final Parcelable.Creator<MetaData> CREATOR = new Parcelable.Creator<MetaData>() {
		public MetaData createFromParcel(Parcel in) {
			return new MetaData(in.readString(), in.readString(), in.readString());
		}

		public MetaData[] newArray(int size) {
			return new MetaData[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(artist);
		out.writeString(album);
	}
}
