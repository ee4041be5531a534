package com.telvavan.dnc.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvavan.dnc.common.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt database shipped in assets under dbName, copying it into the app's databases
 * directory on first use. One shared instance.
 */
public class DatabaseAdapter extends SQLiteOpenHelper {

    private static String dbPath;
    private static String dbName="mobxcast";
    private SQLiteDatabase applicationDatabase;
    public final Context applicationContext;

    private static DatabaseAdapter mInstance = null;

    public static DatabaseAdapter getInstance(Context ctx) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            // dbPath is static and set only here, so the constructor's file check depends on
            // getInstance running first.
            dbPath = ctx.getDatabasePath(dbName).getParent() + "/";
            mInstance = new DatabaseAdapter(ctx.getApplicationContext());
        }
        return mInstance;
    }
    public DatabaseAdapter(Context context) {
        // Version 3 with empty onCreate and onUpgrade, so the schema comes only from the copied
        // asset.
        super(context, dbName, null, 3);
        applicationContext = context;

        boolean dbExist = checkDataBase();

        // An existing file is never recopied; a changed asset takes effect only when the file is
        // absent.
        if(dbExist){
            Util.verboseLog("Database", "file found ");
            openDataBase();
        }
        else{
            Util.verboseLog("Database", "file not found ");
            // Creates the databases directory and an empty file so the copy below has a target to
            // overwrite; closed again so that the next open reads the copied file.
            this.getReadableDatabase();
            this.close();
            try {
                // A failed copy is logged and its file removed, so the next start copies again.
                copyDatabase();
            } catch (IOException e) {
                Util.errorLog("Error", "" + e.getMessage());
                e.printStackTrace();
                new File(dbPath + dbName).delete();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public synchronized void close() {
        if(applicationDatabase != null)
            applicationDatabase.close();

        super.close();

    }

    private boolean checkDataBase() {
        File dbFile = new File(dbPath + dbName);

        return dbFile.exists();
    }

    private void copyDatabase() throws IOException{

        // Path to the just created empty db
        String outPutFileName = dbPath + dbName;

        //Open your local db as the input stream and the empty db as the output stream; both are
        //closed on errors too
        try (InputStream input = applicationContext.getAssets().open(dbName);
             OutputStream output = new FileOutputStream(outPutFileName)) {

        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;

        // read returns -1 at end of stream, which ends the loop.
        while ( (length = input.read(buffer)) > 0){
            output.write(buffer, 0, length);
        }

        //Close the streams
        output.flush();
        output.close();
        input.close();
        }
    }

    public void openDataBase() throws SQLException{
        String myPath = dbPath + dbName;
        Util.verboseLog("Database", "open DB");
        try {
            // Read-only handle kept alongside the helper's own connections. On failure it stays
            // null and only a log line is written.
            applicationDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception sqle){
            Util.errorLog("error", sqle.toString());
        }
    }

}
