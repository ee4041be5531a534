/*
 * Parcelable holder for one exclusion record made of source, contact and creation strings. It is
 * written to and read from a Parcel in a fixed order, contact then source then created, which
 * differs from the order the fields are declared in.
 */
package com.telvavan.dnc.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ExclusionEntity implements Parcelable {

	private String source;

	public String getSource() {
		return source;
	}

	public void setSource(String value) {
		this.source = value;
	}

	private String contact;

	public String getContact() {
		return contact;
	}

	public void setContact(String value) {
		this.contact = value;
	}

	private String created;

	public String getCreated() {
		return created;
	}

	public void setCreated(String value) {
		this.created = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// This order must match readFromParcel exactly, because the Parcel stores values by
		// position and not by name.
		parcel.writeString(contact);
		parcel.writeString(source);
		parcel.writeString(created);
	}

	public ExclusionEntity(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Builds an empty instance whose fields start as null, for use when no Parcel is involved.
	 */
	public ExclusionEntity() {
	}

	/**
	 * The Creator is raw (not generic), so createFromParcel returns ExclusionEntity through an
	 * overriding method while callers of the raw interface see Object.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ExclusionEntity createFromParcel(Parcel in) {
			return new ExclusionEntity(in);
		}

		public ExclusionEntity[] newArray(int size) {
			return new ExclusionEntity[size];
		}
	};

	private void readFromParcel(Parcel in) {
		contact = in.readString();
		source = in.readString();
		created = in.readString();
	}

}
