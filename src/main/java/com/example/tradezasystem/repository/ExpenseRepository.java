/*
 * Wraps the expense DAO for a single shop. The shop id given at construction is passed to every
 * query, reads return the DAO's LiveData unchanged, and inserts go through the shared database
 * write executor.
 */
package com.example.tradezasystem.repository;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.example.tradezasystem.TradezaDatabase;
import com.example.tradezasystem.data.local.dao.ExpenseDao;
import com.example.tradezasystem.data.local.entity.ExpenseEntity;

import java.util.List;

public class ExpenseRepository {
    private final ExpenseDao expenseDao;
    private final String shopId;

    public ExpenseRepository(Application application, String shopId) {
        this.shopId = shopId;
        TradezaDatabase db = TradezaDatabase.getDatabase(application);
        this.expenseDao = db.expenseDao();
    }

    public LiveData<Double> getExpensesSince(long startTime) {
        return expenseDao.getExpensesSince(shopId, startTime);
    }

    public LiveData<List<ExpenseEntity>> getAllExpenses() {
        return expenseDao.getAllExpenses(shopId);
    }

    public void insertExpense(ExpenseEntity expense) {
        // The insert is only queued on the write executor, so this returns before the row is
        // written and the caller gets no completion or failure signal.
        TradezaDatabase.databaseWriteExecutor.execute(() ->
                expenseDao.insertExpense(expense));
    }
}
