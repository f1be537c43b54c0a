// Stand-in for the phone's media library (MediaStore) and contacts provider, which Robolectric lacks: one SQLite table per volume and one for contacts.
package com.soldaren.ringtone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/** The table is the URI's first path segment (internal, external, contacts); a last segment of digits is the row id. */
public class HostProviders extends ContentProvider {
	private SQLiteDatabase db;

	/**
	 * One provider instance is registered under both the media and the contacts authority, so both
	 * kinds of URI reach the same in-memory database; install it before the code under test
	 * queries either one.
	 */
	public static HostProviders install() {
		HostProviders provider = Robolectric.setupContentProvider(HostProviders.class, MediaStore.AUTHORITY);
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider);
		return provider;
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database that lives only as long as this provider.
		db = SQLiteDatabase.create(null);
		String media = " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, duration INTEGER, mime_type TEXT, _size INTEGER,"
				+ " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)";
		db.execSQL("CREATE TABLE internal" + media);
		db.execSQL("CREATE TABLE external" + media);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT)");
		return true;
	}

	/**
	 * When the last segment is all digits, an _id filter is added: for .../external/7 with
	 * selection title=?, the result is _id=? AND (title=?); otherwise the selection passes through
	 * unchanged, null included.
	 */
	private static String where(Uri uri, String selection) {
		String id = uri.getLastPathSegment();
		if (!id.matches("\\d+")) {
			return selection;
		}
		return "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
	}

	/** The row id, when the URI names one, goes first. */
	private static String[] args(Uri uri, String[] args) {
		String id = uri.getLastPathSegment();
		if (!id.matches("\\d+")) {
			return args;
		}
		// For .../external/7 with args ["x"], this yields ["7", "x"], which matches the _id=? that
		// where puts first.
		String[] all = new String[args == null ? 1 : args.length + 1];
		all[0] = id;
		if (args != null) {
			System.arraycopy(args, 0, all, 1, args.length);
		}
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// " COLLATE LOCALIZED" is removed from the sort order before it goes to SQLite; other sort
		// text passes through as is.
		String order = sortOrder == null ? null : sortOrder.replace(" COLLATE LOCALIZED", "");
		return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args(uri, args), null, null, order);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The row id that SQLite returns is appended to the caller's URI, so a failed insert,
		// which returns -1, ends in -1.
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(uri.getPathSegments().get(0), where(uri, selection), args(uri, args));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args(uri, args));
	}
}
