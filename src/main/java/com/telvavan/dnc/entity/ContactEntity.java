/*
 * Plain mutable holder for one contact's name, number, identifiers, status strings, icon reference
 * and two flags, with no validation or parcelling.
 */
package com.telvavan.dnc.entity;

public class ContactEntity
{
	private String FirstName;
	private String LastName;
	private String Contact;
	private String ContactID;
	private String OnlineStatus;
	private String ProfileStatus;
	private String ProfileIcon;
	/**
	 * Both boolean fields default to false until they are set.
	 */
	private boolean isBlocked;
	private boolean isHybridUser;

	public String getFirstName()
	{
		return FirstName;
	}

	public void setFirstName(String firstName)
	{
		this.FirstName = firstName;
	}

	public String getLastName()
	{
		return LastName;
	}

	public void setLastName(String lastName)
	{
		this.LastName = lastName;
	}

	public String getContact()
	{
		return Contact;
	}

	public void setContact(String contact)
	{
		this.Contact = contact;
	}

	public String getContactID()
	{
		return ContactID;
	}

	public void setContactID(String contactID)
	{
		this.ContactID = contactID;
	}

	public String getOnlineStatus()
	{
		return OnlineStatus;
	}

	public void setOnlineStatus(String onlineStatus)
	{
		this.OnlineStatus = onlineStatus;
	}

	public String getProfileStatus()
	{
		return ProfileStatus;
	}

	public void setProfileStatus(String profileStatus)
	{
		this.ProfileStatus = profileStatus;
	}

	public String getProfileIcon()
	{
		return ProfileIcon;
	}

	public void setProfileIcon(String profileIcon)
	{
		this.ProfileIcon = profileIcon;
	}

	public boolean isBlocked()
	{
		return isBlocked;
	}

	/**
	 * The parameter has the same name as the field, so this. is needed or the assignment would
	 * have no effect.
	 */
	public void setBlocked(boolean isBlocked)
	{
		this.isBlocked = isBlocked;
	}

	public boolean isHybridUser()
	{
		return isHybridUser;
	}

	public void setHybridUser(boolean isHybridUser)
	{
		this.isHybridUser = isHybridUser;
	}

}
