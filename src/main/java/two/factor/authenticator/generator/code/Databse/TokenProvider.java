/*
 * Serves the stored Token rows to other components through Android's content provider API. The
 * static URI_MATCHER gives code 1 to the whole token collection and code 0 to a single row
 * addressed by a numeric id, and each operation either throws on any other URI or turns code 0
 * into an extra _id clause. All reads and writes go through the NoteWebsiteDatabaseService helper
 * built in onCreate, with Cupboard mapping the Token class to its table. Writes call notifyChange
 * on the URI, and query cursors register for that URI, so observers of a URI see changes made
 * through it.
 */
package two.factor.authenticator.generator.code.Databse;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import two.factor.authenticator.generator.code.Utils.Token;

public class TokenProvider extends ContentProvider {
    public static final String CODE_PROVIDER_AUTHORITY = "two.factor.authenticator.generator.code.provider";
    private static final UriMatcher URI_MATCHER;
    public static final String TOKEN = "token";



    /**
     * This is the collection URI (match code 1); appending "/<id>" gives the single-row form
     * (match code 0).
     */
    public static final Uri GENERATE_TOKEN_URI = Uri.parse("content://" + CODE_PROVIDER_AUTHORITY + "/" + TOKEN);


    /**
     * Every operation below opens the database through this helper, so they all rely on onCreate
     * having assigned it.
     */
    private NoteWebsiteDatabaseService noteWebsiteDatabaseService;

    @Override
    public boolean onCreate() {
        noteWebsiteDatabaseService = new NoteWebsiteDatabaseService(getContext());

        return true;
    }

    private ContentResolver getResolver() {
        return getContext().getContentResolver();
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = noteWebsiteDatabaseService.getWritableDatabase();
        Class<?> table = getTokenTableClass(uri);
        // CONFLICT_REPLACE makes a row that clashes with an existing unique key replace it instead
        // of failing. The returned URI carries the new row id, for example .../token/12.
        long id = db.insertWithOnConflict(
                cupboard().withEntity(table).getTable(),
                null,
                contentValues, SQLiteDatabase.CONFLICT_REPLACE);

        getResolver().notifyChange(uri, null);

        return ContentUris.withAppendedId(uri, id);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Class<?> table = getTokenTableClass(uri);
        // Code 0 means the URI ends in a numeric id, which is ANDed onto the caller's filter:
        // selection "name=?" with .../token/7 becomes "name=? AND _id=7", and an empty selection
        // becomes just "_id=7". Unknown URIs have already thrown in getTokenTableClass.
        if (URI_MATCHER.match(uri) == 0) {
            selection = (TextUtils.isEmpty(selection) ? "" : selection + " AND ")
                    + "_id=" + Long.parseLong(uri.getLastPathSegment());
        }
        Cursor cursor = cupboard().withDatabase(noteWebsiteDatabaseService.getReadableDatabase())
                .query(table)
                .withProjection(projection)
                .withSelection(selection, selectionArgs)
                .orderBy(sortOrder)
                .getCursor();

        // The cursor watches this URI, so the notifyChange calls in the write methods tell its
        // observers to re-query.
        cursor.setNotificationUri(getResolver(), uri);

        return cursor;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = noteWebsiteDatabaseService.getWritableDatabase();

        long id = -1;
        // The collection URI leaves id at -1, so the update reaches every row matching selection,
        // and all rows when selection is null.
        switch (URI_MATCHER.match(uri)) {
            case 1:

                break;
            case 0:
                id = Long.parseLong(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if (id != -1) {
            selection = (TextUtils.isEmpty(selection) ? "" : selection + " AND ")
                    + "_id=" + id;
        }

        int count = cupboard().withDatabase(db).update(Token.class, values, selection, selectionArgs);

        getResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Both match codes map to the single Token table; only unknown URIs are rejected.
     */
    private Class<?> getTokenTableClass(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 0:
                return Token.class;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Returns the table name as a string because bulkInsert calls SQLiteDatabase directly instead
     * of going through Cupboard.
     */
    private String getTokenTableString(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 0:
                return cupboard().getTable(Token.class);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = noteWebsiteDatabaseService.getWritableDatabase();

        long id = -1;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                break;
            case 0:
                id = Long.parseLong(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if (id != -1) {
            selection = (TextUtils.isEmpty(selection) ? "" : selection + " AND ")
                    + "_id=" + id;
        }

        int count = cupboard().withDatabase(db).delete(Token.class, selection, selectionArgs);

        getResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] contentValuesArray) {
        SQLiteDatabase db = noteWebsiteDatabaseService.getWritableDatabase();
        String tokenTableString = getTokenTableString(uri);
        int count = 0;
        // All rows go in one transaction. If any row fails, the transaction is ended without being
        // marked successful, so the rows inserted before it are rolled back and -1 is returned.
        db.beginTransaction();

        try {
            for (ContentValues values : contentValuesArray) {


                try {
                    // insertWithOnConflict reports a failed row as -1 rather than throwing.
                    if (db.insertWithOnConflict(tokenTableString, null,
                            values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                    count++;
                } catch (Exception e) {
                    e.printStackTrace();
                    db.endTransaction();
                    return -1;
                }
            }

            // An empty array reaches here with count 0: it commits nothing, and no notification is
            // sent below.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Throwable e) {
            db.endTransaction();
            return -1;
        }

        if (count > 0) {
            getResolver().notifyChange(uri, null);
        }

        return count;
    }

    static {
        // With NO_MATCH, an unknown URI matches as -1, which every switch in this class sends to
        // its default branch.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(CODE_PROVIDER_AUTHORITY, TOKEN, 1);
        URI_MATCHER.addURI(CODE_PROVIDER_AUTHORITY, TOKEN + "/#", 0);
    }

}
