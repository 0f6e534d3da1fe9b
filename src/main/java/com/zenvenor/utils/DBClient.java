/*
 * Stores coupon extractions received as JSON in a local SQLite database and moves coupons between
 * status tables. The constructor opens the database through DatabaseContext, which triggers
 * onCreate or onUpgrade, and keeps one writable handle that every later call uses.
 * insertExtraction writes one coupon into the extracted table, then its card, and then the card's
 * contacts and images keyed by the card id. actionCoupon later copies an extracted coupon into
 * another coupon table and deletes it from the extracted one. The views join each of three coupon
 * tables to the cards table on idCard, so coupon screens can read card details in one query.
 */
package com.zenvenor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBClient extends SQLiteOpenHelper {
	private final String TAG = "DBClient";
	/**
	 * Logger tagged with TAG; it is built from the instance field, so TAG is set before this
	 * initializer runs.
	 */
	private Logger log = new Logger(TAG);
	/**
	 * Writable handle opened once in the constructor and shared by every insert, query, update and
	 * delete below.
	 */
	private SQLiteDatabase sqliteDb;
	public static final String DATABASE_NAME = "zenvenor.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database file the
	 * next time it is opened.
	 */
	private static final int DATABASE_VERSION = 8;

	public static final String TABLE_COUPONS_ESTRATTI = "coupons_estratti";
	public static final String TABLE_COUPONS_RISCATTATI = "coupons_riscattati";
	public static final String TABLE_COUPONS_RIFIUTATI = "coupons_rifiutati";
	public static final String TABLE_COUPONS_SCADUTI = "coupons_scaduti";
	public static final String TABLE_COUPONS_REGALATI = "coupons_regalati";

	public static final String TABLE_CARDS = "cards";
	public static final String TABLE_CARD_IMAGES = "card_images";
	public static final String TABLE_CARD_CONTACTS = "cards_contacts";
	public static final String TABLE_USER = "user";

	public static final String VIEW_COUPONS_ESTRATTI_CARDS = "coupons_estratti_cards_view";
	public static final String VIEW_COUPONS_RISCATTATI_CARDS = "coupons_riscattati_cards_view";
	public static final String VIEW_COUPONS_RIFIUTATI_CARDS = "coupons_rifiutati_cards_view";
	
	/**
	 * Wrapping the context makes SQLiteOpenHelper resolve and open the file through
	 * DatabaseContext, so the database lives in the external-storage media folder instead of the
	 * app's private database directory.
	 */
	public DBClient(Context context) {
		super(new DatabaseContext(context), DATABASE_NAME, null,
				DATABASE_VERSION);
		log.debug("new DBClient");
		// Opening here runs onCreate or onUpgrade during construction, so building a DBClient does
		// disk work and any schema failure surfaces now.
		sqliteDb = super.getWritableDatabase();
	}

	/**
	 * Every statement uses IF NOT EXISTS, so running this again only adds missing tables or views
	 * and leaves existing ones, with their rows, untouched; each helper returns false and logs on
	 * an SQLException, and the remaining steps still run.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		log.debug("onCreate");
		if (createTableCoupons(db, TABLE_COUPONS_ESTRATTI))
			log.debug("createCouponTable(" + TABLE_COUPONS_ESTRATTI + ")");
		if (createTableCoupons(db, TABLE_COUPONS_RISCATTATI))
			log.debug("createCouponTable(" + TABLE_COUPONS_RISCATTATI + ")");
		if (createTableCoupons(db, TABLE_COUPONS_RIFIUTATI))
			log.debug("createCouponTable(" + TABLE_COUPONS_RIFIUTATI + ")");
		if (createTableCoupons(db, TABLE_COUPONS_REGALATI))
			log.debug("createCouponTable(" + TABLE_COUPONS_REGALATI + ")");
		if (createTableCoupons(db, TABLE_COUPONS_SCADUTI))
			log.debug("createCouponTable(" + TABLE_COUPONS_SCADUTI + ")");
		if (createCardsTable(db))
			log.debug("createCardTable()");
		if (createCardContactsTable(db))
			log.debug("createCardContactTable()");
		if (createCardImagesTable(db))
			log.debug("createCardFileTable()");
		if (createTableUser(db))
			log.debug("createTableUser()");
		// Views are created last, after the coupon and card tables they select from; only the
		// extracted, redeemed and refused tables get a view, the gifted and expired tables have
		// none.
		if (createViewCouponsCards(db, VIEW_COUPONS_ESTRATTI_CARDS,
				TABLE_COUPONS_ESTRATTI))
			log.debug("createViewCouponsCards(VIEW_COUPONS_ESTRATTI_CARDS)");
		if (createViewCouponsCards(db, VIEW_COUPONS_RISCATTATI_CARDS,
				TABLE_COUPONS_RISCATTATI))
			log.debug("createViewCouponsCards(VIEW_COUPONS_RISCATTATI_CARDS)");
		if (createViewCouponsCards(db, VIEW_COUPONS_RIFIUTATI_CARDS,
				TABLE_COUPONS_RIFIUTATI))
			log.debug("createViewCouponsCards(VIEW_COUPONS_RIFIUTATI_CARDS)");

	}

	/**
	 * Only the three views are dropped; tables survive with their rows and their old columns,
	 * because onCreate's CREATE TABLE IF NOT EXISTS skips tables that exist, so a column added to
	 * a create statement never reaches an already installed database through this path.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		log.debug("onUpgrade() oldVersion: " + oldVersion + "  newVersion: "
				+ newVersion);
		db.execSQL("DROP VIEW IF EXISTS " + VIEW_COUPONS_ESTRATTI_CARDS);
		db.execSQL("DROP VIEW IF EXISTS " + VIEW_COUPONS_RIFIUTATI_CARDS);
		db.execSQL("DROP VIEW IF EXISTS " + VIEW_COUPONS_RISCATTATI_CARDS);
		// Rebuilding the views makes their SELECT * pick up the current column lists of the
		// tables.
		onCreate(db);
	}

	/**
	 * One schema shared by all five coupon status tables, which is what lets actionCoupon copy a
	 * row from one to another column by column. Returns true when the statement runs without an
	 * SQLException.
	 */
	private boolean createTableCoupons(SQLiteDatabase db, String table_name) {
		boolean done = false;
		try {
			String sql = "CREATE TABLE IF NOT EXISTS '" + table_name + "' ("
					+ "_id  INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ " idCoupon  INTEGER NOT NULL,"
					+ " idZenveNor  INTEGER NOT NULL,"
					+ " idConcorso  INTEGER NOT NULL,"
					+ " idPremio  INTEGER NOT NULL,"
					+ " idCard  INTEGER NOT NULL,"
					+ " Exp_period  TEXT,"
					+ " Exp_number  TEXT,"
					+ " Reservation  TEXT,"
					+ " Dist_min  TEXT,"
					+ " Dist_max  TEXT,"
					+ " Date_start  TEXT,"
					+ " Date_end  TEXT,"
					+ " cPropDesc  TEXT,"
					+ " cPropidLanguage  TEXT,"
					+ " cInfoDesc  TEXT,"
					+ " cInfoidLanguage  TEXT,"
					+ " Premio  TEXT,"
					+ " Dettaglio  TEXT,"
					+ " pDescrizione  TEXT,"
					+ " pidLanguage  TEXT,"
					+ " pPropDesc  TEXT,"
					+ " pPropidLanguage  TEXT,"
					+ " pInfoDesc  TEXT,"
					+ " pInfoidLanguage  TEXT,"
					+ " Image_coupon  TEXT,"
					+ "Posted_WS_id  TEXT,"
					+ "Posted_FB_id  TEXT,"
					+ "Data_reg DATE DEFAULT CURRENT_TIMESTAMP);";
			// Data_reg is filled by its default at insert time, so a row copied by actionCoupon
			// gets the time of the copy, not of the first extraction.
			db.execSQL(sql);
			done = true;
		} catch (SQLException e) {
			log.error(e.toString());
			e.printStackTrace();
		}
		return done;
	}

	/**
	 * idCard and idCoupon are both UNIQUE, so each card row belongs to one coupon and each coupon
	 * to one card; insertCard relies on this with CONFLICT_REPLACE.
	 */
	private boolean createCardsTable(SQLiteDatabase db) {
		boolean done = false;
		try {
			String sql = "CREATE TABLE IF NOT EXISTS '" + TABLE_CARDS + "' ("
					+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
					+ " idCoupon  INTEGER NOT NULL UNIQUE,"
					+ " idCard  INTEGER NOT NULL UNIQUE,"
					+ " idZenveNor INTEGER NOT NULL,"
					+ " Denominazione  TEXT,"
					+ " Descrizione  TEXT,"
					+ " Indirizzo  TEXT,"
					+ " Numero  TEXT,"
					+ " Localita  TEXT,"
					+ " Comune  TEXT,"
					+ " Cap  TEXT,"
					+ " Provincia  TEXT,"
					+ " Regione  TEXT,"
					+ " Stato  TEXT,"
					+ " Lat  TEXT,"
					+ " Lon  TEXT,"
					+ " CardidLanguage  TEXT,"
					+ " Card_reg  DATE DEFAULT CURRENT_TIMESTAMP"
					+ ");";
			db.execSQL(sql);
			done = true;
		} catch (SQLException e) {
			log.error(e.toString());
			e.printStackTrace();
		}
		return done;
	}

	/**
	 * Image_card is UNIQUE across all cards, so an image name inserted again replaces the older
	 * row and ends up attached to the latest idCard.
	 */
	private boolean createCardImagesTable(SQLiteDatabase db) {
		boolean done = false;
		try {
			String sql = "CREATE TABLE IF NOT EXISTS '"
					+ TABLE_CARD_IMAGES
					+ "' ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
					+ " idCard INTEGER NOT NULL,"
					+ " Image_card  TEXT NOT NULL UNIQUE,"
					+ " Card_reg DATE DEFAULT CURRENT_TIMESTAMP"
					+ ");";
			db.execSQL(sql);
			done = true;
		} catch (SQLException e) {
			log.error(e.toString());
			e.printStackTrace();
		}
		return done;
	}

	/**
	 * Contatto is UNIQUE across all cards, so the same contact value sent for a second card
	 * replaces the first row instead of adding a new one.
	 */
	private boolean createCardContactsTable(SQLiteDatabase db) {
		boolean done = false;
		try {
			String sql = "CREATE TABLE IF NOT EXISTS '"
					+ TABLE_CARD_CONTACTS + "' ("
					+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ " idCard  INTEGER NOT NULL,"
					+ " Etichetta  TEXT,"
					+ " Contatto  TEXT NOT NULL UNIQUE,"
					+ " Card_reg DATE DEFAULT CURRENT_TIMESTAMP"
					+ ");";
			db.execSQL(sql);
			done = true;
		} catch (SQLException e) {
			log.error(e.toString());
			e.printStackTrace();
		}
		return done;
	}

	/**
	 * Udid is the only UNIQUE column, so insertUser with CONFLICT_REPLACE keeps one row per Udid;
	 * Logged starts at 1 for every new row.
	 */
	private boolean createTableUser(SQLiteDatabase db) {
		boolean done = false;
		try {
			String sql = "CREATE TABLE IF NOT EXISTS '" + TABLE_USER + "' ("
					+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ " Udid TEXT NOT NULL UNIQUE,"
					+ " Titolo TEXT,"
					+ "NickName TEXT,"
					+ "Cognome TEXT,"
					+ "Nome TEXT,"
					+ "Nascita_Data DATE,"
					+ "Nascita_Comune TEXT,"
					+ "Nascita_Provincia TEXT,"
					+ "Nascita_Stato TEXT,"
					+ "Sesso TEXT,"
					+ "Domicilio_Indirizzo TEXT,"
					+ "Domicilio_Cap TEXT,"
					+ "Domicilio_Comune TEXT,"
					+ "Domicilio_Provincia TEXT,"
					+ "Domicilio_Stato TEXT,"
					+ "Telefono TEXT,"
					+ "Cellulare TEXT,"
					+ "Email TEXT,"
					+ "Pwd TEXT,"
					+ "Foto TEXT,"
					+ "Lang TEXT,"
					+ "Logged INTEGER DEFAULT 1,"
					+ "User_reg DATE DEFAULT CURRENT_TIMESTAMP" + ");";
			db.execSQL(sql);
			done = true;
		} catch (SQLException e) {
			log.error(e.toString());
			e.printStackTrace();
		}
		return done;
	}

	/**
	 * LEFT JOIN keeps coupons that have no matching card, with the card columns null; USING merges
	 * only idCard, so _id, idCoupon and idZenveNor, present in both tables, each appear twice in
	 * the view's columns.
	 */
	private boolean createViewCouponsCards(SQLiteDatabase db, String view_name,
			String table_coupon) {
		boolean done = false;
		try {
			String sql = "CREATE VIEW IF NOT EXISTS '" + view_name
					+ "' AS SELECT * FROM " + table_coupon
					+ " AS ce LEFT JOIN " + TABLE_CARDS
					+ " AS ca USING (idCard)";
			db.execSQL(sql);
			done = true;
		} catch (SQLException e) {
			log.error(e.toString());
			e.printStackTrace();
		}
		return done;
	}

	/* INIT FUNZIONI SPECIFICHE */
	/** Inserts JSONObject data to Database */
	public int insertExtraction(JSONObject bigData) {
		// The card is stored only when the coupon insert returned a positive id, and contacts and
		// images only when the card step returned a positive idCard. Each step commits on its own,
		// so a coupon row written here stays even if the later steps fail.
		int id = insertCoupon(bigData);
		if (id > 0) {
			int idCard = insertCard(bigData, id);
			if (idCard > 0) {
				int t = insertCardContacts(bigData, idCard);
				if (t < 0) {
					log.error("334: insertCardContacts");
				}
				t = insertCardImages(bigData, idCard);
				if (t < 0) {
					log.error("339: insertCardImages");
				}
			}
		}
		// The result reflects only the coupon step: the idCoupon on success, 0 when the insert
		// reported no row, or -1 on a JSON or SQL error; card, contact and image failures are only
		// logged.
		return id;
	}

	/** Inserts JSONObject coupon to Database */
	private int insertCoupon(JSONObject bigData) {
		// Expected input: a "Coupon" array whose first object holds the coupon fields and whose
		// second object holds idCoupon, e.g. {"Coupon":[{"idPremio":3,...},{"idCoupon":42}]}
		// inserts a row with idCoupon 42 and returns 42.
		int id = -1;
		try {
			JSONArray jArrayCoupon = bigData.getJSONArray("Coupon");
			JSONObject json_data_coupon = jArrayCoupon.getJSONObject(0);
			if (json_data_coupon == null) {
				id = 0;
			} else {
				// the coupon id comes from the second element of the array
				id = jArrayCoupon.getJSONObject(1).getInt("idCoupon");
				// Required keys are read with getInt or getString, which throw JSONException when
				// a key is missing or has the wrong type; that ends the method with -1 and inserts
				// nothing.
				ContentValues newCoupon = new ContentValues();
				// PUT
				newCoupon.put("idCoupon", id);
				newCoupon.put("idPremio", json_data_coupon.getInt("idPremio"));
				newCoupon.put("idCard", json_data_coupon.getInt("idCard"));
				newCoupon.put("idZenveNor",
						json_data_coupon.getInt("idZenveNor"));
				newCoupon.put("idConcorso",
						json_data_coupon.getInt("idConcorso"));
				newCoupon.put("Exp_period",
						json_data_coupon.getString("Exp_period"));
				newCoupon.put("Exp_number",
						json_data_coupon.getInt("Exp_number"));
				newCoupon.put("Reservation",
						json_data_coupon.getInt("Reservation"));
				newCoupon.put("Dist_min", json_data_coupon.getString("Dist_min"));
				newCoupon.put("Dist_max", json_data_coupon.getString("Dist_max"));
				newCoupon.put("Date_start",
						json_data_coupon.getString("Date_start"));
				newCoupon.put("Date_end", json_data_coupon.getString("Date_end"));
				// Optional text keys are stored only when present, with any double quote escaped
				// by getParseString; the language columns such as cPropidLanguage are never set
				// here and stay null.
				if (json_data_coupon.has("cProprieta_descrizione"))
					newCoupon.put("cPropDesc", getParseString(json_data_coupon
							.getString("cProprieta_descrizione")));
				if (json_data_coupon.has("cInformativa_descrizione"))
					newCoupon.put("cInfoDesc", getParseString(json_data_coupon
							.getString("cInformativa_descrizione")));
				if (json_data_coupon.has("Premio"))
					newCoupon.put("Premio",
							getParseString(json_data_coupon.getString("Premio")));
				if (json_data_coupon.has("Dettaglio"))
					newCoupon.put("Dettaglio", getParseString(json_data_coupon
							.getString("Dettaglio")));

				if (json_data_coupon.has("Premio_descrizione"))
					newCoupon.put("pDescrizione", getParseString(json_data_coupon
							.getString("Premio_descrizione")));
				if (json_data_coupon.has("pProprieta_descrizione"))
					newCoupon.put("pPropDesc", getParseString(json_data_coupon
							.getString("pProprieta_descrizione")));
				if (json_data_coupon.has("pInformativa_descrizione"))
					newCoupon.put("pInfoDesc", getParseString(json_data_coupon
							.getString("pInformativa_descrizione")));
				if (json_data_coupon.has("Image_coupon"))
					newCoupon.put("Image_coupon",
							json_data_coupon.getString("Image_coupon"));
				if (json_data_coupon.has("Posted_WS_id"))
					newCoupon.put("Posted_WS_id",
							json_data_coupon.getString("Posted_WS_id"));
				if (json_data_coupon.has("Posted_FB_id"))
					newCoupon.put("Posted_FB_id",
							json_data_coupon.getString("Posted_FB_id"));
				// New coupons always go into the extracted table; other status tables are filled
				// only by actionCoupon.
				long coupon_collection_id = sqliteDb.insertOrThrow(
						TABLE_COUPONS_ESTRATTI, null, newCoupon);
				if (coupon_collection_id <= 0) {
					id = 0;
				}
			}
		} catch (JSONException e) {
			log.error("JSONException: " + e.getMessage());
			e.printStackTrace();
			id = -1;
		} catch (SQLException e) {
			log.error("SQLException: " + e.getMessage());
			e.printStackTrace();
			id = -1;
		}
		return id;
	}

	/** Inserts JSONObject card to Database */
	private int insertCard(JSONObject bigData, int idCoupon) {
		// Returns the card's idCard from the JSON on success, not the row id, because contacts and
		// images are linked by idCard; 0 means no row was reported and -1 a JSON or SQL error.
		int id = 0;
		try {
			JSONArray jArrayCards = bigData.getJSONArray("Card");
			JSONObject json_data_card = jArrayCards.getJSONObject(0);
			if (json_data_card != null) {
				ContentValues newCard = new ContentValues();
				// Links the card to the coupon just inserted; because idCoupon is UNIQUE in the
				// cards table, a second card for the same coupon replaces the first.
				newCard.put("idCoupon", idCoupon);
				newCard.put("idCard", json_data_card.getInt("idCard"));
				newCard.put("idZenveNor",
						json_data_card.getInt("idZenveNor"));
				newCard.put("Denominazione",
						json_data_card.getString("Denominazione"));
				// The JSON key Card_descrizione maps to the Descrizione column; Localita, Cap,
				// Regione, Stato and CardidLanguage are not sent here and stay null.
				newCard.put("Descrizione",
						json_data_card.getString("Card_descrizione"));
				newCard.put("Indirizzo",
						json_data_card.getString("Indirizzo"));
				newCard.put("Numero", json_data_card.getString("Numero"));
				newCard.put("Comune", json_data_card.getString("Comune"));
				newCard.put("Provincia",
						json_data_card.getString("Provincia"));
				newCard.put("Lat", json_data_card.getString("Lat"));
				newCard.put("Lon", json_data_card.getString("Lon"));

				// CONFLICT_REPLACE deletes any row sharing this idCard or idCoupon and inserts the
				// new one, so re-downloading a card refreshes it instead of failing on the UNIQUE
				// constraints.
				long last_insertID = sqliteDb.insertWithOnConflict(
						TABLE_CARDS, null, newCard,
						SQLiteDatabase.CONFLICT_REPLACE);
				log.debug("last_insertID: " + last_insertID);
				// Example: with JSON idCard 17 and a successful insert, 17 is returned and then
				// used to tag the card's contacts and images.
				if (last_insertID > 0)
					id = json_data_card.getInt("idCard");
				else
					id = 0;
			}
		} catch (JSONException e) {
			log.error("JSONException: " + e.getMessage());
			e.printStackTrace();
			id = -1;
		} catch (SQLException e) {
			log.error("SQLException: " + e.getMessage());
			e.printStackTrace();
			id = -1;
		}
		return id;
	}

	/**
	 * Returns 0 on success and -1 on a JSON or SQL error; an empty or missing "Contacts" array
	 * also gives -1, because getJSONArray or getJSONObject(0) throws JSONException.
	 */
	private int insertCardContacts(JSONObject bigData, int idcard) {
		int id=0;
		try {
			JSONArray jArrayContacts = bigData.getJSONArray("Contacts");
			JSONObject json_data_contacts = jArrayContacts.getJSONObject(0);
			if (json_data_contacts != null) {
				// Rows inserted before an error stay in the table; the loop stops at the first
				// contact that fails.
				int nContacts = jArrayContacts.length();
				for (int t = 0; t < nContacts; t++) {
					JSONObject json_data_contact = jArrayContacts
							.getJSONObject(t);
					ContentValues newContact = new ContentValues();
					newContact.put("idCard", idcard);
					newContact.put("Etichetta",
							json_data_contact.getString("Etichetta"));
					// The JSON key Recapito is stored as Contatto, the UNIQUE column, so a
					// repeated contact value replaces its earlier row.
					newContact.put("Contatto",
							json_data_contact.getString("Recapito"));
					long last_insertID = sqliteDb.insertWithOnConflict(
							TABLE_CARD_CONTACTS, null, newContact,
							SQLiteDatabase.CONFLICT_REPLACE);
					log.debug("last_insert Contact: " + last_insertID + " > "
							+ newContact.get("Etichetta") + ": "
							+ newContact.get("Contatto"));
				}
			}
		} catch (JSONException e) {
			log.error("JSONException: " + e.getMessage());
			e.printStackTrace();
			id = -1;
		} catch (SQLException e) {
			log.error("SQLException: " + e.getMessage());
			e.printStackTrace();
			id = -1;
		}
		return id;
	}

	/**
	 * Same return codes as insertCardContacts: 0 on success, -1 on any JSON or SQL error,
	 * including an empty or missing "Images" array.
	 */
	private int insertCardImages(JSONObject bigData, int idcard) {
		int id=0;
		try {
			JSONArray jArrayImages = bigData.getJSONArray("Images");
			JSONObject json_array_images = jArrayImages.getJSONObject(0);
			if (json_array_images != null) {
				// One ContentValues is reused for every image; both keys are overwritten on each
				// pass, so no value carries over from the previous image.
				ContentValues newImage = new ContentValues();
				int nImages = jArrayImages.length();
				for (int t = 0; t < nImages; t++) {
					JSONObject json_data_image = jArrayImages.getJSONObject(t);
					newImage.put("idCard", idcard);
					newImage.put("Image_card",
							json_data_image.getString("name"));
					// Image_card is UNIQUE, so an image name already stored replaces its old row
					// and takes this card's idCard.
					long last_insertID = sqliteDb.insertWithOnConflict(
							TABLE_CARD_IMAGES, null, newImage,
							SQLiteDatabase.CONFLICT_REPLACE);
					log.debug("last_insert Image: " + last_insertID + " > "
							+ json_data_image.getString("name"));
				}
			}
		} catch (JSONException e) {
			log.error("JSONException: " + e.getMessage());
			e.printStackTrace();
			id = -1;
		} catch (SQLException e) {
			log.error("SQLException: " + e.getMessage());
			e.printStackTrace();
			id = -1;
		}
		return id;
	}

	/* END FUNZIONI SPECIFICHE */
	/* INIT GENERIC FUNCTION */
	public Cursor rawQuery(String sql, String[] selection_args) {
		// The caller owns the returned Cursor and must close it.
		return sqliteDb.rawQuery(sql, selection_args);
	}

	/**
	 * Returns the number of rows changed, 0 when the where clause matches nothing.
	 */
	public int update(String table_name, ContentValues args, String whereClause,
			String[] whereArgs) {
		return sqliteDb.update(table_name, args, whereClause, whereArgs);
	}

	/* END GENERIC FUNCTION */
	private String getParseString(String string) {
		// Replaces every double quote with &quot;, e.g. say "hi" becomes say &quot;hi&quot;; null
		// and strings without quotes are returned unchanged, so escaping an already escaped value
		// again changes nothing.
		if (string != null && string.contains("\""))
			return string.replaceAll("\"", "&quot;");
		return string;
	}

	/** INSERIMENTO */
	public int insertUser(List<String> user_data) {
		// List index 0 is never read; indexes 1 to 6 must exist, and a shorter list throws
		// IndexOutOfBoundsException, which is not caught here.
		int id = -1;
		if (user_data != null) {
			try {
				ContentValues newUser = new ContentValues();
				newUser.put("NickName", user_data.get(1));
				newUser.put("Cognome", user_data.get(2));
				newUser.put("Nome", user_data.get(3));
				newUser.put("Email", user_data.get(4));
				newUser.put("Pwd", user_data.get(5));
				newUser.put("Udid", user_data.get(6));

				// CONFLICT_REPLACE on the UNIQUE Udid deletes the old row for the same device and
				// inserts a new one, so the user gets a new _id and any columns not set here go
				// back to null or their defaults.
				long last_insertID = sqliteDb.insertWithOnConflict(
						TABLE_USER, null, newUser,
						SQLiteDatabase.CONFLICT_REPLACE);
				log.debug("last_insertID: " + last_insertID);
				// The row id is narrowed to int; -1 comes back when the insert reports a failure,
				// 0 when the list is null.
				id = (int) last_insertID;
			} catch (SQLException e) {
				log.error("SQLException: " + e.getMessage());
				e.printStackTrace();
				id = -1;
			}
		} else {
			id = 0;
		}
		return id;
	}

	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor query(String table_name, String[] columns, String selection,
			String[] selection_args, String groupBy, String having,
			String order_by) {
		return sqliteDb.query(table_name, columns, selection,
				selection_args, groupBy, having, order_by);
	}

	/** Moves an extracted coupon into the given table */
	public int actionCoupon(int _id, String status) {
		// status must be the name of a coupon table, e.g. TABLE_COUPONS_RISCATTATI, since it is
		// used directly as the insert target. Returns the number of rows deleted from the
		// extracted table, or -1 when no extracted coupon has this idCoupon or the copy reported
		// no row.
		int id = -1;
		String _idStr = String.valueOf(_id);
		Cursor selectedCoupon = sqliteDb.query(TABLE_COUPONS_ESTRATTI, null,
				"idCoupon = ?", new String[] { _idStr }, null, null, null);
		// Only the first matching row is copied, while the delete below removes every extracted
		// row with this idCoupon.
		if (selectedCoupon.moveToFirst()) {
			ContentValues movedCoupon = new ContentValues();
			movedCoupon.put("idCoupon",
					selectedCoupon.getInt(selectedCoupon
							.getColumnIndex("idCoupon")));
			movedCoupon.put("idConcorso",
					selectedCoupon.getInt(selectedCoupon
							.getColumnIndex("idConcorso")));
			movedCoupon.put("idCard", selectedCoupon.getInt(selectedCoupon
					.getColumnIndex("idCard")));
			movedCoupon.put("idZenveNor",
					selectedCoupon.getInt(selectedCoupon
							.getColumnIndex("idZenveNor")));
			movedCoupon.put("idPremio",
					selectedCoupon.getInt(selectedCoupon
							.getColumnIndex("idPremio")));
			movedCoupon.put("Exp_period",
					selectedCoupon.getString(selectedCoupon
							.getColumnIndex("Exp_period")));
			movedCoupon.put("Exp_number",
					selectedCoupon.getInt(selectedCoupon
							.getColumnIndex("Exp_number")));
			movedCoupon.put("Reservation",
					selectedCoupon.getInt(selectedCoupon
							.getColumnIndex("Reservation")));
			movedCoupon.put("Dist_min", selectedCoupon.getString(selectedCoupon
					.getColumnIndex("Dist_min")));
			movedCoupon.put("Dist_max", selectedCoupon.getString(selectedCoupon
					.getColumnIndex("Dist_max")));
			movedCoupon.put("Date_start", selectedCoupon.getString(selectedCoupon
					.getColumnIndex("Date_start")));
			movedCoupon.put("Date_end", selectedCoupon.getString(selectedCoupon
					.getColumnIndex("Date_end")));
			// Values were already escaped when inserted, so running getParseString again leaves
			// them as they are.
			movedCoupon.put("cPropDesc", getParseString(selectedCoupon
					.getString(selectedCoupon.getColumnIndex("cPropDesc"))));
			movedCoupon.put("cInfoDesc", getParseString(selectedCoupon
					.getString(selectedCoupon.getColumnIndex("cInfoDesc"))));
			movedCoupon.put("Premio", getParseString(selectedCoupon
					.getString(selectedCoupon.getColumnIndex("Premio"))));
			movedCoupon.put("Dettaglio", getParseString(selectedCoupon
					.getString(selectedCoupon.getColumnIndex("Dettaglio"))));
			movedCoupon.put("pDescrizione", getParseString(selectedCoupon
					.getString(selectedCoupon.getColumnIndex("pDescrizione"))));
			movedCoupon.put("pPropDesc", getParseString(selectedCoupon
					.getString(selectedCoupon.getColumnIndex("pPropDesc"))));
			movedCoupon.put("pInfoDesc", getParseString(selectedCoupon
					.getString(selectedCoupon.getColumnIndex("pInfoDesc"))));
			// Posted_WS_id and Posted_FB_id are not copied, so they are null in the target table,
			// and Data_reg there takes the time of the move.
			movedCoupon.put("Image_coupon",
					selectedCoupon.getString(selectedCoupon
							.getColumnIndex("Image_coupon")));

			// insertOrThrow raises SQLException on failure, which is not caught here and reaches
			// the caller; the extracted row is deleted only after the copy is stored.
			long moved_collection_id = sqliteDb.insertOrThrow(status, null,
					movedCoupon);
			if (moved_collection_id > 0) {
				id = sqliteDb.delete(TABLE_COUPONS_ESTRATTI,
						"idCoupon = ?", new String[] { _idStr });
			}
		}
		selectedCoupon.close();
		return id;
	}
}
