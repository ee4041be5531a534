/*
 * Profile holder that can be passed through a Parcel, with names, contact details, status strings,
 * flags and an icon kept both as a string and as a Bitmap. writeToParcel and readFromParcel move
 * nine strings, then the int MyID, then two boolean bytes in one matching order. ProfileIcon,
 * PhoneProfileIcon, AutoLogin and hasLoadedFromWeb are not parcelled, so a copy rebuilt from a
 * Parcel holds null or false for them. getFullName joins the first and last names and, as a side
 * effect, replaces a null name field with an empty string.
 */
package com.telvavan.dnc.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ProfileEntity implements Parcelable
{
	private String ProfileIcon;
	/**
	 * The Bitmap exists only in memory, and an instance rebuilt from a Parcel starts with it null.
	 */
	private Bitmap PhoneProfileIcon;

	public Bitmap getPhoneProfileIcon()
	{
		return PhoneProfileIcon;
	}

	public void setPhoneProfileIcon(Bitmap profileIcon)
	{
		PhoneProfileIcon = profileIcon;
	}

	public String getProfileIcon()
	{
		return ProfileIcon;
	}

	public void setProfileIcon(String value)
	{
		this.ProfileIcon = value;
	}

	private String ContactID;

	public String getContactID()
	{
		return ContactID;
	}

	public void setContactID(String value)
	{
		this.ContactID = value;
	}

	private String FirstName;

	public String getFirstName()
	{
		return FirstName;
	}

	public void setFirstName(String value)
	{
		this.FirstName = value;
	}

	private String LastName;

	public String getLastName()
	{
		return LastName;
	}

	public void setLastName(String value)
	{
		this.LastName = value;
	}

	private String Email;

	public String getEmail()
	{
		return Email;
	}

	public void setEmail(String value)
	{
		this.Email = value;
	}

	private String Contact;

	public String getContact()
	{
		return Contact;
	}

	public void setContact(String value)
	{
		this.Contact = value;
	}

	private String ProfileMessage;

	public String getProfileMessage()
	{
		return ProfileMessage;
	}

	public void setProfileMessage(String value)
	{
		this.ProfileMessage = value;
	}

	private String OnlineStatus;

	public String getOnlineStatus()
	{
		return OnlineStatus;
	}

	public void setOnlineStatus(String value)
	{
		this.OnlineStatus = value;
	}

	private String Type;

	public String getType()
	{
		return Type;
	}

	public void setType(String value)
	{
		this.Type = value;
	}

	private boolean isHybridUser;

	public boolean getisHybridUser()
	{
		return isHybridUser;
	}

	public void setisHybridUser(boolean status)
	{
		this.isHybridUser = status;
	}

	private String DisplayName;

	public String getDisplayName()
	{
		return DisplayName;
	}

	public void setDisplayName(String value)
	{
		this.DisplayName = value;
	}

	private boolean AutoLogin;

	public boolean getAutoLogin()
	{
		return AutoLogin;
	}

	public void setAutoLogin(boolean status)
	{
		this.AutoLogin = status;
	}

	private boolean isBlocked;

	public boolean getIsBlocked()
	{
		return isBlocked;
	}

	public void setIsBlocked(boolean status)
	{
		this.isBlocked = status;
	}

	/**
	 * This is a public field with no accessor, and it is not parcelled, so it is false after
	 * unparcelling.
	 */
	public boolean hasLoadedFromWeb;

	public String getFullName()
	{
		String _name = "";

		// These assignments change the stored names, so getFirstName and getLastName return ""
		// instead of null after this method has run.
		if (FirstName == null)
		{
			FirstName = "";
		}
		if (LastName == null)
		{
			LastName = "";
		}

		// Example: "Ann" and "Lee" give "Ann Lee", "Ann" and "" give "Ann", and two empty names
		// fall through every branch and return "".
		if (FirstName.length() > 0 && LastName.length() > 0)
		{
			_name = FirstName + " " + LastName;
		}
		else if (FirstName.length() > 0 && LastName.length() == 0)
		{
			_name = FirstName;
		}
		else if (FirstName.length() == 0 && LastName.length() > 0)
		{
			_name = LastName;
		}
		return _name;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		// Each value here must keep the same position as in readFromParcel, and the int and the
		// two bytes come after the nine strings.
		parcel.writeString(ContactID);
		parcel.writeString(FirstName);
		parcel.writeString(LastName);
		parcel.writeString(Email);
		parcel.writeString(Contact);
		parcel.writeString(ProfileMessage);
		parcel.writeString(OnlineStatus);
		parcel.writeString(DisplayName);
		parcel.writeString(Type);
		parcel.writeInt(MyID);
		// Booleans are stored as one byte each, 1 for true and 0 for false, and the reader treats
		// only 1 as true.
		parcel.writeByte((byte) (isHybridUser ? 1 : 0));
		parcel.writeByte((byte) (isBlocked ? 1 : 0));
	}

	public ProfileEntity(Parcel in)
	{
		readFromParcel(in);
	}

	/**
	 * Only the no-argument constructor sets OnlineStatus to "". The Parcel constructor keeps
	 * whatever string it reads, which may be null.
	 */
	public ProfileEntity()
	{
		OnlineStatus = "";
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		public ProfileEntity createFromParcel(Parcel in)
		{
			return new ProfileEntity(in);
		}

		public ProfileEntity[] newArray(int size)
		{
			return new ProfileEntity[size];
		}
	};

	private void readFromParcel(Parcel in)
	{
		ContactID = in.readString();
		FirstName = in.readString();
		LastName = in.readString();
		Email = in.readString();
		Contact = in.readString();
		ProfileMessage = in.readString();
		OnlineStatus = in.readString();
		DisplayName = in.readString();
		Type = in.readString();
		MyID = in.readInt();
		isHybridUser = (in.readByte() == 1);
		isBlocked = (in.readByte() == 1);
	}

	/**
	 * MyID is declared after the methods that use it, but it is still written and read between
	 * Type and isHybridUser.
	 */
	private int MyID;

	public int getMyID()
	{
		return MyID;
	}

	public void setMyID(int myID)
	{
		this.MyID = myID;
	}

}
