/*
 * Keeps the signed-in user's magazine download records in the SQLite table MagTable and turns rows
 * back into All_mag_page.MagListBean objects. getInstance lazily builds one DBManager, which opens
 * a single writable database that every method then shares through static fields. Rows are keyed
 * by the pair magzineId and userid; most methods take userid from GlobleData.user, while
 * getAllDownloadMag takes it from UserUtil. addMag writes a whole bean, the update methods change
 * a few columns of an existing row, and the read methods rebuild beans column by column. Each
 * method catches and drops exceptions, so a failure shows only as a default return value.
 */
package com.almelia.news.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.almelia.news.NewsApplication;
import com.almelia.news.common.GlobleData;
import com.almelia.news.model.All_mag_page;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.util.UserUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DBManager {

    /**
     * Static, so the helper created by the first instance lives for the whole process.
     */
    private static DBHelper dbHelper;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built instance.
     */
    private static volatile DBManager instance;
    /**
     * The one connection every query and update below uses. If the constructor fails, it stays
     * null, each later call throws inside its try block, and the method returns its default
     * (false, true, null or an empty collection).
     */
    private static SQLiteDatabase sqliteDB;

    private DBManager(Context context) {
        try {
            // Uses the application context so the helper does not hold on to the Activity or
            // Service that first asked for the instance.
            dbHelper = new DBHelper(context.getApplicationContext());
            sqliteDB = dbHelper.getWritableDatabase();
            // Write-ahead logging lets reads run while a write is in progress, for example a list
            // query while download progress is being written.
            sqliteDB.enableWriteAheadLogging();
        } catch (Exception e) {
        }
    }

    /**
     * 单例
     */
    public static DBManager getInstance(Context context) {
        // First check without the lock keeps later calls cheap; the second check inside the lock
        // stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    // The context is used only here, so it matters only on the very first call;
                    // later callers' contexts are ignored.
                    instance = new DBManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * 一.功能
     * 向数据库添加一条MagListBean实体对象
     *
     * 二.参数
     * 参数1 要添加的MagListBean实体对象
     *
     * 三.返回值
     * boolean是否添加成功
     */
    public boolean addMag(All_mag_page.MagListBean magBean) {
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            // With no user logged in, userid stays empty and the row is stored and matched under
            // that empty value, because unlike the update methods this one does not skip the
            // write.
            String userid = "";
            if (null != GlobleData.user){
                userid += GlobleData.user.id;
            }
            values.put("userid" , userid);
            values.put("magzineId" , magBean.id);
            values.put("isBuyMag" , magBean.isBuyMag);
            values.put("title" , magBean.title);
            values.put("cover" , magBean.cover);
            values.put("coverUrl" , magBean.coverUrl);
            values.put("createTime" , magBean.createTime);
            values.put("pubTime" , magBean.pubTime);
            values.put("releaseDate" , magBean.releaseDate);
            values.put("publish" , magBean.publish);
            values.put("volYear" , magBean.volYear);
            values.put("isNew" , magBean.isNew);
            values.put("vol" , magBean.vol);
            values.put("isfree" , magBean.isfree);
            values.put("price" , magBean.price);
            values.put("zipUrl" , magBean.zipUrl);
            values.put("state" , magBean.state);
            values.put("progress" , magBean.progress);
            values.put("downloadTime" , magBean.downloadTime);
            values.put("maxSize" , magBean.maxSize);
            values.put("downloadSize" , magBean.downloadSize);
            // magType and isFavorite are stored in the generic columns variable_int_a and
            // variable_int_b, and readPercent in the column spelled readPrecent; every reader
            // below uses the same names, so a rename must change all of them together.
            values.put("variable_int_a" , magBean.magType);
            values.put("variable_int_b" , magBean.isFavorite);
            values.put("readPrecent" , magBean.readPercent);
            // Checks for an existing row with the same magzineId and userid to choose between
            // update and insert, so calling addMag twice for one magazine leaves one row instead
            // of two.
            cursor = sqliteDB.rawQuery("select * from MagTable where magzineId = ? and userid = ?" , new String[] { magBean.id + "" , userid });
            if(cursor !=null&&cursor.getCount()>0){
                // Existing row: every column is overwritten with the bean's values. The result is
                // true when at least one row changed.
                return sqliteDB.update("MagTable" , values , "magzineId = ? and userid = ?" , new String[] { magBean.id + "" , userid }) >= 1;
            }else{
                // No row yet: insert returns the new row id, or -1 when the insert fails, so -1
                // maps to false.
                return sqliteDB.insert("MagTable", null, values) != -1;
            }
        } catch (Exception e) {
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }

        // Reached only when an exception was caught, such as sqliteDB being null.
        return false;
    }

    /**
     * 一.功能
     * 修改数据库某一个期刊状态state
     *
     * 二.参数
     * 参数1 期刊id
     * 参数2 期刊状态
     * 参数3 下载时间-1就是不改下载时间
     *
     * 三.返回值
     * boolean始终为true
     */
    public boolean updateDownloadMagState(int magId, int magState, long downloadTime){
        try {
            ContentValues values = new ContentValues();
            values.put("state",magState);
            // -1 means "keep the stored download time"; for example updateDownloadMagState(5, 2,
            // -1) changes only state, while any other value also overwrites downloadTime.
            if (downloadTime != -1){
                values.put("downloadTime",downloadTime);
            }
            String userid = "";
            if (null != GlobleData.user){
                userid += GlobleData.user.id;
            }
            // Skips the write when there is no user. The text "null" is also rejected, since
            // string concatenation produces that text when the id is a null reference.
            if (!TextUtils.isEmpty(userid) && !"null".equals(userid)){
                // The number of rows changed is ignored; a magId with no row for this user changes
                // nothing and the method still returns true.
                sqliteDB.update("MagTable", values, "magzineId = ? and userid = ?", new String[]{magId + "", userid});
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 一.功能
     * 修改数据库收藏isFavorite
     *
     * 二.参数
     * 参数1 期刊id
     * 参数2 是否收藏
     *
     * 三.返回值
     * boolean始终为true
     */
    public boolean updateMagisFavorite(int magId, int isFavorite){
        try {
            ContentValues values = new ContentValues();
            // isFavorite is kept in the generic column variable_int_b, the same column addMag and
            // the readers use for it.
            values.put("variable_int_b",isFavorite);
            String userid = "";
            if (null != GlobleData.user){
                userid += GlobleData.user.id;
            }
            if (!TextUtils.isEmpty(userid) && !"null".equals(userid)){
                sqliteDB.update("MagTable", values, "magzineId = ? and userid = ?", new String[]{magId + "", userid});
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 一.功能
     * 修改数据库某一个期刊状态是否为最新期刊isNew
     *
     * 二.参数
     * 参数1 期刊id
     * 参数2 是否为最新期刊
     *
     * 三.返回值
     * boolean始终为true
     */
    public boolean updateDownloadMagIsNew(int magId, int isNew){
        try {
            ContentValues values = new ContentValues();
            // Only isNew changes; every other column of the row keeps its value.
            values.put("isNew",isNew);
            String userid = "";
            if (null != GlobleData.user){
                userid += GlobleData.user.id;
            }
            if (!TextUtils.isEmpty(userid) && !"null".equals(userid)){
                sqliteDB.update("MagTable", values, "magzineId = ? and userid = ?", new String[]{magId + "", userid});
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 一.功能
     * 修改数据库阅读进度
     *
     * 二.参数
     * 参数1 期刊id
     * 参数2 阅读进度
     *
     * 三.返回值
     * boolean始终为true
     */
    public boolean updateReadPrecent(int magId, int readPrecent){
        try {
            ContentValues values = new ContentValues();
            // Column name keeps the spelling readPrecent that addMag and the readers use.
            values.put("readPrecent",readPrecent);
            String userid = "";
            if (null != GlobleData.user){
                userid += GlobleData.user.id;
            }
            if (!TextUtils.isEmpty(userid) && !"null".equals(userid)){
                sqliteDB.update("MagTable", values, "magzineId = ? and userid = ?", new String[]{magId + "", userid});
            }
        } catch (Exception e) {
        }
        return true;
    }


    /**
     * 一.功能
     * 修改数据库某一个期刊下载进度progress、downloadSize、maxSize，并将状态置为1
     *
     * 二.参数
     * 参数1 期刊id
     * 参数2 下载进度
     * 参数3 最大大小
     * 参数4 已下载大小
     *
     * 三.返回值
     * boolean始终为true
     */
    public boolean updateDownloadMagProgress(int magId, int downloadProgress, long maxSize, long downloadSize){
        try {
            ContentValues values = new ContentValues();
            values.put("progress",downloadProgress);
            values.put("maxSize",maxSize);
            values.put("downloadSize",downloadSize);
            // Every progress write also sets state to 1, so a row getting progress updates reads
            // back with state 1 whatever state it had before.
            values.put("state",1);
            String userid = "";
            if (null != GlobleData.user){
                userid += GlobleData.user.id;
            }
            if (!TextUtils.isEmpty(userid) && !"null".equals(userid)){
                sqliteDB.update("MagTable", values, "magzineId = ? and userid = ?", new String[]{magId + "", userid});
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 一.功能
     * 从数据库得到一个MagListBean实体对象
     *
     * 二.参数
     * 参数1 要得到的MagListBean的id
     *
     * 三.返回值
     * magBean
     */
    public All_mag_page.MagListBean getDownloadMag(int magId) {
        All_mag_page.MagListBean magBean = null;
        Cursor cursor = null;
        try {
            String userid = "";
            if (null != GlobleData.user){
                userid += GlobleData.user.id;
            }
            // Without a valid user no query runs, cursor stays null, and the method returns null.
            if (!TextUtils.isEmpty(userid) && !"null".equals(userid)){
                cursor = sqliteDB.rawQuery("select * from MagTable where magzineId = ? and userid = ?", new String[]{magId + "", userid});
            }
            if (cursor != null&&cursor.getCount()>0) {
                // Only the first matching row is read; addMag keeps at most one row for each
                // magazine and user pair.
                cursor.moveToFirst();
                magBean = new All_mag_page.MagListBean();
                // Each getColumnIndex lookup relies on select * returning the column names addMag
                // writes; a missing column gives -1 and the read throws, which makes the method
                // return null.
                magBean.id = cursor.getInt(cursor.getColumnIndex("magzineId"));
                magBean.isBuyMag = cursor.getInt(cursor.getColumnIndex("isBuyMag"));
                magBean.title = cursor.getString(cursor.getColumnIndex("title"));
                magBean.cover = cursor.getString(cursor.getColumnIndex("cover"));
                magBean.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
                magBean.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                magBean.pubTime = cursor.getString(cursor.getColumnIndex("pubTime"));
                magBean.releaseDate= cursor.getString(cursor.getColumnIndex("releaseDate"));
                magBean.publish = cursor.getInt(cursor.getColumnIndex("publish"));
                magBean.volYear = cursor.getFloat(cursor.getColumnIndex("volYear"));
                magBean.isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
                magBean.vol = cursor.getFloat(cursor.getColumnIndex("vol"));
                magBean.isfree = cursor.getInt(cursor.getColumnIndex("isfree"));
                magBean.price = cursor.getInt(cursor.getColumnIndex("price"));
                magBean.zipUrl = cursor.getString(cursor.getColumnIndex("zipUrl"));
                magBean.state = cursor.getInt(cursor.getColumnIndex("state"));
                magBean.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                magBean.downloadTime = cursor.getLong(cursor.getColumnIndex("downloadTime"));
                magBean.downloadSize = cursor.getLong(cursor.getColumnIndex("downloadSize"));
                magBean.maxSize = cursor.getLong(cursor.getColumnIndex("maxSize"));
                // variable_int_a holds magType and variable_int_b holds isFavorite, mirroring
                // addMag.
                magBean.magType = cursor.getInt(cursor.getColumnIndex("variable_int_a"));
                magBean.isFavorite = cursor.getInt(cursor.getColumnIndex("variable_int_b"));
                magBean.readPercent = cursor.getInt(cursor.getColumnIndex("readPrecent"));
            }
        } catch (Exception e) {
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return magBean;
    }

    /**
     * 一.功能
     * 查询这个期刊在数据库是否存在
     *
     * 二.参数
     * 参数1 要查询期刊的id
     *
     * 三.返回值
     * boolean期刊在数据库中是否存在
     */
    public boolean hasMag(int magId) {
        boolean has = false;
        Cursor cursor = null;
        try{
            // Filters on magzineId alone, so a row stored under any userid, including the empty
            // one addMag uses when no user is set, makes this return true.
            cursor = sqliteDB.rawQuery("select * from MagTable where magzineId = ?" , new String[]{magId + ""});
            if(cursor !=null&&cursor.getCount()>0){
                has = true;
            }
        }catch (Exception e){
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return has;
    }

    /**
     * 一.功能
     * 删除一个数据
     *
     * 参数：magId 期刊id
     *
     * 返回值：始终为true
     */
    public boolean deleteDownloadMag(int magId) {
        // The event is posted before and apart from the delete, so it goes out even when no user
        // is set or no row matches.
        EventBus.getDefault().post(new RefreshEvent(100036 , magId));
        try {
            String userid = "";
            if (null != GlobleData.user){
                userid += GlobleData.user.id;
            }
            // Deletes only the current user's row for this magazine; rows of the same magazine
            // stored under other userids stay.
            if (!TextUtils.isEmpty(userid) && !"null".equals(userid)){
                sqliteDB.delete("MagTable" , "magzineId = ? and userid = ?" , new String[]{magId + "" , userid});
            }
        } catch (Exception e) {
        }
        return true;
    }


    /**
     * 一.功能
     * 查询数据库当前用户所有的MagListBean实体对象，以期刊id为键的SparseArray返回
     *
     * 二.参数
     * 无参数
     *
     * 三.返回值
     * SparseArray<All_mag_page.MagListBean>
     */
    public SparseArray<All_mag_page.MagListBean> getAllDownloadMag() {
        Cursor cursor = null;
        SparseArray<All_mag_page.MagListBean> lsWatchMagBean = new SparseArray<>();
        try {
            // Reads login state and user id through UserUtil rather than GlobleData.user, and
            // returns the empty array instead of null when not logged in.
            if(!UserUtil.isLogin(false, NewsApplication.instance)){
                return lsWatchMagBean;
            }
            String userid = UserUtil.getUserId();
            if (!TextUtils.isEmpty(userid) && !"null".equals(userid)){
                // Rows come back newest download first, but SparseArray keeps its entries sorted
                // by key, so the returned order is by magazine id instead.
                cursor = sqliteDB.rawQuery("select * from MagTable where userid = ? order by downloadTime desc", new String[]{userid});
            }
            if (cursor != null&&cursor.getCount()>0) {
                // Starting before the first row, moveToNext visits each row once and stops after
                // the last.
                while(cursor.moveToNext()) {
                    All_mag_page.MagListBean magBean = new All_mag_page.MagListBean();
                    magBean.id = cursor.getInt(cursor.getColumnIndex("magzineId"));
                    magBean.isBuyMag = cursor.getInt(cursor.getColumnIndex("isBuyMag"));
                    magBean.title = cursor.getString(cursor.getColumnIndex("title"));
                    magBean.cover = cursor.getString(cursor.getColumnIndex("cover"));
                    magBean.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
                    magBean.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                    magBean.pubTime = cursor.getString(cursor.getColumnIndex("pubTime"));
                    magBean.releaseDate= cursor.getString(cursor.getColumnIndex("releaseDate"));
                    magBean.publish = cursor.getInt(cursor.getColumnIndex("publish"));
                    magBean.volYear = cursor.getFloat(cursor.getColumnIndex("volYear"));
                    magBean.isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
                    magBean.vol = cursor.getFloat(cursor.getColumnIndex("vol"));
                    magBean.isfree = cursor.getInt(cursor.getColumnIndex("isfree"));
                    magBean.price = cursor.getInt(cursor.getColumnIndex("price"));
                    magBean.zipUrl = cursor.getString(cursor.getColumnIndex("zipUrl"));
                    magBean.state = cursor.getInt(cursor.getColumnIndex("state"));
                    magBean.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                    magBean.downloadTime = cursor.getLong(cursor.getColumnIndex("downloadTime"));
                    magBean.downloadSize = cursor.getLong(cursor.getColumnIndex("downloadSize"));
                    magBean.maxSize = cursor.getLong(cursor.getColumnIndex("maxSize"));
                    magBean.magType = cursor.getInt(cursor.getColumnIndex("variable_int_a"));
                    magBean.isFavorite = cursor.getInt(cursor.getColumnIndex("variable_int_b"));
                    magBean.readPercent = cursor.getInt(cursor.getColumnIndex("readPrecent"));
                    // Keyed by magazine id; if two rows share one id, the later put wins. With the
                    // descending order that is the row with the older downloadTime.
                    lsWatchMagBean.put(magBean.id , magBean);
                }
            }
        } catch (Exception e) {
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        // Never null: callers get an empty SparseArray when nothing matches or a query fails.
        return lsWatchMagBean;
    }


    /**
     * 一.功能
     * 查询数据库当前用户所有状态等于参数的MagListBean实体对象，以List返回
     *
     * 二.参数
     * 参数1 期刊状态
     *
     * 三.返回值
     * List<All_mag_page.MagListBean>，没有数据时为null
     */
    public ArrayList<All_mag_page.MagListBean> getAllDownloadMagByState(int _state) {
        Cursor cursor = null;
        // Stays null unless at least one row matches, so callers must handle null rather than an
        // empty list.
        ArrayList<All_mag_page.MagListBean> lsWatchMagBean = null;
        try {
            String userid = "";
            if (null != GlobleData.user){
                userid += GlobleData.user.id;
            }
            if (!TextUtils.isEmpty(userid) && !"null".equals(userid)){
                // Exact match on state; the result list keeps the query order, newest downloadTime
                // first.
                cursor = sqliteDB.rawQuery("select * from MagTable where state = ? and userid = ? order by downloadTime desc", new String[]{_state + "" , userid });
            }
            if (cursor != null&&cursor.getCount()>0) {
                // Created only after the count check, which is what makes an empty result come
                // back as null.
                lsWatchMagBean = new ArrayList<All_mag_page.MagListBean>();
                while(cursor.moveToNext()) {
                    All_mag_page.MagListBean magBean = new All_mag_page.MagListBean();
                    magBean.id = cursor.getInt(cursor.getColumnIndex("magzineId"));
                    magBean.isBuyMag = cursor.getInt(cursor.getColumnIndex("isBuyMag"));
                    magBean.title = cursor.getString(cursor.getColumnIndex("title"));
                    magBean.cover = cursor.getString(cursor.getColumnIndex("cover"));
                    magBean.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
                    magBean.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                    magBean.pubTime = cursor.getString(cursor.getColumnIndex("pubTime"));
                    magBean.releaseDate= cursor.getString(cursor.getColumnIndex("releaseDate"));
                    magBean.publish = cursor.getInt(cursor.getColumnIndex("publish"));
                    magBean.volYear = cursor.getFloat(cursor.getColumnIndex("volYear"));
                    magBean.isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
                    magBean.vol = cursor.getFloat(cursor.getColumnIndex("vol"));
                    magBean.isfree = cursor.getInt(cursor.getColumnIndex("isfree"));
                    magBean.price = cursor.getInt(cursor.getColumnIndex("price"));
                    magBean.zipUrl = cursor.getString(cursor.getColumnIndex("zipUrl"));
                    magBean.state = cursor.getInt(cursor.getColumnIndex("state"));
                    magBean.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                    magBean.downloadTime = cursor.getLong(cursor.getColumnIndex("downloadTime"));
                    magBean.downloadSize = cursor.getLong(cursor.getColumnIndex("downloadSize"));
                    magBean.maxSize = cursor.getLong(cursor.getColumnIndex("maxSize"));
                    magBean.magType = cursor.getInt(cursor.getColumnIndex("variable_int_a"));
                    magBean.isFavorite = cursor.getInt(cursor.getColumnIndex("variable_int_b"));
                    magBean.readPercent = cursor.getInt(cursor.getColumnIndex("readPrecent"));
                    lsWatchMagBean.add(magBean);
                }
            }
        } catch (Exception e) {
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return lsWatchMagBean;
    }

    /**
     * 一.功能
     * 查询数据库当前用户所有的MagListBean实体对象，这里的状态只要不等于参数，以List返回
     *
     * 二.参数
     * 参数1 要排除的期刊状态
     *
     * 三.返回值
     * List<All_mag_page.MagListBean>，没有数据时为null
     */
    public ArrayList<All_mag_page.MagListBean> getAllDownloadMagNotState(int _state) {
        Cursor cursor = null;
        // Same null-on-empty contract as getAllDownloadMagByState.
        ArrayList<All_mag_page.MagListBean> lsWatchMagBean = null;
        try {
            String userid = "";
            if (null != GlobleData.user){
                userid += GlobleData.user.id;
            }
            if (!TextUtils.isEmpty(userid) && !"null".equals(userid)){
                // The complement of getAllDownloadMagByState: every row of this user whose state
                // differs from _state, newest downloadTime first. Rows whose state column is NULL
                // match neither query, because a comparison with NULL is never true in SQL.
                cursor = sqliteDB.rawQuery("select * from MagTable where state != ? and userid = ? order by downloadTime desc", new String[]{_state + "" , userid });
            }
            if (cursor != null&&cursor.getCount()>0) {
                lsWatchMagBean = new ArrayList<All_mag_page.MagListBean>();
                while(cursor.moveToNext()) {
                    All_mag_page.MagListBean magBean = new All_mag_page.MagListBean();
                    magBean.id = cursor.getInt(cursor.getColumnIndex("magzineId"));
                    magBean.isBuyMag = cursor.getInt(cursor.getColumnIndex("isBuyMag"));
                    magBean.title = cursor.getString(cursor.getColumnIndex("title"));
                    magBean.cover = cursor.getString(cursor.getColumnIndex("cover"));
                    magBean.coverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
                    magBean.createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                    magBean.pubTime = cursor.getString(cursor.getColumnIndex("pubTime"));
                    magBean.releaseDate= cursor.getString(cursor.getColumnIndex("releaseDate"));
                    magBean.publish = cursor.getInt(cursor.getColumnIndex("publish"));
                    magBean.volYear = cursor.getFloat(cursor.getColumnIndex("volYear"));
                    magBean.isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
                    magBean.vol = cursor.getFloat(cursor.getColumnIndex("vol"));
                    magBean.isfree = cursor.getInt(cursor.getColumnIndex("isfree"));
                    magBean.price = cursor.getInt(cursor.getColumnIndex("price"));
                    magBean.zipUrl = cursor.getString(cursor.getColumnIndex("zipUrl"));
                    magBean.state = cursor.getInt(cursor.getColumnIndex("state"));
                    magBean.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                    magBean.downloadTime = cursor.getLong(cursor.getColumnIndex("downloadTime"));
                    magBean.downloadSize = cursor.getLong(cursor.getColumnIndex("downloadSize"));
                    magBean.maxSize = cursor.getLong(cursor.getColumnIndex("maxSize"));
                    magBean.magType = cursor.getInt(cursor.getColumnIndex("variable_int_a"));
                    magBean.isFavorite = cursor.getInt(cursor.getColumnIndex("variable_int_b"));
                    magBean.readPercent = cursor.getInt(cursor.getColumnIndex("readPrecent"));
                    lsWatchMagBean.add(magBean);
                }
            }
        } catch (Exception e) {
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return lsWatchMagBean;
    }
}
