/*
 * Declares the queue of deletions that the next sync replays in the cloud.
 */
package com.example.tradezasystem.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.tradezasystem.data.local.entity.PendingDeleteEntity;

import java.util.List;

@Dao
public interface PendingDeleteDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PendingDeleteEntity pendingDelete);

    @Query("SELECT * FROM pending_deletes ORDER BY deletedAt")
    List<PendingDeleteEntity> getAll();

    @Query("DELETE FROM pending_deletes WHERE id = :id")
    void deleteById(String id);
}
