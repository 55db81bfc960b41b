/*
 * Caches a placement set on the device in SQLite. savePlaset flattens a Plaset's text and emoji
 * keyword matches into rows for keywords, placements, ads, placement contents, contents and
 * assets. getPlaset rebuilds the object graph by loading those tables bottom-up (assets, contents,
 * placement contents, ads, placements, keyword matches) and linking each layer to the next by id.
 * applyDiffUpdates patches the same tables by id instead of rewriting them, and getCachedObjectIds
 * reports which ids are stored so a caller can work out such a diff. Kconf and Topic are stored
 * apart, each replaced whole by its own save method. The loaders and writers share the one
 * writable database opened in the constructor and lock on the helper instance.
 */
package com.drarino.appkit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DrarinoDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Tables emptied by clearPlacementData before savePlaset writes a new set; Kconf and Topic are
     * left out, so a placement refresh keeps the stored config and topics.
     */
    private static final String[] clearableTableNames = {
        "Plaset", "KeywordPlacement", "Placement", "Advertisement", "PlacementContent",
        "Content", "Asset"
    };

    /**
     * Every table that createTables makes; onUpgrade drops each of these before recreating them,
     * so a table added to createTables must also be listed here, or its 'if not exists' creation
     * keeps the old schema across upgrades.
     */
    private static final String[] allTableNames = {
        "Kconf", "Plaset", "KeywordPlacement", "Placement", "Advertisement",
        "PlacementContent", "Content", "Asset", "Topic"
    };

    /**
     * Pair of keyword-to-matches maps returned by loadKeywordMatches, one for rows typed "emoji"
     * and one for every other indexed type, handed straight to the Plaset constructor in
     * getPlaset.
     */
    private static class MatchedPlacementIndex {
        Map<String, Collection<MatchedPlacement>> textPlacements;
        Map<String, Collection<MatchedPlacement>> emojiPlacements;

        MatchedPlacementIndex(
            Map<String, Collection<MatchedPlacement>> textPlacements,
            Map<String, Collection<MatchedPlacement>> emojiPlacements) {
            this.textPlacements = textPlacements;
            this.emojiPlacements = emojiPlacements;
        }
    }

    /**
     * Opened once in the constructor and used by every query and write outside the schema
     * callbacks, which work on the db argument that SQLiteOpenHelper passes them.
     */
    private final SQLiteDatabase database;
    /**
     * Turns the Kconf server config and the Plaset icp_extra field into JSON text on write and
     * parses them back on read.
     */
    private final Gson gson;

    DrarinoDatabaseHelper(Context context, Gson gson) {
        // Version 9: when a device holds an older version, onUpgrade drops and recreates every
        // table, so raising this number discards all cached data.
        super(context, "DrarinoSDK.db", null, 9);
        // Opening here runs onCreate or onUpgrade when needed before any query, so later calls
        // never meet a missing table.
        this.database = this.openWritableDatabase();
        this.gson = gson;
    }

    /**
     * Turns on foreign key enforcement for the connection; any failure is swallowed and the
     * database is returned anyway.
     */
    private synchronized SQLiteDatabase openWritableDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("PRAGMA foreign_keys=ON");
            db.setTransactionSuccessful();
        } catch (Throwable ignored) {
            // Foreign key support is optional; keep the database usable without it
        } finally {
            db.endTransaction();
        }

        return db;
    }

    /**
     * Adds an index on PlacementContent.placement_id, the column that deletes in applyDiffUpdates
     * filter on; 'if not exists' lets onCreate and onUpgrade both call it harmlessly.
     */
    private synchronized void createIndexes(SQLiteDatabase db) {
        db.execSQL("create index if not exists placement_content_index " +
            "on PlacementContent(placement_id)");
    }

    /**
     * Creates all nine tables with 'if not exists', so running it over an existing schema changes
     * nothing. Ids are stored as text keys, and PlacementContent is keyed on the (placement_id,
     * content_id) pair so one content can belong to several placements. For PlacementContent,
     * savePlaset writes the content's list position into the score column.
     */
    private synchronized void createTables(SQLiteDatabase db) {
        db.execSQL("create table if not exists Plaset (" +
            "\n  plaset_id            text primary key not null," +
            "\n  global_plaset_id     text," +
            "\n  icp_extra            text" +
            ");");
        db.execSQL("create table if not exists Kconf (" +
            "\n  kconf_id                 text primary key not null," +
            "\n  server_config            text" +
            "\n);");
        // No primary key, so 'insert or replace' never replaces here: each execute adds a row, and
        // old rows go only through clearPlacementData or deletion by trigger_id.
        db.execSQL("create table if not exists KeywordPlacement (" +
            "\n  placement_id         text," +
            "\n  keyword              text," +
            "\n  placement_type       text," +
            "\n  score                double," +
            "\n  trigger_id           text," +
            "\n  transaction_id       text," +
            "\n  temporal_trigger     text" +
            "\n);");
        db.execSQL("create table if not exists Placement (" +
            "\n  placement_id         text primary key not null," +
            "\n  placement_data       text," +
            "\n  segment_group        text," +
            "\n  data_class           text," +
            "\n  content_group_id     text," +
            "\n  ad_id                text" +
            "\n);");
        db.execSQL("create table if not exists Advertisement (\n" +
            "  ad_id                text primary key not null,\n" +
            "  campaign_id          text,\n" +
            "  client_id            text,\n" +
            "  advertiser_id        text\n" +
            ");");
        db.execSQL("create table if not exists PlacementContent (\n" +
            "  placement_id         text not null,\n" +
            "  content_id           text,\n" +
            "  score                double,\n" +
            "  CONSTRAINT PK_PlacementContent PRIMARY KEY (placement_id, content_id)\n" +
            ");");
        db.execSQL("create table if not exists Content (" +
            "\n  content_id           text primary key not null," +
            "\n  content_data         text," +
            "\n  content_type         text," +
            "\n  client_id            text," +
            "\n  segment_group        text," +
            "\n  content_group        text" +
            "\n);");
        db.execSQL("create table if not exists Asset (\n" +
            "  asset_id             text primary key not null,\n" +
            "  content_id           int8,\n" +
            "  width                int8,\n" +
            "  height               int8,\n" +
            "  file_extension       text,\n" +
            "  size                 text\n" +
            ");");
        db.execSQL("create table if not exists Topic (\n" +
            "  topic_id             text primary key not null,\n" +
            "  name                 text,\n" +
            "  cover_image          text,\n" +
            "  score                double,\n" +
            "  class                text\n" +
            ");");
    }

    /**
     * Returns null for SQL NULL instead of letting the cursor coerce it, so the loaders can tell a
     * missing value from a stored one and skip incomplete rows.
     */
    static String getNullableString(Cursor cursor, int column) {
        if (cursor.isNull(column)) {
            return null;
        }

        return cursor.getString(column);
    }

    static Double getNullableDouble(Cursor cursor, int column) {
        if (cursor.isNull(column)) {
            return null;
        }

        return cursor.getDouble(column);
    }

    static Long getNullableLong(Cursor cursor, int column) {
        if (cursor.isNull(column)) {
            return null;
        }

        return cursor.getLong(column);
    }

    /**
     * Groups every complete Asset row by its content_id so loadContents can attach a content's
     * assets with one lookup; a row missing any of the six columns is skipped. Example: rows (a1,
     * c1), (a2, c1), (a3, c2) give {c1: [a1, a2], c2: [a3]}.
     */
    private Map<String, List<Asset>> loadAssets() {
        synchronized(this) {
            Map<String, List<Asset>> allAssets = new HashMap<>();
            String[] args = new String[0];

            Cursor cursor = this.database.rawQuery("select * from Asset;", args);
            try {
                while (cursor.moveToNext()) {
                    String assetId = getNullableString(
                        cursor, cursor.getColumnIndex("asset_id"));
                    if (assetId == null) {
                        continue;
                    }

                    String contentId = getNullableString(
                        cursor, cursor.getColumnIndex("content_id"));
                    if (contentId == null) {
                        continue;
                    }

                    Long width = getNullableLong(
                        cursor, cursor.getColumnIndex("width"));
                    if (width == null) {
                        continue;
                    }

                    Long height = getNullableLong(
                        cursor, cursor.getColumnIndex("height"));
                    if (height == null) {
                        continue;
                    }

                    String fileExtension = getNullableString(
                        cursor, cursor.getColumnIndex("file_extension"));
                    if (fileExtension == null) {
                        continue;
                    }

                    String size = getNullableString(
                        cursor, cursor.getColumnIndex("size"));
                    if (size == null) {
                        continue;
                    }

                    List<Asset> contentAssets = allAssets.get(contentId);
                    if (contentAssets == null) {
                        contentAssets = new ArrayList<>();
                        allAssets.put(contentId, contentAssets);
                    }

                    // Width and height are narrowed from the stored int8 values to int, and the
                    // last constructor argument is left null on every loaded asset.
                    contentAssets.add(new Asset(assetId, contentId, width.intValue(),
                        height.intValue(), fileExtension, size, null));
                }
            } catch (Throwable t) {
                // Keep the rows read so far
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return allAssets;
        }
    }

    /**
     * Builds contents keyed by content_id and joins each to its assets from loadAssets. Only
     * content_id and content_type are required; data, client, segment and group may stay null. A
     * content with no entry in assetsById is dropped, so content stored without assets is never
     * returned and the placement lists built later leave it out.
     */
    private Map<String, Content> loadContents(Map<String, List<Asset>> assetsById) {
        synchronized(this) {
            Map<String, Content> allContentData = new HashMap<>();
            String[] args = new String[0];

            Cursor cursor = this.database.rawQuery("select * from Content;", args);
            try {
                while (cursor.moveToNext()) {
                    String contentId = getNullableString(
                        cursor, cursor.getColumnIndex("content_id"));
                    if (contentId == null) {
                        continue;
                    }

                    String contentData = getNullableString(cursor, cursor.getColumnIndex("content_data"));

                    String contentType = getNullableString(
                        cursor, cursor.getColumnIndex("content_type"));
                    if (contentType == null) {
                        continue;
                    }

                    String clientId = getNullableString(
                        cursor, cursor.getColumnIndex("client_id"));

                    String segmentGroup = getNullableString(
                        cursor, cursor.getColumnIndex("segment_group"));

                    String contentGroup = getNullableString(
                        cursor, cursor.getColumnIndex("content_group"));

                    List<Asset> contentAssets = assetsById.get(contentId);
                    if (contentAssets == null) {
                        continue;
                    }

                    // The id list is derived from the attached asset list rather than read
                    // separately, so both describe the same assets.
                    List<String> assetIds = new ArrayList<>();
                    for (Asset asset : contentAssets) {
                        if (asset != null) {
                            assetIds.add(asset.getAssetId());
                        }
                    }

                    // The source is always EmSource.Drarino for rows read from this database.
                    Content content = new Content(
                        contentId,
                        contentData,
                        contentType,
                        clientId,
                        segmentGroup,
                        contentGroup,
                        null,
                        EmSource.Drarino.getValue(),
                        assetIds);
                    content.setAssets(contentAssets);

                    allContentData.put(contentId, content);
                }
            } catch (Throwable t) {
                // Keep the rows read so far
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return allContentData;
        }
    }

    /**
     * Maps ad_id to Advertisement, keeping only rows where all four columns are present;
     * loadPlacements then looks up each placement's ad_id in this map.
     */
    private Map<String, Advertisement> loadAdvertisements() {
        synchronized(this) {
            Map<String, Advertisement> allAdvertisements = new HashMap<>();
            String[] args = new String[0];

            Cursor cursor = this.database.rawQuery("select * from Advertisement;", args);
            try {
                while (cursor.moveToNext()) {
                    String adId = getNullableString(
                        cursor, cursor.getColumnIndex("ad_id"));
                    if (adId == null) {
                        continue;
                    }

                    String campaignId = getNullableString(
                        cursor, cursor.getColumnIndex("campaign_id"));
                    if (campaignId == null) {
                        continue;
                    }

                    String clientId = getNullableString(
                        cursor, cursor.getColumnIndex("client_id"));
                    if (clientId == null) {
                        continue;
                    }

                    String advertiserId = getNullableString(
                        cursor, cursor.getColumnIndex("advertiser_id"));
                    if (advertiserId == null) {
                        continue;
                    }

                    allAdvertisements.put(adId, new Advertisement(
                        adId,
                        campaignId,
                        clientId,
                        advertiserId));
                }
            } catch (Throwable t) {
                // Keep the rows read so far
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return allAdvertisements;
        }
    }

    /**
     * Turns PlacementContent rows into an ordered content list per placement. The query sorts by
     * placement_id and then by score ascending, and savePlaset stores each content's list position
     * as its score, so lists come back in their saved order.
     */
    private Map<String, List<Content>> loadPlacementContents(Map<String, Content> allContentData) {
        synchronized(this) {
            Map<String, List<Content>> allPlacementContents = new HashMap<>();
            String[] args = new String[0];

            Cursor cursor = this.database.rawQuery("select * from PlacementContent order by " +
                "placement_id asc, score asc;", args);
            try {
                while (cursor.moveToNext()) {
                    String placementId = getNullableString(
                        cursor, cursor.getColumnIndex("placement_id"));
                    if (placementId == null) {
                        continue;
                    }

                    String contentId = getNullableString(
                        cursor, cursor.getColumnIndex("content_id"));
                    if (contentId == null) {
                        continue;
                    }

                    Double score = getNullableDouble(cursor, cursor.getColumnIndex("score"));
                    if (score == null) {
                        continue;
                    }

                    // The list is created before the content lookup, so a placement whose rows all
                    // point at missing contents still gets an empty list rather than no entry;
                    // contents that loadContents dropped for lacking assets fall out here.
                    List<Content> placementContents = allPlacementContents.get(placementId);
                    if (placementContents == null) {
                        placementContents = new ArrayList<>();
                        allPlacementContents.put(placementId, placementContents);
                    }

                    Content contentData = allContentData.get(contentId);
                    if (contentData != null) {
                        placementContents.add(contentData);
                    }
                }
            } catch (Throwable t) {
                // Keep the rows read so far
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return allPlacementContents;
        }
    }

    /**
     * Builds placements keyed by placement_id and links each to its advertisement and ordered
     * contents; rows without an id or data_class are skipped. The content list stays null when no
     * PlacementContent row named the placement, and every placement gets a fresh empty list as its
     * second constructor argument.
     */
    private Map<String, Placement> loadPlacements(
        Map<String, List<Content>> allPlacementContents,
        Map<String, Advertisement> allAdvertisements) {
        synchronized(this) {
            Map<String, Placement> allPlacements = new HashMap<>();
            String[] args = new String[0];

            Cursor cursor = this.database.rawQuery("select * from Placement;", args);
            try {
                while (cursor.moveToNext()) {
                    String placementId = getNullableString(
                        cursor, cursor.getColumnIndex("placement_id"));
                    if (placementId == null) {
                        continue;
                    }

                    String placementData = getNullableString(
                        cursor, cursor.getColumnIndex("placement_data"));

                    String segmentGroup = getNullableString(
                        cursor, cursor.getColumnIndex("segment_group"));

                    String dataClass = getNullableString(
                        cursor, cursor.getColumnIndex("data_class"));
                    if (dataClass == null) {
                        continue;
                    }

                    String contentGroupId = getNullableString(
                        cursor, cursor.getColumnIndex("content_group_id"));

                    String adId = getNullableString(
                        cursor, cursor.getColumnIndex("ad_id"));

                    Placement placement = new Placement(
                        placementId, new ArrayList<String>(), placementData, segmentGroup,
                        dataClass, contentGroupId, adId);
                    // HashMap.get accepts a null key, so a placement with no ad_id, or with an
                    // ad_id that loadAdvertisements skipped, just gets a null advertisement.
                    placement.setAdvertisement(allAdvertisements.get(adId));
                    placement.setContents(allPlacementContents.get(placementId));

                    allPlacements.put(placementId, placement);
                }
            } catch (Throwable t) {
                // Keep the rows read so far
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return allPlacements;
        }
    }

    /**
     * Rebuilds the keyword indexes from KeywordPlacement and attaches the loaded Placement to each
     * match. A row is dropped when placement_type, placement_id or trigger_id is null, or when
     * loadPlacements did not produce its placement; a null score becomes 0.0.
     */
    private MatchedPlacementIndex loadKeywordMatches(Map<String, Placement> allPlacements) {
        synchronized(this) {
            Map<String, Collection<MatchedPlacement>> textPlacements = new HashMap<>();
            Map<String, Collection<MatchedPlacement>> emojiPlacements = new HashMap<>();
            String[] args = new String[0];

            Cursor cursor = this.database.rawQuery("select * from KeywordPlacement;", args);
            try {
                while (cursor.moveToNext()) {
                    String placementType = getNullableString(
                        cursor, cursor.getColumnIndex("placement_type"));
                    if (placementType == null) {
                        continue;
                    }

                    String keyword = getNullableString(
                        cursor, cursor.getColumnIndex("keyword"));

                    String placementId = getNullableString(
                        cursor, cursor.getColumnIndex("placement_id"));
                    if (placementId == null) {
                        continue;
                    }

                    Double score = getNullableDouble(cursor, cursor.getColumnIndex("score"));
                    if (score == null) {
                        score = 0.0;
                    }

                    String triggerId = getNullableString(
                        cursor, cursor.getColumnIndex("trigger_id"));
                    if (triggerId == null) {
                        continue;
                    }

                    Placement placement = allPlacements.get(placementId);
                    if (placement == null) {
                        continue;
                    }

                    String transactionId = getNullableString(
                        cursor, cursor.getColumnIndex("transaction_id"));

                    String temporalTrigger = getNullableString(
                        cursor, cursor.getColumnIndex("temporal_trigger"));

                    // Rows with a null keyword and rows typed "featured" are read but never
                    // indexed. "emoji" rows go to the emoji map, and every other type, "text"
                    // included, goes to the text map, matching the type strings that savePlaset
                    // and applyDiffUpdates write.
                    if (keyword != null) {
                        if (placementType.equals("featured")) {
                            continue;
                        }

                        Map<String, Collection<MatchedPlacement>> map =
                            placementType.equals("emoji") ? emojiPlacements : textPlacements;

                        // The collection that UtilsKt.getOrPut returns for this keyword receives
                        // the match, so several rows sharing one keyword collect under that
                        // keyword in cursor order.
                        Collection<MatchedPlacement> placements = UtilsKt.getOrPut(map, keyword);
                        MatchedPlacement newPlacement = new MatchedPlacement(
                            placementId, score, triggerId, transactionId, temporalTrigger);
                        newPlacement.setPlacement(placement);

                        placements.add(newPlacement);
                    }
                }
            } catch (Throwable t) {
                // Keep the rows read so far
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return new MatchedPlacementIndex(textPlacements, emojiPlacements);
        }
    }

    /**
     * Returns the distinct non-null values of one column. The names are spliced into the SQL text,
     * so only table and column names belong here, as in getCachedObjectIds. An error ends the scan
     * and returns what was read so far.
     */
    private Set<String> selectDistinctValues(String columnName, String tableName) {
        Set<String> ids = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT DISTINCT " + columnName + " FROM " + tableName +
                ";", new String[0]);
            while (cursor.moveToNext()) {
                String id = getNullableString(cursor, 0);
                if (id != null) {
                    ids.add(id);
                }
            }
        } catch (Throwable t) {
            // Keep the values read so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ids;
    }

    /**
     * Binds SQL NULL for a null value, since the typed bind methods of SQLiteStatement reject
     * null; positions are 1-based, matching the placeholder order of each statement.
     */
    static void bindNullableString(SQLiteStatement statement, int position, String value) {
        if (value != null) {
            statement.bindString(position, value);
        } else {
            statement.bindNull(position);
        }
    }

    static void bindNullableLong(SQLiteStatement statement, int position, Long value) {
        if (value != null) {
            statement.bindLong(position, value);
        } else {
            statement.bindNull(position);
        }
    }

    static void bindNullableDouble(SQLiteStatement statement, int position, Double value) {
        if (value != null) {
            statement.bindDouble(position, value);
        } else {
            statement.bindNull(position);
        }
    }

    /**
     * Compiles one statement, then binds and executes it again for each asset; 'insert or replace'
     * on the asset_id key overwrites an existing asset. It opens no transaction of its own and so
     * commits or rolls back with the caller's.
     */
    private void insertAssets(Collection<Asset> assets) {
        synchronized(this) {
            SQLiteStatement insertAsset = this.database.compileStatement(
                "insert or replace into Asset (" +
                "\n  asset_id," +
                "\n  content_id," +
                "\n  width," +
                "\n  height," +
                "\n  file_extension," +
                "\n  size" +
                "\n) values " + SqlPlaceholders.makeBatchPlaceholders(6, 1) + ";");

            for (Asset asset : assets) {
                bindNullableString(insertAsset, 1, asset.getAssetId());
                bindNullableString(insertAsset, 2, asset.getContentId());
                // Width and height are widened to long to suit bindNullableLong, so these two
                // columns are never bound as NULL.
                bindNullableLong(insertAsset, 3, (long)asset.getWidth());
                bindNullableLong(insertAsset, 4, (long)asset.getHeight());
                bindNullableString(insertAsset, 5, asset.getFileExtension());
                bindNullableString(insertAsset, 6, asset.getSize());
                insertAsset.execute();
            }
        }
    }

    /**
     * All six columns are written, including segment_group and content_group.
     */
    private void insertContents(Collection<Content> contents) {
        // content_id is the key that 'insert or replace' matches, so resending a content replaces
        // the whole row, including columns that are now null.
        synchronized(this) {
            SQLiteStatement insertContent = this.database.compileStatement(
                "insert or replace into Content (" +
                "\n  content_id," +
                "\n  content_data," +
                "\n  content_type," +
                "\n  client_id," +
                "\n  segment_group," +
                "\n  content_group" +
                "\n) values " + SqlPlaceholders.makeBatchPlaceholders(6, 1) + ";");

            for (Content content : contents) {
                bindNullableString(insertContent, 1, content.getContentId());
                bindNullableString(insertContent, 2, content.getContentData());
                bindNullableString(insertContent, 3, content.getContentType());
                bindNullableString(insertContent, 4, content.getClientId());
                bindNullableString(insertContent, 5, content.getSegmentGroup());
                // The content group id fills the content_group column, which loadContents reads
                // back as the content group.
                bindNullableString(insertContent, 6, content.getContentGroupId());
                insertContent.execute();
            }
        }
    }

    /**
     * Upserts by ad_id inside the caller's transaction; it also writes ads that have null columns,
     * which loadAdvertisements later skips.
     */
    private void insertAdvertisements(Collection<Advertisement> advertisements) {
        synchronized(this) {
            SQLiteStatement insertAdvertisement = this.database.compileStatement(
                "insert or replace into Advertisement (" +
                "\n  ad_id," +
                "\n  campaign_id," +
                "\n  client_id," +
                "\n  advertiser_id" +
                "\n) values " + SqlPlaceholders.makeBatchPlaceholders(4, 1) + ";");

            for (Advertisement advertisement : advertisements) {
                bindNullableString(insertAdvertisement, 1, advertisement.getAdId());
                bindNullableString(insertAdvertisement, 2, advertisement.getCampaignId());
                bindNullableString(insertAdvertisement, 3, advertisement.getClientId());
                bindNullableString(insertAdvertisement, 4, advertisement.getAdvertiserId());
                insertAdvertisement.execute();
            }
        }
    }

    /**
     * Upserts placement rows by placement_id. A placement's contents and advertisement are not
     * written here; they reach the database through insertPlacementContents and
     * insertAdvertisements, and the only link to the ad is the ad_id column.
     */
    private void insertPlacements(Collection<Placement> placements) {
        synchronized(this) {
            SQLiteStatement insertPlacement = this.database.compileStatement(
                "insert or replace into Placement (" +
                "\n  placement_id," +
                "\n  placement_data," +
                "\n  segment_group," +
                "\n  data_class," +
                "\n  content_group_id," +
                "\n  ad_id" +
                "\n) values " + SqlPlaceholders.makeBatchPlaceholders(6, 1) + ";");

            for (Placement placement : placements) {
                bindNullableString(insertPlacement, 1, placement.getPlacementId());
                bindNullableString(insertPlacement, 2, placement.getPlacementData());
                bindNullableString(insertPlacement, 3, placement.getSegmentGroup());
                bindNullableString(insertPlacement, 4, placement.getDataClass());
                bindNullableString(insertPlacement, 5, placement.getContentGroupId());
                bindNullableString(insertPlacement, 6, placement.getAdId());
                insertPlacement.execute();
            }
        }
    }

    /**
     * A replace matches on the (placement_id, content_id) pair, so a content listed twice for one
     * placement keeps only the last score written.
     */
    private void insertPlacementContents(Collection<PlacementToContentAssoc> assocs) {
        synchronized(this) {
            SQLiteStatement insertPlacementContent = this.database.compileStatement(
                "insert or replace into PlacementContent (" +
                "\n  placement_id," +
                "\n  content_id," +
                "\n  score" +
                "\n) values " + SqlPlaceholders.makeBatchPlaceholders(3, 1) + ";");

            for (PlacementToContentAssoc assoc : assocs) {
                bindNullableString(insertPlacementContent, 1, assoc.getPlacementId());
                bindNullableString(insertPlacementContent, 2, assoc.getContentId());
                bindNullableDouble(insertPlacementContent, 3, assoc.getScore());
                insertPlacementContent.execute();
            }
        }
    }

    /**
     * Writes one row per match, all with the given keyword and type string. The type decides how
     * loadKeywordMatches reads the row back: "emoji" goes to the emoji index, "featured" is
     * ignored, and anything else goes to the text index.
     */
    private void insertKeywordPlacements(Collection<MatchedPlacement> placements, String keyword,
        String placementType) {
        synchronized (this) {
            SQLiteStatement stmt = this.database.compileStatement(
                "insert or replace into KeywordPlacement (" +
                    "\n  placement_id," +
                    "\n  keyword," +
                    "\n  placement_type," +
                    "\n  score," +
                    "\n  trigger_id," +
                    "\n  transaction_id," +
                    "\n  temporal_trigger" +
                    "\n) values " + SqlPlaceholders.makePlaceholders(7) + ";");

            for (MatchedPlacement placement : placements) {
                bindNullableString(stmt, 1, placement.getPlacementId());
                bindNullableString(stmt, 2, keyword);
                bindNullableString(stmt, 3, placementType);
                bindNullableDouble(stmt, 4, placement.getScore());
                bindNullableString(stmt, 5, placement.getTriggerId());
                bindNullableString(stmt, 6, placement.getTransactionId());
                bindNullableString(stmt, 7, placement.getTemporalTrigger());
                stmt.execute();
            }
        }
    }

    /**
     * Deletes every row of the tables in clearableTableNames without opening a transaction, so
     * inside savePlaset the deletion rolls back with the rest if a later step throws.
     */
    private void clearPlacementData() {
        synchronized(this) {
            for (String tblName : clearableTableNames) {
                this.database.execSQL("delete from " + tblName + ";");
            }
        }
    }

    /**
     * Uses the db argument rather than the field, which is still unassigned while SQLiteOpenHelper
     * runs onUpgrade from inside the constructor's openWritableDatabase call.
     */
    private void dropTables(SQLiteDatabase db) {
        synchronized(this) {
            for (String tblName : allTableNames) {
                db.execSQL("drop table if exists " + tblName + ";");
            }
        }
    }

    /**
     * Issues one delete per id through a bound parameter; an empty collection deletes nothing, and
     * an id with no row is a no-op. Only the table and column names enter the SQL text.
     */
    private void deleteByIds(String tableName, String columnName, Collection<String> ids) {
        for (String id : ids) {
            this.database.delete(tableName, columnName + " = ?", new String[]{id});
        }
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        // Wraps schema creation in a transaction so that a failure part-way leaves no partial set
        // of tables.
        db.beginTransaction();
        try {
            createTables(db);
            createIndexes(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        try {
            dropTables(db);
            createTables(db);
            createIndexes(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads only the first Kconf row, which saveKconf keeps as the only one, and parses
     * server_config with Gson into an EmConfiguration. Returns null when the table is empty or
     * when reading or parsing throws.
     */
    synchronized Kconf getKconf() {
        String[] args = new String[0];

        Cursor cursor = database.rawQuery("select * from Kconf;", args);
        try {
            if (cursor.moveToNext()) {
                String kconfId = getNullableString(cursor, cursor.getColumnIndex("kconf_id"));
                String serverConfig = getNullableString(
                    cursor, cursor.getColumnIndex("server_config"));

                return new Kconf(kconfId, gson.fromJson(serverConfig, EmConfiguration.class));
            }
        } catch (Throwable t) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Replaces the single stored config. The delete and the insert share one transaction, so on
     * failure the error is logged, nothing is committed and the previous row stays.
     */
    synchronized void saveKconf(Kconf kconf) {
        this.database.beginTransaction();
        try {
            this.database.execSQL("delete from Kconf;");

            SQLiteStatement updateKconf = this.database.compileStatement(
                "insert or replace into Kconf (" +
                "\n  kconf_id," +
                "\n  server_config" +
                "\n) values " + SqlPlaceholders.makePlaceholders(2) + ";");
            bindNullableString(updateKconf, 1, kconf.getKconfId());
            // The server config is stored as Gson JSON text, the form that getKconf parses back.
            bindNullableString(updateKconf, 2, gson.toJson(kconf.getServerConfig()));
            updateKconf.execute();

            this.database.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e("DatabaseHelper", "Failed to write Kconf", t);
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Replaces the whole cached placement set in one transaction. It clears the placement tables,
     * writes keyword rows straight from the text matcher, then walks the matches to gather
     * distinct placements, ads, contents and assets by id and inserts each table. Any throw is
     * logged and rolls everything back, leaving the old set readable through getPlaset.
     */
    synchronized void savePlaset(Plaset plaset) {
        this.database.beginTransaction();
        try {
            SQLiteStatement updatePlaset = this.database.compileStatement(
                "insert or replace into Plaset (" +
                "\n  plaset_id," +
                "\n  global_plaset_id," +
                "\n  icp_extra" +
                "\n) values (?, ?, ?);"
            );

            // These sets and id-keyed maps collect each object once even when several keywords
            // reach it; in the maps, the last object seen for an id wins.
            Set<MatchedPlacement> allKeywordPlacements = new HashSet<>();
            Map<String, Placement> allPlacements = new HashMap<>();
            Set<PlacementToContentAssoc> allPlacementContentAssocs = new HashSet<>();
            Map<String, Content> allContents = new HashMap<>();
            Map<String, Asset> allAssets = new HashMap<>();
            Map<String, Advertisement> allAdvertisements = new HashMap<>();

            // The matcher's two maps are the only source for this save, so a placement that no
            // keyword match reaches is not stored.
            TextMatcher textMatcher = plaset.getTextMatcher();

            // Clear out old data
            clearPlacementData();

            // Update KeywordPlacement table
            for (Map.Entry<String, Collection<MatchedPlacement>> entry : textMatcher.getPlainTextPlacements().entrySet()) {
                Collection<MatchedPlacement> placements = entry.getValue();
                // The type string "text" or "emoji" written here decides which index
                // loadKeywordMatches puts the row back into.
                insertKeywordPlacements(placements, entry.getKey(), "text");
                allKeywordPlacements.addAll(placements);
            }
            for (Map.Entry<String, Collection<MatchedPlacement>> entry : textMatcher.getEmojiPlacements().entrySet()) {
                Collection<MatchedPlacement> placements = entry.getValue();
                insertKeywordPlacements(placements, entry.getKey(), "emoji");
                allKeywordPlacements.addAll(placements);
            }

            // Update other tables
            for (MatchedPlacement placement : allKeywordPlacements) {
                Placement p = placement.getPlacement();
                // A match without a placement object still keeps its keyword row, but on read
                // loadKeywordMatches drops that row unless another match stored the placement.
                if (p == null) {
                    continue;
                }

                allPlacements.put(p.getPlacementId(), p);

                Advertisement ad = p.getAdvertisement();
                if (ad != null) {
                    allAdvertisements.put(ad.getAdId(), ad);
                }

                // A placement with no content list is stored with its ad but gets no
                // PlacementContent rows, so it loads back with a null content list.
                if (p.getContents() == null) {
                    continue;
                }

                // contentScore is the content's index in the placement's list and also advances
                // for skipped entries, so the stored scores keep the original positions. Example:
                // contents [A, null, B], with assets on A and B, get scores 0 and 2, and
                // loadPlacementContents sorts them back as A then B.
                int contentScore = 0;
                for (Content content : p.getContents()) {
                    // Content without an id or without any assets is not stored, which fits
                    // loadContents dropping content that has no asset rows.
                    if (content == null || content.getContentId() == null ||
                        content.getAssets() == null || content.getAssets().isEmpty()) {
                        contentScore++;
                        continue;
                    }

                    allPlacementContentAssocs.add(new PlacementToContentAssoc(
                        p.getPlacementId(), content.getContentId(), contentScore++));

                    allContents.put(content.getContentId(), content);

                    for (Asset asset : content.getAssets()) {
                        if (asset != null) {
                            allAssets.put(asset.getAssetId(), asset);
                        }
                    }
                }
            }

            // Each helper joins the open transaction, so these inserts commit together with the
            // deletes made by clearPlacementData.
            insertAdvertisements(allAdvertisements.values());
            insertPlacements(allPlacements.values());
            insertPlacementContents(allPlacementContentAssocs);
            insertContents(allContents.values());
            insertAssets(allAssets.values());

            // The Plaset row is written last, after its placement data; icp_extra is stored as
            // JSON text that getPlaset parses back as a JsonElement.
            bindNullableString(updatePlaset, 1, plaset.getPlasetId());
            bindNullableString(updatePlaset, 2, plaset.getGlobalPlasetId());
            bindNullableString(updatePlaset, 3, gson.toJson(plaset.getIcpExtra()));
            updatePlaset.execute();

            this.database.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e("DatabaseHelper", "Failed to write Plaset", t);
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Patches the cache without a full clear: it deletes the listed ids from each table, then
     * upserts the new rows, all in one transaction that is logged and rolled back on any throw.
     * Deletes run before inserts, so an id that appears in both lists ends with the new row. Every
     * collection and map must be non-null; an empty one does nothing.
     */
    synchronized void applyDiffUpdates(
        Collection<String> deleteContentIds,
        Collection<Content> insertContents,
        Collection<String> deleteAssetIds,
        Collection<Asset> insertAssets,
        Collection<String> deleteAdIds,
        Collection<Advertisement> insertAdvertisements,
        Collection<String> deletePlacementIds,
        Collection<Placement> insertPlacements,
        Collection<String> deletePlacementContentsPlacementIds,
        Collection<PlacementToContentAssoc> insertPlacementContents,
        Collection<String> deleteKeywordPlacementTriggerIds,
        Map<String, Collection<MatchedPlacement>> textInsertsOrUpdates,
        Map<String, Collection<MatchedPlacement>> emojiInsertsOrUpdates) {
        this.database.beginTransaction();
        try {
            deleteByIds("Content", "content_id", deleteContentIds);
            deleteByIds("Asset", "asset_id", deleteAssetIds);
            deleteByIds("Advertisement", "ad_id", deleteAdIds);
            deleteByIds("Placement", "placement_id", deletePlacementIds);
            // Deleting a placement also removes its PlacementContent rows. The separate id list
            // clears the content links of placements that are not deleted, so
            // insertPlacementContents can rebuild their lists.
            deleteByIds("PlacementContent", "placement_id", deletePlacementIds);
            deleteByIds("PlacementContent", "placement_id", deletePlacementContentsPlacementIds);
            // KeywordPlacement has no key, so rows are removed by trigger_id before the new
            // matches are added; without that delete, resending a match adds a second row.
            deleteByIds("KeywordPlacement", "trigger_id", deleteKeywordPlacementTriggerIds);

            insertContents(insertContents);
            insertAssets(insertAssets);
            insertAdvertisements(insertAdvertisements);
            insertPlacements(insertPlacements);
            insertPlacementContents(insertPlacementContents);

            // Map keys are keywords, and the type string passed here routes each row back to the
            // text or emoji index on load.
            for (Map.Entry<String, Collection<MatchedPlacement>> entry : textInsertsOrUpdates.entrySet()) {
                insertKeywordPlacements(entry.getValue(), entry.getKey(), "text");
            }
            for (Map.Entry<String, Collection<MatchedPlacement>> entry : emojiInsertsOrUpdates.entrySet()) {
                insertKeywordPlacements(entry.getValue(), entry.getKey(), "emoji");
            }

            this.database.setTransactionSuccessful();
        } catch (Throwable t) {
            Log.e("DatabaseHelper", "Failed to write Plaset diff updates", t);
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Replaces all stored topics in one transaction. Unlike the other savers it has no catch, so a
     * failure rolls back the delete and the exception reaches the caller. Each topic needs a
     * non-null topic class, whose value string fills the class column.
     */
    void saveTopics(List<EmPlasetTopic> topics) {
        synchronized(this) {
            database.beginTransaction();
            try {
                database.execSQL("delete from Topic;");

                SQLiteStatement insertTopic = this.database.compileStatement(
                    "insert or replace into Topic (" +
                    "\n  topic_id," +
                    "\n  name," +
                    "\n  cover_image," +
                    "\n  score," +
                    "\n  class" +
                    "\n) values " + SqlPlaceholders.makeBatchPlaceholders(5, 1) + ";");

                for (EmPlasetTopic topic : topics) {
                    bindNullableString(insertTopic, 1, topic.getTopicId());
                    bindNullableString(insertTopic, 2, topic.getName());
                    bindNullableString(insertTopic, 3, topic.getCoverImage());
                    bindNullableDouble(insertTopic, 4, topic.getScore());
                    bindNullableString(insertTopic, 5, topic.getTopicClass().getValue());
                    insertTopic.execute();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Returns the first Plaset row rebuilt with its full placement graph, or null when the table
     * is empty; SQLite matches table names without regard to case, so 'plaset' reads the Plaset
     * table. A cursor or JSON error here reaches the caller, while each load step catches its own
     * errors and returns a partial map.
     */
    Plaset getPlaset() {
        synchronized(this) {
            List<Plaset> plaset = new ArrayList<>();
            String[] args = new String[0];

            Cursor cursor = this.database.rawQuery("select * from plaset;", args);
            try {
                while (cursor.moveToNext()) {
                    String plasetId = getNullableString(
                        cursor, cursor.getColumnIndex("plaset_id"));
                    String globalPlasetId = getNullableString(
                        cursor, cursor.getColumnIndex("global_plaset_id"));
                    JsonElement icpExtra = gson.fromJson(getNullableString(
                        cursor, cursor.getColumnIndex("icp_extra")), JsonElement.class);

                    // The loads run in dependency order, each taking the maps built before it:
                    // contents need assets, placement lists need contents, placements need those
                    // lists and the ads, and keyword matches need placements. They repeat for each
                    // Plaset row, though savePlaset leaves at most one.
                    Map<String, List<Asset>> allAssets = loadAssets();
                    Map<String, Content> allContents = loadContents(allAssets);
                    Map<String, List<Content>> allPlacementContents =
                        loadPlacementContents(allContents);
                    Map<String, Advertisement> allAdvertisements = loadAdvertisements();
                    Map<String, Placement> allPlacements =
                        loadPlacements(allPlacementContents, allAdvertisements);

                    MatchedPlacementIndex keywordMatches = loadKeywordMatches(allPlacements);
                    plaset.add(new Plaset(plasetId, globalPlasetId, icpExtra,
                        keywordMatches.textPlacements, keywordMatches.emojiPlacements));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (plaset.size() != 0) {
                return plaset.get(0);
            }
        }

        return null;
    }

    /**
     * Returns topics ordered by descending score. Rows without an id or name are skipped, a
     * missing score becomes 0.0, and cover image and class may stay null. An empty table gives an
     * empty list, and a query error reaches the caller after the cursor is closed.
     */
    List<EmPlasetTopic> getTopics() {
        List<EmPlasetTopic> allTopics = new ArrayList<>();

        synchronized(this) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select * from Topic order by score desc;", new String[0]);
                while (cursor.moveToNext()) {
                    String topicId = getNullableString(cursor, cursor.getColumnIndex("topic_id"));
                    if (topicId == null) {
                        continue;
                    }

                    String name = getNullableString(cursor, cursor.getColumnIndex("name"));
                    if (name == null) {
                        continue;
                    }

                    String coverImageUrl = getNullableString(
                        cursor, cursor.getColumnIndex("cover_image"));

                    Double score = getNullableDouble(
                        cursor, cursor.getColumnIndex("score"));
                    if (score == null) {
                        score = 0.0;
                    }

                    String topicClass = getNullableString(
                        cursor, cursor.getColumnIndex("class"));

                    allTopics.add(new EmPlasetTopic(topicId, name, coverImageUrl, score,
                        topicClass));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return allTopics;
    }

    /**
     * Reports the ids now stored for contents, assets, ads, placements and keyword triggers, each
     * as a set of distinct non-null values. These are the same id kinds that applyDiffUpdates
     * deletes by, so a caller can compare them with fresh data to decide what to delete or send.
     */
    PlasetCachedObjectIds getCachedObjectIds() {
        return new PlasetCachedObjectIds(
            selectDistinctValues("content_id", "Content"),
            selectDistinctValues("asset_id", "Asset"),
            selectDistinctValues("ad_id", "Advertisement"),
            selectDistinctValues("placement_id", "Placement"),
            selectDistinctValues("trigger_id", "KeywordPlacement")
        );
    }
}
