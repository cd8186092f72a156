/*
 * Holds one contact's name, phone number and a selected flag, and lets Android pass it between
 * components as a Parcelable. writeToParcel and CREATOR must write and read the three values in
 * the same order, or the fields come back swapped.
 */
package com.solrarex.mycircle.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactBean implements Parcelable {

	public String contactName;
	public String contactPhoneNumber;
	/**
	 * Unlike the two public strings, this flag is private and is reached only through isSelected
	 * and setSelected.
	 */
	private boolean selected;

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhoneNumber() {
		return contactPhoneNumber;
	}

	public void setContactPhoneNumber(String contactPhoneNumber) {
		this.contactPhoneNumber = contactPhoneNumber;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(contactName);
		dest.writeString(contactPhoneNumber);
		// The boolean is written as an int: 1 for true, 0 for false.
		dest.writeInt(selected ? 1 : 0);
	}

	public static final Parcelable.Creator<ContactBean> CREATOR = new Parcelable.Creator<ContactBean>() {
		public ContactBean createFromParcel(Parcel source) {
			ContactBean bean = new ContactBean();
			bean.contactName = source.readString();
			bean.contactPhoneNumber = source.readString();
			// Any int other than 1 reads back as false, so a bean written with selected true comes
			// back true and one written false comes back false.
			bean.selected = source.readInt() == 1;
			return bean;
		}

		public ContactBean[] newArray(int size) {
			return new ContactBean[size];
		}
	};
}
