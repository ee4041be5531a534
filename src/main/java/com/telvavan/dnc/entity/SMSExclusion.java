/*
 * Plain holder for an exclusion record with an ID, contact, upload status string and creation
 * Date. Unlike ExclusionEntity it stores the creation time as a Date and is not Parcelable.
 */
package com.telvavan.dnc.entity;

import java.util.Date;

public class SMSExclusion
{
	private String exclusionID;
	private String contact;
	private String uploadStatus;
	/**
	 * The Date is stored and returned by reference, so a caller that changes the returned object
	 * also changes this record.
	 */
	private Date created;

	public String getExclusionID()
	{
		return exclusionID;
	}

	public void setExclusionID(String exclusionID)
	{
		this.exclusionID = exclusionID;
	}

	public String getContact()
	{
		return contact;
	}

	public void setContact(String contact)
	{
		this.contact = contact;
	}

	public String getUploadStatus()
	{
		return uploadStatus;
	}

	public void setUploadStatus(String uploadStatus)
	{
		this.uploadStatus = uploadStatus;
	}

	public Date getCreated()
	{
		return created;
	}

	public void setCreated(Date created)
	{
		this.created = created;
	}
}
