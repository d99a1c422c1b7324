/*
 * Opens the greenDAO database once in the constructor and sends every query through the one
 * UserPayOrderEntityDao. All methods are synchronized on the helper, so calls from several threads
 * run one at a time. After release the dao is null: each method then does nothing or returns null
 * or an empty list, and the helper cannot be reopened, so a new instance is needed.
 */
package cybemex.project.common.db;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

import java.util.List;

import cybemex.project.common.db.entity.UserPayOrderEntity;
import cybemex.project.common.db.gen.DaoMaster;
import cybemex.project.common.db.gen.DaoSession;
import cybemex.project.common.db.gen.UserPayOrderEntityDao;

/**
 * The pay orders not yet confirmed by the backend, kept in the app's database so that a purchase
 * survives a crash or a lost connection until it has been reported.
 */
public class UserPayOrderDaoHelper {

    private static final String DB_NAME = "werewolf-db";

    private Database db;
    private UserPayOrderEntityDao dao;

    public UserPayOrderDaoHelper(Context context) {
        // The application context is used so the helper holds no activity. In greenDAO,
        // DevOpenHelper drops and recreates all tables when the schema version rises.
        db = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME).getWritableDb();
        DaoSession session = new DaoMaster(db).newSession();
        dao = session.getUserPayOrderEntityDao();
    }

    public synchronized void insertData(UserPayOrderEntity entity) {
        if (dao != null) {
            dao.insert(entity);
        }
    }

    public synchronized UserPayOrderEntity getUserPayOrderByOrderId(String orderId) {
        if (dao == null) {
            return null;
        }
        List<UserPayOrderEntity> list = dao.queryBuilder()
                .where(UserPayOrderEntityDao.Properties.OrderId.eq(orderId)).list();
        // When several rows share an order id only the first is returned; when none match the
        // result is null.
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized List<UserPayOrderEntity> getAllUserOrderEntity() {
        // After release this is a new empty list, not null.
        return dao == null ? new java.util.ArrayList<>() : dao.loadAll();
    }

    /** Deletes the user's order whose order id or purchase token is the given key. */
    public synchronized void deleteData(String userId, String key) {
        if (dao == null) {
            return;
        }
        // greenDAO joins where and whereOr with AND. The query matches this user's rows whose
        // order id or purchase token equals key, so a caller may pass either one. All matches are
        // deleted in one transaction.
        List<UserPayOrderEntity> list = dao.queryBuilder()
                .where(UserPayOrderEntityDao.Properties.UserId.eq(userId))
                .whereOr(UserPayOrderEntityDao.Properties.OrderId.eq(key),
                        UserPayOrderEntityDao.Properties.PurchaseToken.eq(key)).list();
        dao.deleteInTx(list);
    }

    /** Stores the order's report count (otherData1). */
    public synchronized void updateDataOtherData(String userId, String orderId, String otherData1) {
        if (dao == null) {
            return;
        }
        List<UserPayOrderEntity> list = dao.queryBuilder()
                .where(UserPayOrderEntityDao.Properties.UserId.eq(userId),
                        UserPayOrderEntityDao.Properties.OrderId.eq(orderId)).list();
        // Every row of that user and order gets the same value, and all are written back in one
        // transaction.
        for (UserPayOrderEntity entity : list) {
            entity.setOtherData1(otherData1);
        }
        dao.updateInTx(list);
    }

    public synchronized void release() {
        if (db != null) {
            db.close();
        }
        // Nulling both fields makes every later call return early.
        db = null;
        dao = null;
    }
}
