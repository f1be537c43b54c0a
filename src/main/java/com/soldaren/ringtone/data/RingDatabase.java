/*
 * Single shared SQLiteOpenHelper at schema version 1 whose onCreate and onUpgrade create and
 * change nothing; isAvailable always reports true.
 */
package com.soldaren.ringtone.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RingDatabase extends SQLiteOpenHelper
{
    private static final String TAG = RingDatabase.class.getSimpleName();

    private static RingDatabase instance = null;

    /**
     * Keeps the context from the first call; later calls return the same helper whatever context
     * they pass.
     */
    public static RingDatabase getInstance( Context context)
    {
        if ( instance == null )
        {
            instance = new RingDatabase( context );
        }
        return instance;
    }

    private RingDatabase (Context context){
        super(context, "", null, 1);
    }

    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
