/*
 * Reads a bundled JSON asset into three SQLite tables (bundles, level packs, levels) and then
 * serves them back as PacksBundle, LevelPack and Level objects. Callers go through the single
 * shared instance from getInstance. initDataBase parses the asset and inserts bundles, then packs,
 * then levels, skipping any pack or level whose drawable cannot be found. The query methods read
 * those rows back. unlockLevelPack and setLevelCompleted change the isunlocked and iscomplete
 * flags that hold player progress. resetProgress clears every table and reloads the asset, so
 * these flags return to their starting values.
 */
package ru.prilavex.trendsbrands.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.prilavex.common.Level;
import ru.prilavex.common.LevelPack;
import ru.prilavex.common.PacksBundle;

public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Shared instance created lazily by getInstance; the private save and query methods open the
	 * database through it rather than through this.
	 */
	private static DataBaseHelper dbHelper;

	private static final String DATA_BASE_NAME = "TnbDatabase";
	/**
	 * SQLiteOpenHelper compares this number with the one stored in the database file and calls
	 * onUpgrade when the stored one is lower.
	 */
	private static final int VERSION = 1;
	private static final String TABLE_BUNDLES = "Bundles";
	private static final String TABLE_LEVEL_PACKS = "LevelPacks";
	private static final String TABLE_LEVELS = "Levels";

	private static final String FIELD_BUNDLE_ID = "bundleid";
	public static final String FIELD_ID = "id";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_IMAGE_RESOURCE = "resource";
	private static final String FIELD_THE_WORD = "theword";
	private static final String FIELD_IMAGE_RESOURCE_NAME = "ImageResourseName";
	private static final String FIELD_LEVEL_PACK_ID = "levelpackid";
	private static final String FIELD_UNLOCK_PRICE = "unlockprice";
	private static final String FIELD_IS_UNLOCKED = "isunlocked";
	private static final String FIELD_IS_COMPLETE = "iscomplete";
	private static final String FIELD_HINT = "hint";
	private static final String FIELD_REWARD = "reward";

	private static String TAG = "DataBaseHelper";
	/**
	 * Context from the first getInstance call, used to open the asset and to look up drawable
	 * identifiers.
	 */
	private Context context;

	private DataBaseHelper(Context context) {
		super(context, DATA_BASE_NAME, null, VERSION);
		this.context = context;
	}

	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored. The
	 * null check is not synchronized.
	 */
	public static DataBaseHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DataBaseHelper(context);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Only the schema is built here; no rows are inserted. Levels.id, LevelPacks.bundleid and
		// Levels.levelpackid are text columns, which is why the queries below compare them with
		// quoted values.
		db.execSQL("CREATE TABLE " + TABLE_BUNDLES + " (" + FIELD_ID
				+ " integer," + FIELD_NAME + " text);");

		db.execSQL("create table " + TABLE_LEVEL_PACKS + " (" + FIELD_ID
				+ " integer," + FIELD_NAME + " text," + FIELD_IMAGE_RESOURCE
				+ " integer," + FIELD_UNLOCK_PRICE + " integer,"
				+ FIELD_IS_UNLOCKED + " integer," + FIELD_BUNDLE_ID + " text"
				+ ");");

		db.execSQL("create table " + TABLE_LEVELS + " (" + FIELD_ID
				+ " text," + FIELD_IMAGE_RESOURCE + " integer,"
				+ FIELD_IMAGE_RESOURCE_NAME + " text," + FIELD_THE_WORD
				+ " integer," + FIELD_HINT + " text," + FIELD_REWARD
				+ " integer," + FIELD_IS_COMPLETE + " integer,"
				+ FIELD_LEVEL_PACK_ID + " text);");
	}

	/**
	 * Reads the whole data.json asset into memory and decodes it as UTF-8. Returns null if the
	 * asset cannot be opened or read.
	 */
	public String loadJSONFromAsset() {
		String json = null;
		try {

			InputStream is = context.getAssets().open("data.json");

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			byte[] buffer = new byte[8192];

			// Copies 8192-byte chunks until read returns -1, so the asset may be any size.
			for (int n; (n = is.read(buffer)) != -1;) out.write(buffer, 0, n);

			is.close();

			json = out.toString("UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Runs the asset import into the existing tables; no rows are deleted here, unlike
			// resetProgress. A JSON failure is only logged.
			initDataBase();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void initDataBase() throws JSONException {

		// If the asset is missing or the parse fails, root stays null after the failure is logged.
		String jsonString = loadJSONFromAsset();
		JSONObject root = null;
		try {
			root = new JSONObject(jsonString);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Order follows the hierarchy: bundles, then packs that carry a bundle id, then levels
		// that carry a pack id.
		fillBundleTable(root);
		fillLevelPackTable(root);
		fillLevelsTable(root);

	}

	// ================ Progress =======================

	public void resetProgress() throws JSONException {
		// Deleting all rows also drops every isunlocked and iscomplete change. After initDataBase
		// runs, only packs with price 0 are unlocked, and no level is marked complete.
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_BUNDLES, null, null);
		db.delete(TABLE_LEVEL_PACKS, null, null);
		db.delete(TABLE_LEVELS, null, null);
		initDataBase();
	}

	// ================ Levels =======================

	private void fillLevelsTable(JSONObject root) throws JSONException {
		// Reads the "Level" array; each element must be a JSON object or the cast throws. Missing
		// keys give 0 for numbers and "" for strings.
		JSONArray array = root.optJSONArray("Level");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = (JSONObject) array.get(i);

			int id = o.optInt("id");
			String resourceName = o.optString("resource");
			String theWord = o.optString("theword");
			String hint = o.optString("hint");
			int reward = o.optInt("reward");
			int levelPackId = o.optInt("levelpackid");
			saveLevel(id, resourceName, theWord, hint, reward, levelPackId);
		}
	}

	private void saveLevel(int id, String resourceName, String theWord,String hint, int reward,
			int levelPackId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// A level is stored only if a drawable exists under this name or its "_incomplete"
		// variant. Otherwise it is logged and dropped.
		int resource = getImageRecource(resourceName);
		if (resource != 0) {

			ContentValues cv = new ContentValues();
			// iscomplete is not written, so a new row does not match iscomplete=1 in
			// getLevelsCount until setLevelCompleted runs.
			cv.put(FIELD_ID, id);
			cv.put(FIELD_IMAGE_RESOURCE, resource);
			cv.put(FIELD_IMAGE_RESOURCE_NAME, resourceName);
			cv.put(FIELD_THE_WORD, theWord);
			cv.put(FIELD_HINT, hint);
			cv.put(FIELD_REWARD, reward);
			cv.put(FIELD_LEVEL_PACK_ID, levelPackId);

			db.insert(TABLE_LEVELS, null, cv);
			db.close();
			Log.d("DATABASE", "Incerted Level " + id + " " + theWord);
		} else {
			Log.e(TAG, "Resource for " + theWord + " with filename "
					+ resourceName + " not found");
		}
	}

	// ================ LevelPacks =======================

	private void fillLevelPackTable(JSONObject root) throws JSONException {

		Log.v(TAG, "Reading LevelPacks from json:");

		// Reads the "LevelPacks" array; unlockprice and bundleid default to 0 when absent.
		JSONArray array = root.optJSONArray("LevelPacks");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = (JSONObject) array.get(i);
			int id = o.optInt("id");
			String name = o.optString("name");
			String resourceName = o.optString("resource");
			int unlockPrice = o.optInt("unlockprice");
			int bundleId = o.optInt("bundleid");
			saveLevelPack(id, name, resourceName, bundleId, unlockPrice);
			Log.i(TAG, "saveLevelPack " + id + " name " + name + " bundleId "
					+ bundleId);
		}
	}

	/**
	 * Packs whose drawable lookup returns 0 are skipped, like levels. The drawable's resource id
	 * is stored, not its name.
	 */
	private void saveLevelPack(int id, String name, String resourceName,
			int bundleId, int unlockPrice) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int resource = getImageRecource(resourceName);
		if (resource != 0) {
			ContentValues cv = new ContentValues();
			cv.put(FIELD_ID, id);
			cv.put(FIELD_NAME, name);
			cv.put(FIELD_IMAGE_RESOURCE, resource);
			cv.put(FIELD_BUNDLE_ID, bundleId);
			cv.put(FIELD_UNLOCK_PRICE, unlockPrice);
			// Price 0 stores isunlocked=1; any other price, including a negative one, stores 0.
			cv.put(FIELD_IS_UNLOCKED, checkIfFree(unlockPrice));

			db.insert(TABLE_LEVEL_PACKS, null, cv);
			db.close();
			Log.d("DATABASE", "Incerted LevelPack " + id + " " + name
					+ " unlockPrice" + unlockPrice + " bundleId " + bundleId);
		} else {
			Log.e(TAG, "Resource for pack " + name + " with filename "
					+ resourceName + " not found");
		}
	}

	/**
	 * Returns 0 if pack is locked, and 1 if not.
	 */
	private int checkIfFree(int unlockPrice) {
		return (unlockPrice == 0) ? 1 : 0;
	}

	/**
	 * Looks the name up as a drawable first and then as name + "_incomplete". For example, "apple"
	 * falls back to "apple_incomplete". It returns 0 when neither exists, and the callers treat 0
	 * as not found.
	 */
	private int getImageRecource(String resourceName) {
		int resource = context.getResources().getIdentifier(resourceName,
				"drawable", context.getPackageName());
		if (resource == 0) {
			resource = context.getResources().getIdentifier(
					resourceName + "_incomplete", "drawable",
					context.getPackageName());
		}
		return resource;
	}

	// ================ Bundles =======================

	private void fillBundleTable(JSONObject root) throws JSONException {
		Log.w(TAG, "Reading LevelBundle from json:");
		// Reads the "LevelBundle" array. Bundles have no image, so every element is inserted.
		JSONArray array = root.optJSONArray("LevelBundle");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = (JSONObject) array.get(i);
			int id = o.optInt("id");
			String name = o.optString("name");
			Log.d(TAG, "LevelBundle " + id + " name " + name);
			saveBundle(id, name);
		}
	}

	private void saveBundle(int id, String name) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(FIELD_ID, id);
		cv.put(FIELD_NAME, name);

		db.insert(TABLE_BUNDLES, null, cv);
		db.close();
		Log.d("DATABASE", "Incerted Bundle " + id + " " + name);
	}

	// ================ retrieve data from db =======================

	public List<PacksBundle> getBundlesList() {
		// Returns null only if the query throws. It returns an empty list when the table has no
		// rows.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = TABLE_BUNDLES;
		List<PacksBundle> bundlesList = new ArrayList<PacksBundle>();

		Cursor c = null;
		try {
			c = db.query(tableName, null, null, null, null, null, null);
		} catch (SQLiteException e) {
			Log.w(TAG, tableName + " do not exist");
			return null;
		}

		if (c.getCount() == 0) {
			Log.w(TAG, "Table " + tableName + " do not contain any row");
		} else {
			if (c.moveToFirst()) {
				int idColIndex = c.getColumnIndex(FIELD_ID);
				int nameIndex = c.getColumnIndex(FIELD_NAME);
				do {
					PacksBundle bundle = new PacksBundle(c.getInt(idColIndex),
							c.getString(nameIndex));
					bundlesList.add(bundle);
					Log.d(TAG, "Retrieved bundle from DataBase: "
							+ bundle.getId() + " " + bundle.getName());

				} while (c.moveToNext());
			}
		}

		c.close();
		return bundlesList;
	}

	/**
	 * Returns only the packs whose bundleid text equals this number; returns null if the query
	 * throws.
	 */
	public List<LevelPack> getLevelPacksList(int bundleId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = TABLE_LEVEL_PACKS;
		List<LevelPack> levelPacksList = new ArrayList<LevelPack>();

		String where = null;

		Cursor c = null;

		try {
			where = FIELD_BUNDLE_ID + "='" + bundleId + "'";
			c = db.query(tableName, null, where, null, null, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, tableName + " do not exist");
			return null;
		}

		if (c.getCount() == 0) {
			Log.e(TAG, "Table " + tableName
					+ " do not contain any row where bundleId =" + bundleId);
		} else {

			if (c.moveToFirst()) {
				int idColIndex = c.getColumnIndex(FIELD_ID);
				int nameIndex = c.getColumnIndex(FIELD_NAME);
				int imageResourceIndex = c.getColumnIndex(FIELD_IMAGE_RESOURCE);
				int isUnlockedIndex = c.getColumnIndex(FIELD_IS_UNLOCKED);
				int unlockPriceIndex = c.getColumnIndex(FIELD_UNLOCK_PRICE);

				do {
					int id = c.getInt(idColIndex);
					String name = c.getString(nameIndex);
					int imageRes = c.getInt(imageResourceIndex);
					// Any stored value other than 1 counts as locked.
					boolean isUnlocked = c.getInt(isUnlockedIndex) == 1;
					int unlockPrice = c.getInt(unlockPriceIndex);

					// The bundle id comes from the parameter, since every row here matched it.
					LevelPack levelPack = new LevelPack(id, name, imageRes,
							bundleId, isUnlocked, unlockPrice);
					levelPacksList.add(levelPack);
					Log.d(TAG, "Retrieved level pack from DataBase: "
							+ levelPack.getId() + " " + levelPack.getName());

				} while (c.moveToNext());
			}
		}

		c.close();
		return levelPacksList;
	}

	/**
	 * Whole percentage of completed levels, using integer division. For example, 2 of 7 complete
	 * gives 200 / 7 = 28. A pack with no level rows returns -1, not 0.
	 */
	public int getLevelPackProgress(int levelPackId) {
		int levelsCount = getLevelsCount(levelPackId, false);
		int completeLevelsCount = getLevelsCount(levelPackId, true);
		return (levelsCount == 0) ? -1 : completeLevelsCount * 100
				/ levelsCount;
	}

	/**
	 * Counts the rows by opening a cursor over them. With isComplete set, only rows whose
	 * iscomplete is 1 are counted.
	 */
	private int getLevelsCount(int levelPackId, boolean isComplete) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = TABLE_LEVELS;
		String where = FIELD_LEVEL_PACK_ID + "='" + levelPackId + "'";

		if (isComplete) {
			where += " AND " + FIELD_IS_COMPLETE + "=1";
		}
		Cursor c = db.query(tableName, null, where, null, null, null, null);

		int count = c.getCount();
		c.close();
		Log.d(TAG, "getLevelsCount complete " + isComplete + " " + count);
		return count;
	}

	/**
	 * Only the flag changes; unlockprice stays as loaded.
	 */
	public void unlockLevelPack(int levelPackId) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_IS_UNLOCKED, 1);
		String where = FIELD_ID + "='" + levelPackId + "'";
		db.update(TABLE_LEVEL_PACKS, cv, where, null);
	}

	/**
	 * Same shape as getLevelPacksList. Each Level is given the requested pack id, not the one read
	 * from the row.
	 */
	public List<Level> getLevelsList(int levelPackId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = TABLE_LEVELS;
		List<Level> levelsList = new ArrayList<Level>();

		String where = null;

		Cursor c = null;
		try {
			where = FIELD_LEVEL_PACK_ID + "='" + levelPackId + "'";
			c = db.query(tableName, null, where, null, null, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, tableName + " do not exist");
			return null;
		}

		if (c.getCount() == 0) {
			Log.e(TAG, "Table " + tableName
					+ " do not contain any row where bundleId =" + levelPackId);
		} else {

			if (c.moveToFirst()) {
				int idColIndex = c.getColumnIndex(FIELD_ID);
				int theWordIndex = c.getColumnIndex(FIELD_THE_WORD);
				int imageResourceIndex = c.getColumnIndex(FIELD_IMAGE_RESOURCE);
				int imageResourceNameIndex = c
						.getColumnIndex(FIELD_IMAGE_RESOURCE_NAME);
				int hintIndex = c.getColumnIndex(FIELD_HINT);
				int rewardIndex = c.getColumnIndex(FIELD_REWARD);
				int isCompleteIndex = c.getColumnIndex(FIELD_IS_COMPLETE);

				do {
					int id = c.getInt(idColIndex);
					String theWord = c.getString(theWordIndex);
					int imageRes = c.getInt(imageResourceIndex);
					String imageResourceName = c.getString(imageResourceNameIndex);
					String hint = c.getString(hintIndex);
					int reward = c.getInt(rewardIndex);
					boolean isComplete = c.getInt(isCompleteIndex) == 1;

					Level level = new Level(id, theWord, hint, imageRes,imageResourceName,
							reward, levelPackId, isComplete);
					levelsList.add(level);
					if (isComplete) {
						Log.d(TAG, "Retrieved Complete level from DataBase: "
								+ level.getId() + " " + theWord);
					}

				} while (c.moveToNext());
			}
		}

		c.close();
		return levelsList;
	}

	/**
	 * Every level row whose id matches is marked complete; no pack id is checked.
	 */
	public void setLevelCompleted(int levelId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_IS_COMPLETE, 1);
		String where = FIELD_ID + "='" + levelId + "'";
		db.update(TABLE_LEVELS, cv, where, null);
	}

	/**
	 * Builds a Level from the first matching row and ignores any others. Returns null if nothing
	 * matches or if the query throws.
	 */
	public Level getLevel(int levelId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String tableName = TABLE_LEVELS;
		Level level = null;

		String where = null;

		Cursor c = null;
		try {
			where = FIELD_ID + "='" + levelId + "'";
			c = db.query(tableName, null, where, null, null, null, null);
		} catch (SQLiteException e) {
			Log.e(TAG, tableName + " do not exist");
			return null;
		}

		if (c.getCount() == 0) {
			Log.e(TAG, "Table " + tableName
					+ " do not contain any row where bundleId =" + levelId);
		} else {

			if (c.moveToFirst()) {
				int idColIndex = c.getColumnIndex(FIELD_ID);
				int theWordIndex = c.getColumnIndex(FIELD_THE_WORD);
				int imageResourceIndex = c.getColumnIndex(FIELD_IMAGE_RESOURCE);
				int imageResourceNameIndex = c
						.getColumnIndex(FIELD_IMAGE_RESOURCE_NAME);
				int hintIndex = c.getColumnIndex(FIELD_HINT);
				int rewardIndex = c.getColumnIndex(FIELD_REWARD);
				int isCompleteIndex = c.getColumnIndex(FIELD_IS_COMPLETE);
				int packIdIndex = c.getColumnIndex(FIELD_LEVEL_PACK_ID);

				int id = c.getInt(idColIndex);
				String theWord = c.getString(theWordIndex);
				int imageRes = c.getInt(imageResourceIndex);
				String imageResourceName = c.getString(imageResourceNameIndex);
				String hint = c.getString(hintIndex);

				int reward = c.getInt(rewardIndex);
				boolean isComplete = c.getInt(isCompleteIndex) == 1;
				// Unlike getLevelsList, the pack id here is read from the row, because the caller
				// supplies only a level id.
				int packId = c.getInt(packIdIndex);

				level = new Level(id, theWord, hint, imageRes,imageResourceName,
						reward, packId, isComplete);
				Log.d(TAG, "Retrieved level from DataBase: " + level.getId()
						+ " " + theWord);
			}
		}

		c.close();
		return level;
	}

}
