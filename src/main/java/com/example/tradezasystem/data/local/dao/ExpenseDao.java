/*
 * Declares the operations on expenses: a shop's list, its total since a time, inserts and
 * sync-state tracking.
 */
package com.example.tradezasystem.data.local.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.tradezasystem.data.local.entity.ExpenseEntity;

import java.util.List;

@Dao
public interface ExpenseDao {
    /** Null while the shop has no expense since the start time. */
    @Query("SELECT SUM(amount) FROM expenses WHERE shopId = :shopId AND createdAt >= :startTime")
    LiveData<Double> getExpensesSince(String shopId, long startTime);

    @Query("SELECT * FROM expenses WHERE shopId = :shopId ORDER BY createdAt DESC")
    LiveData<List<ExpenseEntity>> getAllExpenses(String shopId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertExpense(ExpenseEntity expense);

    @Query("SELECT * FROM expenses WHERE syncStatus != 0")
    List<ExpenseEntity> getUnsyncedExpensesList();

    @Query("UPDATE expenses SET syncStatus = 0 WHERE id = :expenseId")
    void markAsSynced(String expenseId);
}
