/*
 * Stores exclusion records, each a contact number with an id, upload status and creation time, in
 * the SMSExclusion table of the database that DatabaseAdapter opens. Each read or write method
 * opens a writable connection with processConnection and closes it before returning, tracking this
 * with isDbClosed, so no connection outlives a call. The public context field must be set before
 * the first call, because processConnection hands it to DatabaseAdapter.getInstance. update and
 * create call getExclusion first, which opens and closes its own connection, and only then reopen
 * for their write.
 */
package com.telvavan.dnc.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvavan.dnc.common.DateTimeHelper;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.entity.SMSExclusion;

import java.util.ArrayList;
import java.util.Date;

public class SMSExclusionAdapter {
    private SQLiteDatabase db;
    public Context context;
	private boolean isDbClosed = true;
    private static String TABLE_NAME = "SMSExclusion";


	/**
	 * Opens only when the flag says closed, so a connection that is already open is reused rather
	 * than opened twice.
	 */
	private void processConnection(){
        if(isDbClosed){
            DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance(context);
            isDbClosed = false;
            db = dbAdapter.getWritableDatabase();
        }
	}

	public boolean isDatabaseClosed(){
		return isDbClosed;
	}

    /**
     * update upload status of an existing record
     * @param input
     */
    public void update(SMSExclusion input){

        // The lookup runs before processConnection because getExclusion closes the connection it
        // uses; opening first would leave this method with a closed database.
        SMSExclusion record = getExclusion(input.getContact());

        processConnection();

        // All columns are rewritten from the stored record, and only the upload status comes from
        // input; a stored Created of 0 reads back as null and is written as 0 again, so the row's
        // other values stay the same.
        if(record != null){
            record.setUploadStatus(input.getUploadStatus());

            ContentValues values = fieldMappingForNewRecord(record);


            db.update(TABLE_NAME, values, "ExclusionID=?", new String[]{String.valueOf(record.getExclusionID())});
        }
        else{ //record not exist
            Util.verboseLog("db", "record not found ");
        }

        db.close();
        isDbClosed = true;
    }

    /**
     * create new record for blacklist
     * @param input
     */
    public void create(SMSExclusion input){
        // Looked up before opening for the same reason as in update, since getExclusion closes the
        // connection.
        SMSExclusion record = getExclusion(input.getContact());

        processConnection();

        // An existing contact leaves the table untouched: input only receives the stored upload
        // status, and insert runs only when no row has this contact, so this method stores each
        // contact once.
        if(record != null)
            input.setUploadStatus(record.getUploadStatus());

        ContentValues values = fieldMappingForNewRecord(input);

        if(record == null)
            db.insert(TABLE_NAME, null, values);

        db.close();
        isDbClosed = true;
    }

    /**
     * get blacklist by contact number
     * @param Contact contact number
     * @return matching record, or null when none exists
     */
    public SMSExclusion getExclusion(String Contact) {
        processConnection();
        SMSExclusion entity = null;

        String selectQuery = generateSelectQueryString();
        selectQuery += " WHERE Contact =?";

        // When several rows share the contact, only the first returned row is mapped; null is
        // returned when none match.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(Contact)});
        if(cursor.moveToFirst()) {
            entity = fieldMappingForGetRecord(cursor);
        }
        cursor.close();
        db.close();
        isDbClosed = true;

        return entity;
    }

    /**
     * get list of blacklist where pending upload
     * @return
     */
    public ArrayList<SMSExclusion> getPendingExclusionList()  {
        processConnection();
        ArrayList<SMSExclusion> output = new ArrayList<SMSExclusion>();

        String selectQuery = generateSelectQueryString();
        // Only rows still marked 'Created' count as pending; ordering by the Created column puts
        // the newest first, and rows stored with 0 come last.
        selectQuery += " WHERE UploadStatus ='Created'";
        selectQuery +=  " ORDER BY Created Desc";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.moveToFirst()) {
            do {
                SMSExclusion newEntity = new SMSExclusion();
                SMSExclusion record = fieldMappingForGetRecord(cursor);
                output.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        isDbClosed = true;

        return output;
    }

    /**
     * get list of all blacklist records, newest first
     * @return
     */
    public ArrayList<SMSExclusion> getAllExclusionList()  {
        processConnection();
        ArrayList<SMSExclusion> output = new ArrayList<SMSExclusion>();

        String selectQuery = generateSelectQueryString();
        selectQuery +=  " ORDER BY Created Desc";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.moveToFirst()) {
            do {
                SMSExclusion newEntity = new SMSExclusion();
                SMSExclusion record = fieldMappingForGetRecord(cursor);
                output.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        isDbClosed = true;

        return output;
    }

    /**
     * remove all blacklist
     */
    public void deleteAll(){
        processConnection();

        // A null where clause removes every row of the table.
        db.delete(TABLE_NAME, null, null);

        db.close();
        isDbClosed = true;
    }

    /**
     * remove single blacklist by record id
     * @param ExclusionID
     */
    public void delete(String ExclusionID){
        processConnection();

        // Removes the row whose ExclusionID equals the given value; no match leaves the table
        // unchanged.
        db.delete(TABLE_NAME, "ExclusionID=?", new String[]{String.valueOf(ExclusionID)});

        db.close();
        isDbClosed = true;
    }

    public void closeDatabase(){
        // Lets a caller release a connection left open between processConnection and a close; does
        // nothing when the flag already says closed.
        if(!isDbClosed && db != null){
            isDbClosed = true;
            db.close();
        }

    }

    /*
     * mapping the value from cursor to entity for get record purpose
     */
    private SMSExclusion fieldMappingForGetRecord(Cursor cursor){
        long lngCreatdDateTime;
        Date dtCreated;

        SMSExclusion record = new SMSExclusion();
        // Indexes 0 to 3 follow the column order in generateSelectQueryString, so the two must
        // change together.
        record.setExclusionID(cursor.getString(0));
        record.setContact(cursor.getString(1));

        lngCreatdDateTime = cursor.getLong(2);
        // A Created value of 0 or below means no time was set and leaves the entity's date unset,
        // matching fieldMappingForNewRecord, which writes 0 for a null date.
        if (lngCreatdDateTime > 0) {
            dtCreated = DateTimeHelper.convertFromSqliteDate(lngCreatdDateTime);
            record.setCreated(dtCreated);
        }
        record.setUploadStatus(cursor.getString(3));

        return record;
    }

    /*
     * mapping the value from entity to content values for new record purpose
	 */
    private ContentValues fieldMappingForNewRecord(SMSExclusion input){
        ContentValues values = new ContentValues();
        // Column names here must match the table's; a null created date is stored as 0 so that
        // reading it back gives an unset date again.
        values.put("Contact", input.getContact());
        values.put("ExclusionID", input.getExclusionID());
        values.put("UploadStatus", input.getUploadStatus());
        if(input.getCreated() != null)
            values.put("Created", DateTimeHelper.convertToSqliteDate(input.getCreated()));
        else
            values.put("Created", 0);

        return values;
    }

    /*
     * generate the start of select query string where all input is column name in table
     */
    private String generateSelectQueryString(){
        String strOutput = "Select ExclusionID, Contact, Created, UploadStatus";
        strOutput += " FROM SMSExclusion";
        return strOutput;
    }
}
