/*
 * Keeps the app's local SQLite store tokens.db. Token rows are mapped by Cupboard, while the
 * website, notes and cards tables are created by hand and read and written with raw SQL and
 * ContentValues. Token lists are read through TokenProvider's content URI rather than through this
 * helper's own handle. For a restore, oldDataMerge snapshots the current tokens, notes and
 * websites into SharedPreferences. CopyAndCreateDataBase then copies a file from the files
 * directory over the database, and copyDataBase ends by calling dataSavedGet, which re-adds
 * snapshot items that the copied data lacks. Most writer methods open the writable database and
 * close it when they finish.
 */
package two.factor.authenticator.generator.code.Databse;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;

import two.factor.authenticator.generator.code.AdmobAds.AdsDetailSaved;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.ModelClass.ModelNote;
import two.factor.authenticator.generator.code.ModelClass.ModelWebsite;
import two.factor.authenticator.generator.code.Utils.Token;
import two.factor.authenticator.generator.code.Utils.TokenCodeEvent;

/**
 * SQLiteOpenHelper at schema version 6; the Context given to the constructor is kept for
 * SharedPreferences, file paths and content-resolver queries.
 */
public class NoteWebsiteDatabaseService extends SQLiteOpenHelper {

    /**
     * Used both as the helper's database name and as the name of the source file in getFilesDir
     * that copyDataBase and isDatabaseExists look for.
     */
    public static final String DBNAME = "tokens.db";
    /**
     * Used only to store the Token and website row counts, in copyDataBase and countBackupToken.
     */
    AdsDetailSaved adsDetailSaved;
    /**
     * Context from the constructor; CopyAndCreateDataBase and copyDataBase take their own context
     * argument instead of this one.
     */
    Context context;
    static {
        // Runs once when the class loads, before any helper exists: installs an annotation-aware
        // Cupboard as the global instance and registers Token, so the upgradeTables calls in
        // onCreate and onUpgrade create or extend the Token table.
        CupboardFactory.setCupboard(new CupboardBuilder().useAnnotations().build());
        CupboardFactory.cupboard().register(Token.class);
    }

    public NoteWebsiteDatabaseService(Context context) {
        // Version 6 is the value onUpgrade compares against; any database older than that goes
        // through the upgrade branch.
        super(context, DBNAME, null, 6);
        adsDetailSaved = new AdsDetailSaved(context);
        this.context = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Turns write-ahead logging off on every open, so the data lives in tokens.db itself
        // rather than in a separate log file; that matters when copyDataBase replaces the file
        // byte for byte.
        db.disableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Cupboard creates the Token table first and the three hand-written tables follow. When
        // onUpgrade calls this again after dropping those three, they are rebuilt empty.
        CupboardFactory.cupboard().withDatabase(db).upgradeTables();
        // Column order is fixed: getAll, getWebsite and search read columns by index 0 to 6 (id,
        // name, login, password, url, description, date).
        db.execSQL("CREATE TABLE " + "website" + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, login TEXT, password TEXT, url TEXT, description TEXT, date TEXT)");
        // getNote and getAllNotes read these columns by index: 0 id, 1 title, 2 text, 3 date.
        db.execSQL("CREATE TABLE " + "notes" + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT, date TEXT)");
        db.execSQL("CREATE TABLE " + "cards" + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, card_number TEXT, expire_date TEXT, ccv TEXT, date TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every older version takes one of two paths, depending on whether Token already has the
        // icon column. Example: upgrading from 5 with icon present lets Cupboard add any newer
        // Token columns, then drops and recreates website, notes and cards, which erases their
        // rows. Without icon, only that column is added and the other tables keep their data.
        if (oldVersion <6) {
            if (doesColumnExist(db, "Token", "icon")) {
                CupboardFactory.cupboard().withDatabase(db).upgradeTables();
                db.execSQL("DROP TABLE IF EXISTS website");
                db.execSQL("DROP TABLE IF EXISTS notes");
                db.execSQL("DROP TABLE IF EXISTS cards");
                onCreate(db);
            } else {
                // Adds just the icon column. newVersion is never consulted, so every version below
                // 6 is handled alike.
                String upgradeQuery = "ALTER TABLE Token ADD COLUMN icon TEXT";
                db.execSQL(upgradeQuery);
            }
        }
    }
    private boolean doesColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (cursor != null) {
            try {

                if (cursor.moveToFirst()) {
                    do {
                        int columnIndex = cursor.getColumnIndex("name");
                        // getColumnIndex gives -1 when the cursor has no such column, and such
                        // rows are skipped.
                        if (columnIndex != -1) {
                            String columnNameFromCursor = cursor.getString(columnIndex);
                            if (columnName.equals(columnNameFromCursor)) {

                                return true;
                            }
                        }
                    } while (cursor.moveToNext());
                }

            } finally {
                // The finally block closes the cursor even on the early return true.
                cursor.close();
            }
        }
        return false;
    }
    /**
     * Deletes the file at path only if it exists; false means either that there was no file or
     * that the delete failed.
     */
    public static  boolean deleteDatabaseFile(String path) {

        File file = new File(path);
        if (file.exists()) {
            Log.e("========delete=", "deleteDatabaseFile: ");
            return file.delete();
        }
        return false;
    }
    /**
     * Probes for tokens.db in the files directory, which is the copy source, not in the databases
     * folder the helper uses. Opening read-only throws if the file is absent or unreadable, which
     * leaves db null and gives false; a successful open is closed at once and gives true.
     */
    public boolean isDatabaseExists() {
        SQLiteDatabase db = null;
        try {
             db = SQLiteDatabase.openDatabase(context.getFilesDir().getPath() + "/" + DBNAME, null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            // Database does not exist or is inaccessible
        }
        if (db != null) {
            db.close();
        }
        return db == null ? false : true;
    }
    /**
     * Target folder; CopyAndCreateDataBase takes it from getDatabasePath, and copyDataBase writes
     * tokens.db here.
     */
    public static String DB_PATH = "/data/data/two.factor.authenticator.generator.code/databases/";
    public void CopyAndCreateDataBase(Context context) {
        // Replaces the hard-coded default with the databases folder Android reports for this
        // context, plus a trailing slash, before copyDataBase builds its target path from it.
        DB_PATH = context.getDatabasePath(DBNAME).getParent() + "/";
        // Opening the database readable and then writable makes the helper create or upgrade it
        // first. close then releases the helper's handles before the file is overwritten.
        this.getReadableDatabase();
        this.getWritableDatabase();
        this.close();
        try {
            copyDataBase(context);
        } catch (IOException e) {
            // Any IOException from the copy is rethrown as an Error, which catch (Exception)
            // blocks do not catch.
            throw new Error("ErrorCopyingDataBase");
        }
    }


    /**
     * Keeps each element of list1 that list2 does not contain, matched by equals and kept in
     * list1's order, including repeats. Example: [a, a, b] minus [b] gives [a, a]. The cost is the
     * size of list1 times the size of list2, and both lists are logged in full through toString.
     */
    public <T> List<T> difference(List<T> list1, List<T> list2) {
        Log.e("difference","==="+list1.toString());
        Log.e("difference","==="+list2.toString());
        List<T> list = new ArrayList<T>();

        for (T t : list1) {
            if(!list2.contains(t)) {
                list.add(t);
            }
        }

        return list;
    }
    public List<Token> receiveAllTokensFromDb(){
        // Reads every Token row through TokenProvider's content URI rather than this helper's
        // database, and Cupboard maps each cursor row to a Token.
        return CupboardFactory.cupboard().withCursor(CupboardFactory.cupboard().withContext(context).query(TokenProvider.GENERATE_TOKEN_URI, Token.class).getCursor()).list(Token.class);

    }
    public List<Token> recoveryDeleteAllTokenData(){
        // Same provider query, narrowed to rows whose delete_token column equals 1.
        return CupboardFactory.cupboard().withContext(context).query(TokenProvider.GENERATE_TOKEN_URI, Token.class).withSelection("delete_token = ?", "1").list();
    }
    /**
     * Reads one serialized list from the SharedPreferences file named key, under the entry named
     * list. A missing entry falls back to a serialized empty ArrayList, so a first read yields an
     * empty list.
     */
    public ArrayList dataGetArray(String key, String list) {
        ArrayList resultData = new ArrayList<>();
        SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        try {
            // ObjectSerializer turns the stored letters back into bytes, two letters per byte, and
            // then into an object with Java serialization.
            resultData = (ArrayList) ObjectSerializer.deserialize(preferences.getString(list, ObjectSerializer.serialize(new ArrayList())));
            for (int i = 0; i < resultData.size(); i++) {
                Log.e("=====", "==vvvv=" + resultData.get(i));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultData;
    }

    /**
     * Stores resultData as text through ObjectSerializer, under entry list in preference file key.
     * commit writes synchronously before returning; if serialize throws, putString is skipped and
     * the commit changes nothing for that entry.
     */
    public void dataSaveArray(String key, String list, ArrayList resultData) {
        SharedPreferences.Editor mEdit1 = context.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
        try {
            mEdit1.putString(list, ObjectSerializer.serialize(resultData));

        } catch (IOException e) {
            e.printStackTrace();
        }
        mEdit1.commit();

    }
    /**
     * Snapshots the current tokens, notes and websites into three preference entries
     * (Token/TokenList, Note/NoteList, Website/WebsiteList), which dataSavedGet later reads back.
     * The elements go through Java serialization, so Token, ModelNote and ModelWebsite must be
     * Serializable to be stored.
     */
    public void oldDataMerge(){
        List<Token> alldbAuthDetail1 = receiveAllTokensFromDb();
        ArrayList<ModelNote> notes = getAllNotes();
        ArrayList<ModelWebsite> websites = getAll();
        dataSaveArray("Token","TokenList",(ArrayList)alldbAuthDetail1);
        dataSaveArray("Note","NoteList",notes);
        dataSaveArray("Website","WebsiteList",websites);

    }
    /**
     * Called at the end of copyDataBase, once the copied file is in place. Notes and websites in
     * the snapshot that equals finds missing from the live tables are inserted again. Tokens are
     * not written here; each missing one is posted as its toString text in a TokenCodeEvent on the
     * bus from MainApplication.getBus().
     */
    public void dataSavedGet() {

        ArrayList tokens = dataGetArray("Token", "TokenList");
        ArrayList notes = dataGetArray("Note", "NoteList");
        ArrayList webs = dataGetArray("Website", "WebsiteList");
            ArrayList<ModelNote> getAllnotedb = getAllNotes();
            // A snapshot note counts as present only if ModelNote's equals matches it to a live
            // row. The casts hold because difference always builds an ArrayList.
            ArrayList<ModelNote> filterNote = (ArrayList<ModelNote>) difference(notes, getAllnotedb);
            ArrayList<ModelWebsite> getAllwebsitedb = getAll();
            ArrayList<ModelWebsite> filterWebsite = (ArrayList<ModelWebsite>) difference(webs, getAllwebsitedb);
            for (int i = 0; i < filterNote.size(); i++) {
                Log.e("=====", "==vvvv=" + filterNote.get(i).getTitle());
                // addNoteDB updates a row with the same title and text when the note's id is
                // non-zero, so notes whose title and text already exist are not inserted twice.
                addNoteDB(filterNote.get(i));
            }

            for (int j = 0; j < filterWebsite.size(); j++) {
                Log.e("=====", "===ssss" + filterWebsite.get(j).getName());
                addWebsiteDB(filterWebsite.get(j));
            }
            List<Token> alldbAuthDetail = receiveAllTokensFromDb();
            ArrayList<Token> filterOTP = (ArrayList<Token>) difference(tokens,alldbAuthDetail);
            for (int k=0;k<filterOTP.size();k++){
                // Tokens are handed off as text rather than inserted into the database here.
                MainApplication.getBus().post(new TokenCodeEvent(filterOTP.get(k).toString()));
            }


    }
    /**
     * Clears the hidden flag on every token and writes each one back through the content URI, with
     * one put per token using the given activity as context.
     */
    public void AllTokenHiddenDataShow(Activity activity) {
        List<Token> alldbAuthDetail = receiveAllTokensFromDb();
        for (int i=0;i<alldbAuthDetail.size();i++){
            Token token = alldbAuthDetail.get(i);
            token.setHidden(false);
            CupboardFactory.cupboard().withContext(activity).put(TokenProvider.GENERATE_TOKEN_URI, token);
        }
    }

    /**
     * Returns without writing when any stored token's secret equals the secret in values. Every
     * call reads all tokens through the provider, while the insert itself goes to the db that was
     * passed in.
     */
    public void insertTokenUnlessRepeated(SQLiteDatabase db,ContentValues values){
        List<Token> tokenList = receiveAllTokensFromDb();
        for (Token token : tokenList) {
            if (token.getSecret().equals(values.get("secret"))) {
                return;
            }
        }
        db.insert("Token", null, values);
    }

    /**
     * Copies tokens.db from the files directory to DB_PATH plus tokens.db in 1 KB chunks. DB_PATH
     * must be set first, as CopyAndCreateDataBase does, or the hard-coded default folder is used.
     */
    private void copyDataBase(Context c) throws IOException {
        InputStream is = new FileInputStream(c.getFilesDir().getPath() + "/" + DBNAME);
        String outFileName = DB_PATH + "tokens.db";
        OutputStream os = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        // read can return fewer than 1024 bytes, so only length bytes are written each round; a
        // return of -1 at the end of the stream stops the loop.
        while ((length = is.read(buffer)) > 0) {
            os.write(buffer, 0, length);
        }
        os.flush();
        os.close();
        is.close();
        // Runs only after the new file is fully written and closed, so the merge and the counts
        // below see the copied data.
        dataSavedGet();
        SQLiteDatabase db= this.getReadableDatabase();
        // queryNumEntries counts every row in the table; both totals are saved under no_of_token
        // and no_of_pwd, the same keys countBackupToken uses.
        long toknCount = DatabaseUtils.queryNumEntries(db,"Token");
        long pwdCount = DatabaseUtils.queryNumEntries(db,"website");
        adsDetailSaved.savedLongSharedPreferences("no_of_token", toknCount);
        adsDetailSaved.savedLongSharedPreferences("no_of_pwd", pwdCount);

    }
    /**
     * Recounts Token and website rows and stores the totals under the same two keys as
     * copyDataBase.
     */
    public void countBackupToken(){
        SQLiteDatabase db= this.getReadableDatabase();
        long toknCount = DatabaseUtils.queryNumEntries(db,"Token");
        long pwdCount = DatabaseUtils.queryNumEntries(db,"website");
        adsDetailSaved.savedLongSharedPreferences("no_of_token", toknCount);
        adsDetailSaved.savedLongSharedPreferences("no_of_pwd", pwdCount);
    }

    /**
     * Inserts a new row stamped with the current local time in yyyy-MM-dd HH:mm:ss. The model's id
     * and date are ignored, and AUTOINCREMENT assigns the id.
     */
    public void addWebsite(ModelWebsite modelWebsite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", modelWebsite.getName());
        values.put("login", modelWebsite.getLogin());
        values.put("password", modelWebsite.getPassword());
        values.put("url", modelWebsite.getUrl());
        values.put("description", modelWebsite.getDescription());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date().getTime());
        values.put("date", currentDateandTime);
       db.insert("website", null, values);
        db.close();
    }
    /**
     * Used for restored items. A model with a non-zero id overwrites every row that has the same
     * name and password and is inserted only when none match; a zero id always inserts. Example:
     * if name mail with password x is already stored, that row's login, url, description and date
     * are refreshed instead of a second row being added.
     */
    public void addWebsiteDB(ModelWebsite modelWebsite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", modelWebsite.getName());
        values.put("login", modelWebsite.getLogin());
        values.put("password", modelWebsite.getPassword());
        values.put("url", modelWebsite.getUrl());
        values.put("description", modelWebsite.getDescription());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date().getTime());
        values.put("date", currentDateandTime);
        if (modelWebsite.getId()!=0) {
            int update = db.update("website", values, "name = ? AND password = ? ", new String[]{modelWebsite.getName(), modelWebsite.getPassword()});
            if (update <=0) {
                db.insert("website", null, values);
            }
        }else {
            db.insert("website", null, values);
        }
        db.close();
    }
    /**
     * Overwrites the row whose id equals the model's id and refreshes its date; returns the number
     * of rows changed, which is 0 when no row has that id.
     */
    public int updateWebsite(ModelWebsite modelWebsite) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", modelWebsite.getName());
        values.put("login", modelWebsite.getLogin());
        values.put("password", modelWebsite.getPassword());
        values.put("url", modelWebsite.getUrl());
        values.put("description", modelWebsite.getDescription());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date().getTime());
        values.put("date", currentDateandTime);

        int i = db.update("website", values, "id = ?", new String[]{String.valueOf(modelWebsite.getId())});
        db.close();
        return i;
    }

    /**
     * Loads every website row. An exception while reading is printed, and the rows collected up to
     * that point are returned.
     */
    public ArrayList<ModelWebsite> getAll() {
        ArrayList<ModelWebsite> modelWebsiteList = new ArrayList<>();

        String ALL_WEBSITE = "SELECT  * FROM " + "website";

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery(ALL_WEBSITE, null);

            if (cursor.moveToFirst()) {
                do {
                    ModelWebsite modelWebsiteInstance = new ModelWebsite();
                    // The id comes back as text and is parsed to int; the other fields are read by
                    // the positions set in onCreate.
                    modelWebsiteInstance.setId(Integer.parseInt(cursor.getString(0)));
                    modelWebsiteInstance.setName(cursor.getString(1));
                    modelWebsiteInstance.setLogin(cursor.getString(2));
                    modelWebsiteInstance.setPassword(cursor.getString(3));
                    modelWebsiteInstance.setUrl(cursor.getString(4));
                    modelWebsiteInstance.setDescription(cursor.getString(5));
                    String strDate = cursor.getString(6);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        // A date that fails to parse leaves the model's date unset, but the row is
                        // still added.
                        Date d = sdf.parse(strDate);
                        modelWebsiteInstance.setDate(d);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    modelWebsiteList.add(modelWebsiteInstance);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return modelWebsiteList;
    }

    public void deleteWebsite(ModelWebsite modelWebsite) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by id alone; an id with no matching row deletes nothing.
        db.delete("website", "id = ?",
                new String[]{String.valueOf(modelWebsite.getId())});
        db.close();

    }

    public void deleteNote(ModelNote modelNote) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("notes", "id = ?",
                new String[]{String.valueOf(modelNote.getId())});
        db.close();

    }

    /**
     * Notes counterpart of updateWebsite: sets title, text and a fresh date on the row with this
     * id and returns the number of rows changed.
     */
    public int updateNote(ModelNote modelNote) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", modelNote.getTitle());
        values.put("text", modelNote.getText());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date().getTime());
        values.put("date", currentDateandTime);

        int i = db.update("notes", values, "id = ?", new String[]{String.valueOf(modelNote.getId())});
        db.close();
        return i;
    }

    /**
     * Returns the note with this id, or null when none matches. The id is an int, so concatenating
     * it into the SQL yields a plain number. The loop body returns on the first row, so it runs at
     * most once.
     */
    public ModelNote getNote(int id) {
        String NOTE_QUERY= "SELECT * FROM notes WHERE id="+id;

       Cursor cursor = this.getWritableDatabase().rawQuery(NOTE_QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                ModelNote modelNote = new ModelNote();
                modelNote.setId(Integer.parseInt(cursor.getString(0)));
                modelNote.setTitle(cursor.getString(1));
                modelNote.setText(cursor.getString(2));
                String strDate = cursor.getString(3);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date d = sdf.parse(strDate);
                    modelNote.setDate(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                cursor.close();
                return modelNote;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return null;
    }
    /**
     * Loads all notes and parses each stored date string; an unparsable date leaves that note's
     * date unset.
     */
    public ArrayList<ModelNote> getAllNotes() {
        ArrayList<ModelNote> modelNoteList = new ArrayList<>();

        String ALL_NOTES = "SELECT * FROM " + "notes";

        Cursor cursor = this.getWritableDatabase().rawQuery(ALL_NOTES, null);

        if (cursor.moveToFirst()) {
            do {
                ModelNote modelNoteInstance = new ModelNote();
                modelNoteInstance.setId(Integer.parseInt(cursor.getString(0)));
                modelNoteInstance.setTitle(cursor.getString(1));
                modelNoteInstance.setText(cursor.getString(2));
                String strDate = cursor.getString(3);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date d = sdf.parse(strDate);
                    modelNoteInstance.setDate(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                modelNoteList.add(modelNoteInstance);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return modelNoteList;
    }
    /**
     * Website counterpart of getNote: returns the first row with this id, or null.
     */
    public ModelWebsite getWebsite(int id) {
        String WAB_QUERY= "SELECT * FROM website WHERE id="+id;

        Cursor cursor = this.getWritableDatabase().rawQuery(WAB_QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                ModelWebsite modelWebsite = new ModelWebsite();
                modelWebsite.setId(Integer.parseInt(cursor.getString(0)));
                modelWebsite.setName(cursor.getString(1));
                modelWebsite.setLogin(cursor.getString(2));
                modelWebsite.setPassword(cursor.getString(3));
                modelWebsite.setUrl(cursor.getString(4));
                modelWebsite.setDescription(cursor.getString(5));
                String strDate = cursor.getString(6);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date d = sdf.parse(strDate);
                    modelWebsite.setDate(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                cursor.close();
                return modelWebsite;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return null;
    }

    /**
     * Inserts a note stamped with the current time; the model's id is not used.
     */
    public void addNote(ModelNote modelNote) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", modelNote.getTitle());
        values.put("text", modelNote.getText());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date().getTime());
        values.put("date", currentDateandTime);
        db.insert("notes", null, values);
        db.close();
    }
    /**
     * Notes counterpart of addWebsiteDB, matching on title and text instead of name and password.
     * String.valueOf turns a null title or text into the text null, so such a note matches only
     * rows that store that literal word.
     */
    public void addNoteDB(ModelNote modelNote) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", modelNote.getTitle());
        values.put("text", modelNote.getText());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date().getTime());
        values.put("date", currentDateandTime);

        if (modelNote.getId()!=0) {
            int updated = db.update("notes", values, "title = ? AND text = ? ", new String[]{String.valueOf(modelNote.getTitle()), String.valueOf(modelNote.getText())});
            if (updated <= 0) {
                db.insert("notes", null, values);
            }
        }else {
            db.insert("notes", null, values);
        }

        db.close();
    }

    /**
     * SQLite's LIKE is case-insensitive for ASCII letters, so mai finds Gmail. The param is bound
     * rather than concatenated, but any percent sign or underscore inside it still acts as a
     * wildcard.
     */
    public List<ModelWebsite> search(String param) {

        List<ModelWebsite> list = new LinkedList<>();

        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT  * FROM " + "website"
                + " WHERE " + "name"
                + " LIKE ?";

        Cursor cursor = db.rawQuery(query, new String[]{"%" + param + "%"});

        if (cursor.moveToFirst()) {
            do {
                ModelWebsite modelWebsiteInstance = new ModelWebsite();
                modelWebsiteInstance.setId(Integer.parseInt(cursor.getString(0)));
                modelWebsiteInstance.setName(cursor.getString(1));
                modelWebsiteInstance.setLogin(cursor.getString(2));
                modelWebsiteInstance.setPassword(cursor.getString(3));
                modelWebsiteInstance.setUrl(cursor.getString(4));
                modelWebsiteInstance.setDescription(cursor.getString(5));
                String strDate = cursor.getString(6);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date d = sdf.parse(strDate);
                    modelWebsiteInstance.setDate(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                list.add(modelWebsiteInstance);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

}
