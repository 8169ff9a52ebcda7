/*
 * Maps UserInfo entities to and from the USER_INFO SQLite table for greenDAO's AbstractDao. Ten
 * columns share one fixed order: the Properties ordinals 0–9, the column list in createTable, the
 * 1-based positions in bindValues and the offset+n reads in readEntity must all agree. The table
 * has no primary key, so the key methods return null or false. The userGoldVO object is stored as
 * text: UserInfo's converter turns it into a string on write and parses it back on read.
 */
package cn.bralavia.stepearn.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.bralavia.stepearn.model.account.CurrentMoneyBean;
import cn.bralavia.stepearn.model.account.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO".
 */
public class UserInfoDao extends AbstractDao<UserInfo, Void> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its column ordinal, Java type, field name, primary-key flag and
         * column name. The flag is false for all ten, and the ordinal is the cursor offset that
         * readEntity uses.
         */
        public final static Property PhoneNumber = new Property(0, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public final static Property Nickname = new Property(1, String.class, "nickname", false, "NICKNAME");
        public final static Property IconUrl = new Property(2, String.class, "iconUrl", false, "ICON_URL");
        public final static Property InviteCode = new Property(3, String.class, "inviteCode", false, "INVITE_CODE");
        public final static Property VipLevel = new Property(4, String.class, "vipLevel", false, "VIP_LEVEL");
        public final static Property HasBindWX = new Property(5, boolean.class, "hasBindWX", false, "HAS_BIND_WX");
        public final static Property HasBindPhone = new Property(6, boolean.class, "hasBindPhone", false, "HAS_BIND_PHONE");
        public final static Property AcceptInvited = new Property(7, boolean.class, "acceptInvited", false, "ACCEPT_INVITED");
        public final static Property AttendanceReminder = new Property(8, boolean.class, "attendanceReminder", false, "ATTENDANCE_REMINDER");
        /**
         * Declared as String.class because the column holds converter output, even though the
         * entity field is a CurrentMoneyBean.
         */
        public final static Property UserGoldVO = new Property(9, String.class, "userGoldVO", false, "USER_GOLD_VO");
    }

    /**
     * Both bindValues overloads and both readEntity methods share this one converter, so any
     * change to its text format also changes how existing USER_INFO rows are read back.
     */
    private final UserInfo.CurrentMoneyBeanConverter userGoldVOConverter = new UserInfo.CurrentMoneyBeanConverter();

    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement reads CREATE TABLE IF NOT EXISTS "USER_INFO"
        // (...), so calling it again does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The four boolean columns are INTEGER NOT NULL, which fits bindValues always binding 1 or
        // 0 for them; the text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" +
                "\"PHONE_NUMBER\" TEXT," + // 0: phoneNumber
                "\"NICKNAME\" TEXT," + // 1: nickname
                "\"ICON_URL\" TEXT," + // 2: iconUrl
                "\"INVITE_CODE\" TEXT," + // 3: inviteCode
                "\"VIP_LEVEL\" TEXT," + // 4: vipLevel
                "\"HAS_BIND_WX\" INTEGER NOT NULL ," + // 5: hasBindWX
                "\"HAS_BIND_PHONE\" INTEGER NOT NULL ," + // 6: hasBindPhone
                "\"ACCEPT_INVITED\" INTEGER NOT NULL ," + // 7: acceptInvited
                "\"ATTENDANCE_REMINDER\" INTEGER NOT NULL ," + // 8: attendanceReminder
                "\"USER_GOLD_VO\" TEXT);"); // 9: userGoldVO
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Clearing comes first because null strings are skipped rather than bound; without it, a
        // reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            // Bind positions are 1-based, one higher than the Property ordinal: phoneNumber has
            // ordinal 0 and binds at position 1, userGoldVO has ordinal 9 and binds at position
            // 10.
            stmt.bindString(1, phoneNumber);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(3, iconUrl);
        }

        String inviteCode = entity.getInviteCode();
        if (inviteCode != null) {
            stmt.bindString(4, inviteCode);
        }

        String vipLevel = entity.getVipLevel();
        if (vipLevel != null) {
            stmt.bindString(5, vipLevel);
        }
        // Each boolean is stored as 1L or 0L, and readEntity turns any nonzero value back into
        // true.
        stmt.bindLong(6, entity.getHasBindWX() ? 1L : 0L);
        stmt.bindLong(7, entity.getHasBindPhone() ? 1L : 0L);
        stmt.bindLong(8, entity.getAcceptInvited() ? 1L : 0L);
        stmt.bindLong(9, entity.getAttendanceReminder() ? 1L : 0L);

        CurrentMoneyBean userGoldVO = entity.getUserGoldVO();
        if (userGoldVO != null) {
            // A null userGoldVO leaves position 10 unbound, so it is stored as NULL, and
            // readEntity returns null for it without calling the converter.
            stmt.bindString(10, userGoldVOConverter.convertToDatabaseValue(userGoldVO));
        }
    }

    /**
     * Makes the same bindings as the DatabaseStatement overload above, for a plain Android
     * SQLiteStatement, so both overloads must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        stmt.clearBindings();

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(1, phoneNumber);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(3, iconUrl);
        }

        String inviteCode = entity.getInviteCode();
        if (inviteCode != null) {
            stmt.bindString(4, inviteCode);
        }

        String vipLevel = entity.getVipLevel();
        if (vipLevel != null) {
            stmt.bindString(5, vipLevel);
        }
        stmt.bindLong(6, entity.getHasBindWX() ? 1L : 0L);
        stmt.bindLong(7, entity.getHasBindPhone() ? 1L : 0L);
        stmt.bindLong(8, entity.getAcceptInvited() ? 1L : 0L);
        stmt.bindLong(9, entity.getAttendanceReminder() ? 1L : 0L);

        CurrentMoneyBean userGoldVO = entity.getUserGoldVO();
        if (userGoldVO != null) {
            stmt.bindString(10, userGoldVOConverter.convertToDatabaseValue(userGoldVO));
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Always null, because the table has no key column to read.
        return null;
    }

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Reads the columns at offset+0 through offset+9. With offset 3, for example, phoneNumber
        // comes from index 3 and userGoldVO from index 12.
        UserInfo entity = new UserInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // phoneNumber
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickname
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // iconUrl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // inviteCode
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // vipLevel
                cursor.getShort(offset + 5) != 0, // hasBindWX
                cursor.getShort(offset + 6) != 0, // hasBindPhone
                cursor.getShort(offset + 7) != 0, // acceptInvited
                cursor.getShort(offset + 8) != 0, // attendanceReminder
                cursor.isNull(offset + 9) ? null : userGoldVOConverter.convertToEntityProperty(cursor.getString(offset + 9)) // userGoldVO
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Fills an existing entity in place, using the same column mapping and null handling as
        // the readEntity overload that builds a new entity.
        entity.setPhoneNumber(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIconUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setInviteCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVipLevel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHasBindWX(cursor.getShort(offset + 5) != 0);
        entity.setHasBindPhone(cursor.getShort(offset + 6) != 0);
        entity.setAcceptInvited(cursor.getShort(offset + 7) != 0);
        entity.setAttendanceReminder(cursor.getShort(offset + 8) != 0);
        entity.setUserGoldVO(cursor.isNull(offset + 9) ? null : userGoldVOConverter.convertToEntityProperty(cursor.getString(offset + 9)));
    }

    /**
     * No row id is written back, because the entity has no key field to receive it.
     */
    @Override
    protected final Void updateKeyAfterInsert(UserInfo entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(UserInfo entity) {
        return null;
    }

    /**
     * With no key, no entity is ever treated as already having a key.
     */
    @Override
    public boolean hasKey(UserInfo entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
