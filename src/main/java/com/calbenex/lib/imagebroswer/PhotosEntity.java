/*
 * Parcelable holder for three image location strings: name, path and zipPath. writeToParcel and
 * CREATOR must keep the same field order, name, path, zipPath, because a Parcel is read back
 * strictly in the order it was written.
 */
package com.calbenex.lib.imagebroswer;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotosEntity implements Parcelable {
	
	public static final Parcelable.Creator<PhotosEntity> CREATOR = new Parcelable.Creator<PhotosEntity>() {
		@Override
		public PhotosEntity[] newArray(int size) {
			return new PhotosEntity[size];
		}

		@Override
		public PhotosEntity createFromParcel(Parcel in) {
			return readFromParcel(in);
		}	
		
		private PhotosEntity readFromParcel(Parcel in){
			// Fills the entity through setters in the exact order writeToParcel wrote the strings;
			// swapping two reads would silently exchange field values.
			PhotosEntity result = new PhotosEntity();
			result.setName(in.readString());
			result.setPath(in.readString());
			result.setZipPath(in.readString());
			return result;
		}
	};
	
	@Override
	public int describeContents() {
		// 0 declares that the parceled contents hold no special objects such as file descriptors.
		return 0;
	}
	private String name;
	private String zipPath;
	private String path;
	
	public String getName() {
		return path;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getZipPath() {
		return zipPath;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setZipPath(String zipPath) {
		this.zipPath = zipPath;
	}
	@Override
	public String toString() {
		return "PhotosEntity [name=" + name + ", zipPath=" + zipPath + ", path="
				+ path + "]";
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(path);
		dest.writeString(zipPath);	
	}
	
}
