/*
 * Keeps viewer profiles in one SQLite table, where the ativo column marks the current one. Callers
 * construct it, may set a callback, call syncInit to open the connection into db, then use
 * getActivatedProfile and createProfile, and call deinit when done. Both query methods dereference
 * db, so they need syncInit to have run and deinit not to have run yet. createProfile turns every
 * active row off and inserts the new one in a single transaction, so a reader sees at most one
 * activated row.
 */
package br.com.brirozo.vcnomgtv.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The profiles registered on this device. At most one of them is activated: the last one created.
 */
public class DatabaseProfiles extends SQLiteOpenHelper
{
	public interface DatabaseProfileCallback
	{
		void onDatabaseProfileReady();
	}

	private static final String DATABASE_NAME = "profiles.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "profiles";
	/**
	 * The order matters: getActivatedProfile reads columns by index 0 to 3 and passes them in this
	 * order to the Profile constructor.
	 */
	private static final String[] COLUMNS = { "nome", "email", "regiao", "telefone" };

	private DatabaseProfileCallback callback = null;
	private SQLiteDatabase db = null;

	public DatabaseProfiles(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// ativo defaults to 0, so any row inserted without it starts out inactive.
		db.execSQL("CREATE TABLE profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT NOT NULL, "
				+ "email TEXT NOT NULL, regiao TEXT NOT NULL, telefone TEXT NOT NULL, ativo INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public void setDatabaseCallback(DatabaseProfileCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * Opens the database, creating it on first use, then tells the callback, if one is set.
	 */
	public void syncInit()
	{
		// Runs on the calling thread. The first call creates the database file, which runs
		// onCreate, before the callback is told.
		this.db = this.getWritableDatabase();
		if (this.callback != null) this.callback.onDatabaseProfileReady();
	}

	public void deinit()
	{
		this.close();
		this.db = null;
	}

	/**
	 * Returns the activated profile, or null when none was created.
	 */
	public Profile getActivatedProfile()
	{
		// If several rows ever carried ativo = 1, only the first row the cursor returns is used.
		Cursor cursor = this.db.query(TABLE, COLUMNS, "ativo = ?", new String[] { "1" }, null, null, null);
		try
		{
			if (!cursor.moveToFirst()) return null;
			return new Profile(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Stores a profile as the activated one; an earlier one is activated no longer.
	 */
	public boolean createProfile(String nome, String email, String regiao, String telefone)
	{
		ContentValues values = new ContentValues();
		values.put("nome", nome);
		values.put("email", email);
		values.put("regiao", regiao);
		values.put("telefone", telefone);
		values.put("ativo", 1);
		ContentValues inactive = new ContentValues();
		inactive.put("ativo", 0);

		this.db.beginTransaction();
		try
		{
			// The old flag is cleared first, in the same transaction as the insert, so a failed
			// insert rolls this update back too and the previous profile stays activated.
			this.db.update(TABLE, inactive, "ativo = ?", new String[] { "1" });
			// Returning before setTransactionSuccessful makes endTransaction in the finally block
			// roll back.
			if (this.db.insert(TABLE, null, values) == -1) return false;
			this.db.setTransactionSuccessful();
			return true;
		}
		finally
		{
			this.db.endTransaction();
		}
	}
}
