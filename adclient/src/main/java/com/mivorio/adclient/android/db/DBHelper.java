package com.mivorio.adclient.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivorio.adclient.android.data.Ad;
import com.mivorio.adclient.android.data.AdResponse;
import com.mivorio.adclient.android.data.Image;
import com.mivorio.adclient.android.data.Status;
import com.mivorio.adclient.android.data.Text;
import com.mivorio.adclient.android.requestparams.MediaType;
import com.mivorio.adclient.android.requestparams.Placement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * SQLite cache of the ads fetched in batch mode. Each row is one ad with the batch, placement
 * and section it was fetched for; a missing placement, section or batch is stored as "".
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "qwads.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "ads";
	private static final String[] COLUMNS = { "ad_id", "batch_id", "ad_type", "impressions", "expiry",
		"image_url", "image_width", "image_height", "image_alt", "headline", "body", "click_url" };

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id TEXT, batch_id TEXT,"
				+ " ad_type TEXT, impressions INTEGER, expiry INTEGER, image_url TEXT, image_width INTEGER,"
				+ " image_height INTEGER, image_alt TEXT, headline TEXT, body TEXT, click_url TEXT,"
				+ " placement TEXT, section TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public void insertAd(Ad ad, String batchId, Placement placement, String section) {
		ContentValues values = new ContentValues();
		values.put("ad_id", ad.getId());
		values.put("batch_id", key(batchId));
		values.put("ad_type", ad.getAdType());
		values.put("impressions", ad.getImpressions());
		values.put("expiry", ad.getExpiry());
		if (ad.getImage() != null) {
			values.put("image_url", ad.getImage().getUrl());
			values.put("image_width", ad.getImage().getWidth());
			values.put("image_height", ad.getImage().getHeight());
			values.put("image_alt", ad.getImage().getAltText());
		}
		if (ad.getText() != null) {
			values.put("headline", ad.getText().getHeadline());
			values.put("body", ad.getText().getBodyText());
		}
		values.put("click_url", ad.getClickUrl());
		values.put("placement", key(placement));
		values.put("section", key(section));
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * @return the oldest cached ad of one of the media types for this placement and section that
	 * has impressions left and has not expired, or null when there is none
	 */
	public AdResponse getAd(Collection<MediaType> mediaTypes, Placement placement, String section) {
		if (mediaTypes.isEmpty())
			return null;
		List<String> args = new ArrayList<String>();
		StringBuffer in = new StringBuffer();
		for (MediaType mediaType : mediaTypes) {
			in.append(in.length() == 0 ? "?" : ",?");
			args.add(mediaType.toNamedString());
		}
		args.add(key(placement));
		args.add(key(section));
		args.add(String.valueOf(System.currentTimeMillis()));
		List<AdResponse> ads = query("ad_type IN (" + in + ") AND placement = ? AND section = ?"
				+ " AND impressions > 0 AND expiry > ?", args.toArray(new String[args.size()]), "1");
		return ads.isEmpty() ? null : ads.get(0);
	}

	/**
	 * stores the impressions the ad has left
	 */
	public void updateAd(Ad ad, String batchId, Placement placement, String section) {
		ContentValues values = new ContentValues();
		values.put("impressions", ad.getImpressions());
		getWritableDatabase().update(TABLE, values, "ad_id = ? AND batch_id = ? AND placement = ? AND section = ?",
				new String[] { ad.getId(), key(batchId), key(placement), key(section) });
	}

	public void deleteAd(Ad ad) {
		getWritableDatabase().delete(TABLE, "ad_id = ?", new String[] { ad.getId() });
	}

	/**
	 * deletes the ads that expired or have no impressions left
	 */
	public void deleteExpiredAds() {
		getWritableDatabase().delete(TABLE, "expiry <= ? OR impressions < 1",
				new String[] { String.valueOf(System.currentTimeMillis()) });
	}

	/**
	 * @return every cached ad, each in a response of its own, oldest first
	 */
	public List<AdResponse> getAllAds() {
		return query(null, null, null);
	}

	public void cleanup() {
		close();
	}

	private List<AdResponse> query(String selection, String[] args, String limit) {
		List<AdResponse> ads = new ArrayList<AdResponse>();
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "_id", limit);
		try {
			while (c.moveToNext()) {
				Image image = c.isNull(5) ? null : new Image(c.getString(5), c.getInt(6), c.getInt(7), c.getString(8));
				Text text = c.isNull(9) && c.isNull(10) ? null : new Text(c.getString(10), c.getString(9));
				Ad ad = new Ad(c.getString(0), c.getString(2), c.getInt(3), c.getLong(4), image, text, c.getString(11));
				ads.add(new AdResponse(ad, Status.getSuccess(), c.getString(1)));
			}
		} finally {
			c.close();
		}
		return ads;
	}

	// the stored form of a placement, section or batch id
	private static String key(Object value) {
		return value == null ? "" : value.toString();
	}
}
