/*
 * Keeps music list entries (name, sub, file name) in a SQLite table named music_list and reads
 * them back as ListData objects. onCreate builds the table, and onUpgrade drops and rebuilds it,
 * so a version change discards every stored row. insert, selectAll and selectOne each fetch the
 * database from the helper and store it in the shared db field, which is overwritten on every
 * call. selectOne returns a list because file names are not declared unique in the schema.
 */
package kr.ac.calvanix.cs.myfirstapp.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import kr.ac.calvanix.cs.myfirstapp.data.ListData;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Holds whichever database handle the most recent insert or select obtained; nothing reads it
     * between calls.
     */
    private SQLiteDatabase db;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // The autoincrement key is never read back into ListData, so callers identify rows only by
        // their text columns.
        sb.append("create table music_list(listIndex_pk integer primary key autoincrement, ");
        sb.append("listName text not null , ");
        sb.append("listSub text not null , ");
        sb.append("listFileName text not null );");

        String ddl = sb.toString();
        db.execSQL(ddl);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String ddl = "DROP TABLE IF EXISTS music_list";
        db.execSQL(ddl);
        // Rebuilding with onCreate keeps the schema identical to a fresh install, but the stored
        // rows are lost.
        onCreate(db);
    }
    public void insert(String name, String sub, String fileName) {
        db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("listName", name);
        values.put("listSub", sub);
        values.put("listFileName", fileName);

        db.insert("music_list", null, values);
    }
    public ArrayList<ListData> selectAll() {
        ArrayList<ListData> alist = new ArrayList<ListData>();
        db = getReadableDatabase();

        // All-null arguments select every column of every row, with no ordering clause.
        Cursor cursor = db.query("music_list", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Columns are looked up by name on each row, so the loop does not depend on column
            // positions in the table.
            String name = cursor.getString(cursor.getColumnIndex("listName"));
            String sub = cursor.getString(cursor.getColumnIndex("listSub"));
            String fileName = cursor.getString(cursor.getColumnIndex("listFileName"));

            ListData listData = new ListData(name, sub, fileName);

            alist.add(listData);
        }
        // Only the cursor is closed; the database handle stays open in the field.
        cursor.close();
        return alist;
    }
    public ArrayList<ListData> selectOne(String listFileName) {
        ArrayList<ListData> alist = new ArrayList<ListData>();
        db = getReadableDatabase();

        // bound as a parameter; a null name is matched as the text "null"
        String sql = "SELECT * FROM music_list WHERE listFileName=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(listFileName)});
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("listName"));
            String sub = cursor.getString(cursor.getColumnIndex("listSub"));
            String fileName = cursor.getString(cursor.getColumnIndex("listFileName"));

            ListData listData = new ListData(name, sub, fileName);

            alist.add(listData);
        }
        cursor.close();
        return alist;
    }
}
