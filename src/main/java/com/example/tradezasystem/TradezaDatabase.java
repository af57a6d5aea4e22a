/*
 * Defines the Room database at schema version 10 over six entity tables, exposes one DAO per
 * table, and returns one process-wide instance through getDatabase. Databases already on a device
 * reach version 10 through a chain of hand-written migrations. Each step moves one version
 * forward, and Room runs them in order from the installed version. A shared four-thread pool is
 * also exposed for callers to run database work off the calling thread.
 */
package com.example.tradezasystem;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.example.tradezasystem.data.local.dao.CustomerDao;
import com.example.tradezasystem.data.local.dao.ExpenseDao;
import com.example.tradezasystem.data.local.dao.PendingDeleteDao;
import com.example.tradezasystem.data.local.dao.ProductDao;
import com.example.tradezasystem.data.local.dao.SaleDao;
import com.example.tradezasystem.data.local.dao.SaleItemDao;
import com.example.tradezasystem.data.local.entity.CustomerEntity;
import com.example.tradezasystem.data.local.entity.ExpenseEntity;
import com.example.tradezasystem.data.local.entity.PendingDeleteEntity;
import com.example.tradezasystem.data.local.entity.ProductEntity;
import com.example.tradezasystem.data.local.entity.SaleEntity;
import com.example.tradezasystem.data.local.entity.SaleItemEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The version here must equal the end version of the last migration (9 to 10); exportSchema false
 * means Room writes no schema file for these versions.
 */
@Database(entities = {
        ProductEntity.class,
        SaleEntity.class,
        SaleItemEntity.class,
        ExpenseEntity.class,
        CustomerEntity.class,
        PendingDeleteEntity.class
}, version = 10, exportSchema = false)
public abstract class TradezaDatabase extends RoomDatabase {
    // Room supplies the implementations of these abstract DAO getters.
    public abstract ProductDao productDao();
    public abstract SaleDao saleDao();
    public abstract SaleItemDao saleItemDao();
    public abstract ExpenseDao expenseDao();
    public abstract CustomerDao customerDao();
    public abstract PendingDeleteDao pendingDeleteDao();

    // Volatile so that a thread reading INSTANCE outside the lock in getDatabase sees a fully
    // built database, which the double-checked locking depends on.
    private static volatile TradezaDatabase INSTANCE;
    private static final int NUMBER_OF_THREADS = 4;
    // One static pool shared by every caller; its four threads bound how many submitted tasks run
    // at once, and further tasks wait in the queue.
    public static final ExecutorService databaseWriteExecutor =
            Executors.newFixedThreadPool(NUMBER_OF_THREADS);

    // Creates the expenses table with no syncStatus column; that column arrives in the 5 to 6
    // step.
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `expenses` (`id` TEXT NOT NULL, `shopId` TEXT, `description` TEXT, `amount` REAL NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };

    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The column is nullable, but existing sales rows get 'Cash' from the default.
            database.execSQL("ALTER TABLE sales ADD COLUMN paymentMethod TEXT DEFAULT 'Cash'");
        }
    };

    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The new customers table starts empty, and existing sales get a null customerId
            // because the added column has no default.
            database.execSQL("CREATE TABLE IF NOT EXISTS `customers` (`id` TEXT NOT NULL, `shopId` TEXT, `name` TEXT, `phone` TEXT, `totalDebt` REAL NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            database.execSQL("ALTER TABLE sales ADD COLUMN customerId TEXT");
        }
    };

    static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Every existing row in these four tables gets syncStatus 1 from the default, the same
            // value the expense sheet passes as the last constructor argument.
            database.execSQL("ALTER TABLE expenses ADD COLUMN syncStatus INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE customers ADD COLUMN syncStatus INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE sales ADD COLUMN syncStatus INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE sale_items ADD COLUMN syncStatus INTEGER NOT NULL DEFAULT 1");
        }
    };

    static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Rebuilds sale_items by copying rows into a new table and swapping it in, which here
            // changes column names rather than adding columns.
            database.execSQL("CREATE TABLE IF NOT EXISTS `sale_items_new` (`id` TEXT NOT NULL, `saleId` TEXT, `productId` TEXT, `productName` TEXT, `quantity` INTEGER NOT NULL, `unitPrice` REAL NOT NULL, `unitCost` REAL NOT NULL, `lineTotal` REAL NOT NULL, `lineCost` REAL NOT NULL, `lineProfit` REAL NOT NULL, `syncStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // The copy maps unitSellingPrice to unitPrice and unitCostPrice to unitCost; every
            // other column keeps its name.
            database.execSQL("INSERT INTO `sale_items_new` (`id`, `saleId`, `productId`, `productName`, `quantity`, `unitPrice`, `unitCost`, `lineTotal`, `lineCost`, `lineProfit`, `syncStatus`) SELECT `id`, `saleId`, `productId`, `productName`, `quantity`, `unitSellingPrice`, `unitCostPrice`, `lineTotal`, `lineCost`, `lineProfit`, `syncStatus` FROM `sale_items`");
            // The drop must come before the rename, because the rename would fail while a table
            // named sale_items still exists.
            database.execSQL("DROP TABLE `sale_items`");
            database.execSQL("ALTER TABLE `sale_items_new` RENAME TO `sale_items`");
        }
    };

    static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The same copy, drop and rename pattern is used here to change column types, first
            // for products and then for sale_items.
            database.execSQL("CREATE TABLE IF NOT EXISTS `products_new` (`id` TEXT NOT NULL, `shopId` TEXT, `name` TEXT, `category` TEXT, `unit` TEXT, `costPrice` REAL NOT NULL, `sellingPrice` REAL NOT NULL, `stockQuantity` REAL NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `syncStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // Every existing product gets the unit 'pcs', and integer stock becomes REAL, so 12 is
            // stored as 12.0.
            database.execSQL("INSERT INTO `products_new` (`id`, `shopId`, `name`, `category`, `unit`, `costPrice`, `sellingPrice`, `stockQuantity`, `createdAt`, `updatedAt`, `syncStatus`) SELECT `id`, `shopId`, `name`, `category`, 'pcs', `costPrice`, `sellingPrice`, CAST(`stockQuantity` AS REAL), `createdAt`, `updatedAt`, `syncStatus` FROM `products`");
            database.execSQL("DROP TABLE `products`");
            database.execSQL("ALTER TABLE `products_new` RENAME TO `products`");

            database.execSQL("CREATE TABLE IF NOT EXISTS `sale_items_new` (`id` TEXT NOT NULL, `saleId` TEXT, `productId` TEXT, `productName` TEXT, `quantity` REAL NOT NULL, `unitPrice` REAL NOT NULL, `unitCost` REAL NOT NULL, `lineTotal` REAL NOT NULL, `lineCost` REAL NOT NULL, `lineProfit` REAL NOT NULL, `syncStatus` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // Quantities become REAL in the same way, so a quantity of 3 becomes 3.0.
            database.execSQL("INSERT INTO `sale_items_new` (`id`, `saleId`, `productId`, `productName`, `quantity`, `unitPrice`, `unitCost`, `lineTotal`, `lineCost`, `lineProfit`, `syncStatus`) SELECT `id`, `saleId`, `productId`, `productName`, CAST(`quantity` AS REAL), `unitPrice`, `unitCost`, `lineTotal`, `lineCost`, `lineProfit`, `syncStatus` FROM `sale_items`");
            database.execSQL("DROP TABLE `sale_items`");
            database.execSQL("ALTER TABLE `sale_items_new` RENAME TO `sale_items`");
        }
    };

    static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Existing products get allowFractional 0 from the default.
            database.execSQL("ALTER TABLE products ADD COLUMN allowFractional INTEGER NOT NULL DEFAULT 0");
        }
    };

    static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Only creates the empty pending_deletes table; no existing rows are touched.
            database.execSQL("CREATE TABLE IF NOT EXISTS `pending_deletes` (`id` TEXT NOT NULL, `tableName` TEXT NOT NULL, `recordId` TEXT NOT NULL, `shopId` TEXT NOT NULL, `deletedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };

    // Every call returns the same instance; the first call builds it under a class-level lock, and
    // the second null check stops two threads that both passed the first check from building
    // twice.
    public static TradezaDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (TradezaDatabase.class) {
                if (INSTANCE == null) {
                    // The application context is used so the singleton never holds on to the
                    // Activity or Fragment context that was passed in.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                                    TradezaDatabase.class, "tradeza_database")
                            .addMigrations(MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10)
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
