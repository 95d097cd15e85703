/*
 * Holds one translation of passages at a time, loaded from an asset file, and serves a random
 * passage. init empties the table and reloads it inside a transaction, numbering rows from 0.
 * getRandomPassage relies on that numbering when it draws a number below getCount and looks up
 * that index.
 */
package com.welredex.islamalarm.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.welredex.islamalarm.main.MainApp;
import com.welredex.islamalarm.model.Passage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

public class PassagesTable extends Database {

    private static final int TABLE_VERSION = 3;
    private static final String TABLE_NAME = "passages";

    private static final String KEY_INDEX = "col_index";
    private static final String KEY_TEXT = "col_text";
    private static final String KEY_SURA = "col_sura";
    private static final String KEY_AYA = "col_aya";

    /**
     * KEY_INDEX is a plain INT set by init, not an autoincrement key, so numbering starts at 0.
     */
    private TableRow[] tableDef = new TableRow[] {
            new TableRow(3, KEY_INDEX, TableRow.DbType.INT, TableRow.Nullable.FALSE),
            new TableRow(3, KEY_TEXT, TableRow.DbType.TEXT, TableRow.Nullable.FALSE),
            new TableRow(3, KEY_SURA, TableRow.DbType.INT, TableRow.Nullable.FALSE),
            new TableRow(3, KEY_AYA, TableRow.DbType.INT, TableRow.Nullable.FALSE) };

    PassagesTable(Context context) {
        open(context);
    }

    public void open(Context context) throws SQLException {
        super.open(context, TABLE_NAME, TABLE_VERSION, tableDef);
    }

    public void init(String translationName) throws SQLException {
        String translationPath = "translations/" + translationName + ".txt";

        // The delete runs before the transaction begins, so if loading fails and the transaction
        // rolls back, the table stays empty.
        mDatabase.delete(TABLE_NAME, null, null);

        BufferedReader in = null;
        try {
            mDatabase.beginTransaction();
            in = new BufferedReader(new InputStreamReader(MainApp.getAppContext().getAssets().open(translationPath)));

            int index = 0;

            // Each line is "sura|aya|text"
            String line;
            while ((line = in.readLine()) != null) {
                // split takes a regex, so the pipe is escaped. Text after a third pipe would land
                // in parts[3] and be dropped.
                String[] parts = line.split("\\|");

                ContentValues values = new ContentValues();

                values.put(KEY_INDEX, index);
                values.put(KEY_TEXT, parts[2]);
                values.put(KEY_SURA, Integer.parseInt(parts[0]));
                values.put(KEY_AYA, Integer.parseInt(parts[1]));
                mDatabase.insert(TABLE_NAME, null, values);

                index++;
            }

            // Reached only when every line parsed. Any exception skips it, so endTransaction in
            // finally rolls back all the inserts.
            mDatabase.setTransactionSuccessful();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }

    public Passage getRandomPassage() {
        Passage passage = new Passage();

        Random rand = new Random();
        int count = getCount();
        // nextInt needs a positive count and draws from 0 to count - 1; for example, a count of 3
        // picks index 0, 1 or 2, which matches init's numbering.
        int randomNum = rand.nextInt(count);

        String sql = String.format("SELECT * from %s WHERE %s=%s", TABLE_NAME, KEY_INDEX, randomNum);

        Cursor c = mDatabase.rawQuery(sql, null);

        // If no row matches, the returned Passage keeps its default field values.
        if (c.moveToFirst()) {
            passage.sura = c.getInt(c.getColumnIndex(KEY_SURA));
            passage.aya = c.getInt(c.getColumnIndex(KEY_AYA));
            passage.text = c.getString(c.getColumnIndex(KEY_TEXT));
        }

        c.close();
        return passage;
    }

}
