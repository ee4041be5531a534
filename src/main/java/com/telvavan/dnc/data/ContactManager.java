/*
 * Reads the device contacts provider through the context's ContentResolver and turns its rows into
 * display names, number lists, photos and ProfileEntity objects. The class keeps no fields, and
 * each query method closes its cursor before returning, so calls don't depend on each other.
 * getContactListFromCursor walks a cursor supplied by the caller and, for each row, runs its own
 * queries for phone numbers and structured names, and gets the photo through getByteContactPhoto.
 * Every query goes to the contacts provider, so callers need the contacts read permission.
 */
package com.telvavan.dnc.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.entity.ProfileEntity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class ContactManager {

    /**
     * get display name using phone number
     * @param contactNumber contact phone number
     * @param ctx current context
     * @return display name, or "?" when no contact matches
     */
    public String getContactDisplayNameByNumber(String contactNumber, Context ctx) {
        // The number is URI-encoded before it is appended to the phone-lookup filter URI, so
        // characters such as '+' or spaces still form a valid path segment, and the provider does
        // the number matching itself.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
        // Returned unchanged when the cursor is null or has no rows, so callers see '?' when
        // nothing matches.
        String name = "?";

        final ContentResolver contentResolver = ctx.getContentResolver();
        Cursor contactLookup = contentResolver.query(
                uri,
                new String[]{BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME},
                null,
                null,
                null);

        try {
            // Only the first matching row is read; when several contacts share the number, the
            // provider's row order decides which name is returned.
            if (contactLookup != null && contactLookup.getCount() > 0)
            {
                contactLookup.moveToNext();
                // Data.DISPLAY_NAME and PhoneLookup.DISPLAY_NAME name the same display_name
                // column, so this finds the projected column.
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            // Closing in finally releases the cursor even when reading the row throws.
            if (contactLookup != null)
                contactLookup.close();
        }
        return name;
    }

    public boolean isBlocked(String contactNumber, Context ctx) {
        return false;
    }

    /**
     * get contact list by contact id of the phone
     * @param strContactID contact id from the database of this phone
     * @param ctx
     * @return string list of the contact number
     */
    public ArrayList<String> getContactNumberList(String strContactID, Context ctx) {
        // The selection compares Phone._ID, the id of one phone data row, with the given id, which
        // is inserted directly into the selection text and so is expected to be a number; an id
        // with no matching row yields an empty list.
        ArrayList<String> ContactList = new ArrayList<String>();
        String phoneNumber = null;

        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver cr = ctx.getContentResolver();
        Cursor phones = cr.query(phoneUri, null
                , ContactsContract.CommonDataKinds.Phone._ID + " = " + strContactID, null
                , null);

        // Collects the NUMBER column of each returned row in provider order.
        while (phones.moveToNext()) {
            phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            ContactList.add(phoneNumber);
        }
        phones.close();
        return ContactList;
    }

    public ArrayList<ProfileEntity> getAllPhoneContacts(Context ctx) {
        // Produces one ProfileEntity per phone row, not per contact, so a contact with two numbers
        // appears twice; the id stored on each entity is the phone row's _ID, and the rows come
        // sorted by display name.
        ArrayList<ProfileEntity> arrContacts = new ArrayList<ProfileEntity>();
        Cursor phones;
        Uri contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver cr = ctx.getContentResolver();
        phones = cr.query(contentUri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone._ID},
                                            null,
                                            null,
                                            ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        // On an empty result moveToFirst fails and isAfterLast reports true, so the loop body
        // never runs and an empty list is returned.
        phones.moveToFirst();
        while (!phones.isAfterLast()) {
            String contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String FirstName  = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String phoneContactID = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

            ProfileEntity objProfileEntity = new ProfileEntity();
            objProfileEntity.setFirstName(FirstName);
            objProfileEntity.setContactID(phoneContactID);
            objProfileEntity.setContact(contactNumber);
            arrContacts.add(objProfileEntity);
            phones.moveToNext();
        }
        phones.close();

        return arrContacts;
    }

    public ArrayList<ProfileEntity> getContactList(String filter, Context ctx) {
        Cursor phones;
        // A non-empty filter is passed as-is as the SQL selection, such as a clause on the display
        // name, while an empty filter selects every phone row; both branches sort by display name.
        Util.verboseLog("filter", "" + filter);

        ArrayList<ProfileEntity> arrContacts = new ArrayList<ProfileEntity>();
        Uri contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        if (filter.length() > 0) {
            ContentResolver cr = ctx.getContentResolver();

            phones = cr.query(contentUri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.Contacts._ID, ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.Contacts._ID},
                    filter,
                    null,
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC");

            phones.moveToFirst();
        }
        else {
            ContentResolver cr = ctx.getContentResolver();

            phones = cr.query(contentUri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.Contacts._ID, ContactsContract.CommonDataKinds.Phone.PHOTO_ID},
                    null,
                    null,
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC");

            phones.moveToFirst();
        }
        // counter gives each entity its 0-based position in the returned list through setMyID and
        // is logged as the total afterwards.
        int counter = 0;
        while (!phones.isAfterLast()) {
            String contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String displayName  = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String phoneContactID = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String profileIcon  = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
            // Dashes and spaces are stripped so numbers compare by their digits, e.g. '012-345
            // 678' becomes '012345678'; other characters such as '+' or brackets are kept.
            contactNumber = contactNumber.replace("-", "").replace(" ", "");

            ProfileEntity objProfileEntity = new ProfileEntity();
            objProfileEntity.setFirstName(displayName);
            objProfileEntity.setContactID(phoneContactID);
            objProfileEntity.setContact(contactNumber);
            objProfileEntity.setMyID(counter);

            // PHOTO_ID is null when the contact has no photo; otherwise a contacts URI for the
            // contact id with 'photo' appended is stored as text (id 42 gives
            // .../contacts/42/photo), and the image itself is not loaded here.
            if(profileIcon != null) {
                Uri uri  = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(phoneContactID)), "photo");
                objProfileEntity.setProfileIcon(uri.toString());

            }

            arrContacts.add(objProfileEntity);

            phones.moveToNext();
            counter++;
        }
        Util.verboseLog("Total Count ", "" + counter);

        phones.close();
        return arrContacts;
    }

    public ArrayList<ProfileEntity> getContactListFromCursor(String filter, Context ctx, Cursor cur) {
        // Each row's Data._ID is used as the contact id, so the cursor must carry that column or
        // getColumnIndexOrThrow throws; each row costs three more provider queries, for numbers,
        // names and the photo.
        ArrayList<ProfileEntity> AddressbookContacts = new ArrayList<ProfileEntity>();
        for (boolean hasData = cur.moveToFirst(); hasData; hasData = cur.moveToNext()) {
            int Ididx=cur.getColumnIndexOrThrow(ContactsContract.Data._ID);

            ProfileEntity objProfileEntity = new ProfileEntity();
            String strId=cur.getString(Ididx);

            String number = "";
            String FirstName = "";
            String LastName = "";
            // Matches every phone row of this contact; the loop below overwrites number each time,
            // and an empty string stays when the contact has no number.
            Cursor phones = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + strId,
                    null,
                    null);
            // keeps the last number of the contact
            while (phones.moveToNext())
            {
                number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            }

            // The name rows are this contact's StructuredName data rows ordered by DATA2; the loop
            // keeps the last row's DATA2 and DATA3, the given and family names, and empty strings
            // stay when there is no such row.
            String orderBy = ContactsContract.Data.DATA2;
            String whereName = ContactsContract.Data.MIMETYPE + " = ? AND "
                    + ContactsContract.Data.CONTACT_ID + " = ?";
            String[] whereNameParams = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, strId };
            Cursor nameCur  = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                            null,
                            whereName,
                            whereNameParams,
                            orderBy);

            while (nameCur.moveToNext())
            {
                FirstName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA2));
                LastName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DATA3));

            }

            // The entity's photo is set only when a bitmap could be decoded.
            Bitmap photo  = getByteContactPhoto(strId, ctx);
            if(photo != null)
                objProfileEntity.setPhoneProfileIcon(photo);

            objProfileEntity.setFirstName(FirstName);
            objProfileEntity.setLastName(LastName);
            objProfileEntity.setContactID(strId);
            objProfileEntity.setContact(number);
            // Only a non-empty filter marks the entity as not a hybrid user; with an empty filter
            // the flag keeps the default ProfileEntity gives it.
            if (filter.length() > 0) {
                objProfileEntity.setisHybridUser(false);
            }

            AddressbookContacts.add(objProfileEntity);
            phones.close();
            nameCur.close();
        }
        // The caller's cursor is closed here, so the caller can't use it after this call.
        cur.close();

        return AddressbookContacts;
    }

    public Bitmap getByteContactPhoto(String contactId, Context ctx) {
        Bitmap contactPhoto = null;

        // contactId must parse as a long or NumberFormatException is thrown before any query; the
        // URI points at the photo sub-directory of that contact.
        Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        ContentResolver contentResolver = ctx.getContentResolver();
        Cursor cursor = contentResolver.query(photoUri, new String[] {ContactsContract.Contacts.Photo.PHOTO}
                , null, null, null);
        // null is returned when the cursor is null, has no row or a null blob, or when
        // BitmapFactory can't decode the bytes.
        if (cursor == null) {
            return null;
        }
        try {

            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    contactPhoto = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                }
            }
        } finally {
            cursor.close();
        }
        return contactPhoto;
    }

    private Uri getProfilePhotoUri(Context ctx, long contactId) {
        Uri photoUri = null;
        ContentResolver cr = ctx.getContentResolver();
        Cursor contact = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.PHOTO_ID}, ContactsContract.Contacts._ID + " = " + contactId + " AND " + ContactsContract.Contacts.PHOTO_ID + " != 0", null, null);
        if (contact != null) {
            if (!contact.moveToFirst()) {
                contact.close();
            } else {
                contact.close();
                photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                photoUri = Uri.withAppendedPath(photoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }
        }
        return photoUri;
    }

    public Bitmap getProfileIconBitmap(String strContactNumber, Context ctx){
        Bitmap imgLocalProfileIcon = null;

        // The '+' is dropped and '.jpg' appended to form a local file name, e.g. '+6012345'
        // becomes '6012345.jpg', which is handed to Util.getImageFromLocal; the contacts provider
        // isn't queried.
        strContactNumber = strContactNumber.replace("+", "") + ".jpg";
        imgLocalProfileIcon = Util.getImageFromLocal(strContactNumber, ctx);

        return imgLocalProfileIcon;
    }
}
