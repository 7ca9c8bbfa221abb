package net.prisara.mobility.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Creates the application database from the schema shipped in the assets, and keeps it open for
 * the application.
 */
public class DBHelper {
	private static final String DATABASE_NAME = "mobility.db";
	private static final String SCHEMA_ASSET = "schema.sql";

	private Context context;
	private SQLiteDatabase sqliteDB;

	public DBHelper(Context context) {
		this.context = context;
	}

	/**
	 * Creates the database on the first start; later starts keep the existing one.
	 */
	public void createDataBase() throws IOException {
		if (context.getDatabasePath(DATABASE_NAME).exists()) {
			return;
		}
		String schema = readSchema();
		SQLiteDatabase db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		db.beginTransaction();
		try {
			// Statements end with a semicolon at the end of a line.
			for (String statement : schema.split(";\\s*\n")) {
				if (statement.trim().length() != 0) {
					db.execSQL(statement);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	private String readSchema() throws IOException {
		InputStream in = context.getAssets().open(SCHEMA_ASSET);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public void openDataBase() throws SQLException {
		sqliteDB = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public SQLiteDatabase getDBInstance() {
		return sqliteDB;
	}

	public void close() {
		if (sqliteDB != null) {
			sqliteDB.close();
		}
	}
}
