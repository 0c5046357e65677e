/*
 * Maps Sms objects to and from the SQLite table SMS for the greenDAO base class: 22 columns keyed
 * by the text MSG_ID. The columns hold a post id, friend id and share token, the phone numbers and
 * message text, status and response fields, and a group of DLR_ text fields. All are stored
 * exactly as the entity holds them, with no parsing or validation. As in the other DAOs, a
 * column's Property ordinal is its position in CREATE TABLE and its cursor offset, and its bind
 * index is one higher. attachEntity hands the entity this DAO's session.
 */
package com.mi.blab.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table SMS.
*/
public class SmsDao extends AbstractDao<Sms, String> {

    /**
     * Same name as the literal used by createTable and dropTable; all three must agree.
     */
    public static final String TABLENAME = "SMS";

    /**
     * Properties of entity Sms.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Msg_id is the only key property and has ordinal 0, which is why readKey, getKey and
         * updateKeyAfterInsert all use msg_id.
         */
        public final static Property Msg_id = new Property(0, String.class, "msg_id", true, "MSG_ID");
        /**
         * POST_ID is a plain TEXT column with no foreign-key constraint in createTable, so nothing
         * here checks that a matching POST row exists.
         */
        public final static Property Post_id = new Property(1, String.class, "post_id", false, "POST_ID");
        public final static Property Friend_id = new Property(2, Long.class, "friend_id", false, "FRIEND_ID");
        public final static Property Share_token = new Property(3, String.class, "share_token", false, "SHARE_TOKEN");
        public final static Property To_phone = new Property(4, String.class, "to_phone", false, "TO_PHONE");
        public final static Property Sender_phone = new Property(5, String.class, "sender_phone", false, "SENDER_PHONE");
        public final static Property Message = new Property(6, String.class, "message", false, "MESSAGE");
        /**
         * _status (INTEGER, ordinal 7) and Status (TEXT, ordinal 12) are separate columns with
         * separate accessors; confusing them would shift values between an integer and a text
         * column.
         */
        public final static Property _status = new Property(7, Integer.class, "_status", false, "_STATUS");
        public final static Property Error_code = new Property(8, String.class, "error_code", false, "ERROR_CODE");
        /**
         * Status_code is an Integer in an INTEGER column, while Error_code next to it is TEXT.
         */
        public final static Property Status_code = new Property(9, Integer.class, "status_code", false, "STATUS_CODE");
        public final static Property Response_raw = new Property(10, String.class, "response_raw", false, "RESPONSE_RAW");
        public final static Property Mobile_operator_code = new Property(11, String.class, "mobile_operator_code", false, "MOBILE_OPERATOR_CODE");
        public final static Property Status = new Property(12, String.class, "status", false, "STATUS");
        /**
         * Every property from Dlr_raw onward, ordinals 13 to 21, is a String in a TEXT column,
         * including those ending in _dttm, so their values are stored as text in whatever form the
         * entity carries.
         */
        public final static Property Dlr_raw = new Property(13, String.class, "dlr_raw", false, "DLR_RAW");
        public final static Property Dlr_status = new Property(14, String.class, "dlr_status", false, "DLR_STATUS");
        public final static Property Dlr_submit_dttm = new Property(15, String.class, "dlr_submit_dttm", false, "DLR_SUBMIT_DTTM");
        public final static Property Dlr_done_dttm = new Property(16, String.class, "dlr_done_dttm", false, "DLR_DONE_DTTM");
        public final static Property Dlr_error_code = new Property(17, String.class, "dlr_error_code", false, "DLR_ERROR_CODE");
        public final static Property Dlr_receiver = new Property(18, String.class, "dlr_receiver", false, "DLR_RECEIVER");
        public final static Property Dlr_sender = new Property(19, String.class, "dlr_sender", false, "DLR_SENDER");
        public final static Property Dlr_message = new Property(20, String.class, "dlr_message", false, "DLR_MESSAGE");
        public final static Property Dlr_bufferd_dttm = new Property(21, String.class, "dlr_bufferd_dttm", false, "DLR_BUFFERD_DTTM");
    };

    /**
     * Passed to entities in attachEntity; it stays null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public SmsDao(DaoConfig config) {
        super(config);
    }
    
    public SmsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order sets ordinals 0 to 21; a new column belongs at the end, with matching
        // Property, bindValues and readEntity entries, or every later index would shift.
        db.execSQL("CREATE TABLE " + constraint + "'SMS' (" + //
                "'MSG_ID' TEXT PRIMARY KEY," + // 0: msg_id
                "'POST_ID' TEXT," + // 1: post_id
                "'FRIEND_ID' INTEGER," + // 2: friend_id
                "'SHARE_TOKEN' TEXT," + // 3: share_token
                "'TO_PHONE' TEXT," + // 4: to_phone
                "'SENDER_PHONE' TEXT," + // 5: sender_phone
                "'MESSAGE' TEXT," + // 6: message
                "'_STATUS' INTEGER," + // 7: _status
                "'ERROR_CODE' TEXT," + // 8: error_code
                "'STATUS_CODE' INTEGER," + // 9: status_code
                "'RESPONSE_RAW' TEXT," + // 10: response_raw
                "'MOBILE_OPERATOR_CODE' TEXT," + // 11: mobile_operator_code
                "'STATUS' TEXT," + // 12: status
                "'DLR_RAW' TEXT," + // 13: dlr_raw
                "'DLR_STATUS' TEXT," + // 14: dlr_status
                "'DLR_SUBMIT_DTTM' TEXT," + // 15: dlr_submit_dttm
                "'DLR_DONE_DTTM' TEXT," + // 16: dlr_done_dttm
                "'DLR_ERROR_CODE' TEXT," + // 17: dlr_error_code
                "'DLR_RECEIVER' TEXT," + // 18: dlr_receiver
                "'DLR_SENDER' TEXT," + // 19: dlr_sender
                "'DLR_MESSAGE' TEXT," + // 20: dlr_message
                "'DLR_BUFFERD_DTTM' TEXT);"); // 21: dlr_bufferd_dttm
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a missing SMS table is a no-op instead of an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SMS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Sms entity) {
        // Statements can be reused for many entities, and null fields are skipped below, so
        // clearing stops an earlier entity's value from filling a slot this entity leaves null;
        // unbound slots are written as NULL.
        stmt.clearBindings();
 
        String msg_id = entity.getMsg_id();
        if (msg_id != null) {
            // Index 1 is ordinal 0 plus one; the same offset holds for every column below, ending
            // with dlr_bufferd_dttm at 22.
            stmt.bindString(1, msg_id);
        }
 
        String post_id = entity.getPost_id();
        if (post_id != null) {
            stmt.bindString(2, post_id);
        }
 
        Long friend_id = entity.getFriend_id();
        if (friend_id != null) {
            stmt.bindLong(3, friend_id);
        }
 
        String share_token = entity.getShare_token();
        if (share_token != null) {
            stmt.bindString(4, share_token);
        }
 
        String to_phone = entity.getTo_phone();
        if (to_phone != null) {
            stmt.bindString(5, to_phone);
        }
 
        String sender_phone = entity.getSender_phone();
        if (sender_phone != null) {
            stmt.bindString(6, sender_phone);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(7, message);
        }
 
        Integer _status = entity.get_status();
        if (_status != null) {
            // The Integer is widened to long for bindLong; readEntity narrows it back with getInt
            // at offset + 7.
            stmt.bindLong(8, _status);
        }
 
        String error_code = entity.getError_code();
        if (error_code != null) {
            stmt.bindString(9, error_code);
        }
 
        Integer status_code = entity.getStatus_code();
        if (status_code != null) {
            // status_code has ordinal 9 and binds at 10, widened like _status.
            stmt.bindLong(10, status_code);
        }
 
        String response_raw = entity.getResponse_raw();
        if (response_raw != null) {
            stmt.bindString(11, response_raw);
        }
 
        String mobile_operator_code = entity.getMobile_operator_code();
        if (mobile_operator_code != null) {
            stmt.bindString(12, mobile_operator_code);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(13, status);
        }
 
        String dlr_raw = entity.getDlr_raw();
        if (dlr_raw != null) {
            stmt.bindString(14, dlr_raw);
        }
 
        String dlr_status = entity.getDlr_status();
        if (dlr_status != null) {
            stmt.bindString(15, dlr_status);
        }
 
        String dlr_submit_dttm = entity.getDlr_submit_dttm();
        if (dlr_submit_dttm != null) {
            stmt.bindString(16, dlr_submit_dttm);
        }
 
        String dlr_done_dttm = entity.getDlr_done_dttm();
        if (dlr_done_dttm != null) {
            stmt.bindString(17, dlr_done_dttm);
        }
 
        String dlr_error_code = entity.getDlr_error_code();
        if (dlr_error_code != null) {
            stmt.bindString(18, dlr_error_code);
        }
 
        String dlr_receiver = entity.getDlr_receiver();
        if (dlr_receiver != null) {
            stmt.bindString(19, dlr_receiver);
        }
 
        String dlr_sender = entity.getDlr_sender();
        if (dlr_sender != null) {
            stmt.bindString(20, dlr_sender);
        }
 
        String dlr_message = entity.getDlr_message();
        if (dlr_message != null) {
            stmt.bindString(21, dlr_message);
        }
 
        String dlr_bufferd_dttm = entity.getDlr_bufferd_dttm();
        if (dlr_bufferd_dttm != null) {
            // Index 22 is the last placeholder, one for each of the 22 columns.
            stmt.bindString(22, dlr_bufferd_dttm);
        }
    }

    @Override
    protected void attachEntity(Sms entity) {
        // The base hook runs first, then the entity gets this DAO's session, which may be null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key comes from the first column at offset; SQL NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Sms readEntity(Cursor cursor, int offset) {
        // Builds a new Sms from 22 consecutive columns starting at offset: with offset 0 it reads
        // msg_id from column 0 and dlr_bufferd_dttm from 21, while offset 10 reads them from 10
        // and 31. SQL NULL becomes null, and the argument order must match the Sms constructor.
        Sms entity = new Sms( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // msg_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // post_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // friend_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // share_token
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // to_phone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sender_phone
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // message
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // _status
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // error_code
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // status_code
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // response_raw
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mobile_operator_code
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // status
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // dlr_raw
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // dlr_status
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // dlr_submit_dttm
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // dlr_done_dttm
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // dlr_error_code
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // dlr_receiver
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // dlr_sender
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // dlr_message
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21) // dlr_bufferd_dttm
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Sms entity, int offset) {
        // Refreshes an existing Sms in place, writing all 22 fields, nulls included.
        entity.setMsg_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPost_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFriend_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setShare_token(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTo_phone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSender_phone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.set_status(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setError_code(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus_code(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setResponse_raw(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMobile_operator_code(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDlr_raw(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDlr_status(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDlr_submit_dttm(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDlr_done_dttm(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDlr_error_code(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setDlr_receiver(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setDlr_sender(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDlr_message(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setDlr_bufferd_dttm(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Sms entity, long rowId) {
        // The rowId is ignored because msg_id, set before insert, is the key.
        return entity.getMsg_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Sms entity) {
        if(entity != null) {
            // A null entity yields a null key instead of a NullPointerException.
            return entity.getMsg_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base class change the Sms object in place after insert, the step that calls
        // updateKeyAfterInsert.
        return true;
    }
    
}
