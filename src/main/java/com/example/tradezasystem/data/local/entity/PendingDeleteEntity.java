/*
 * One row of the pending_deletes table: a tombstone for a record deleted on this device, kept
 * until the next sync has deleted it in the cloud as well.
 */
package com.example.tradezasystem.data.local.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "pending_deletes")
public class PendingDeleteEntity {
    /** "table:recordId", so deleting the same record twice queues it once. */
    @PrimaryKey
    @NonNull
    private String id;
    @NonNull
    private String tableName;
    @NonNull
    private String recordId;
    @NonNull
    private String shopId;
    private long deletedAt;

    public PendingDeleteEntity(@NonNull String id, @NonNull String tableName,
                               @NonNull String recordId, @NonNull String shopId, long deletedAt) {
        this.id = id;
        this.tableName = tableName;
        this.recordId = recordId;
        this.shopId = shopId;
        this.deletedAt = deletedAt;
    }

    @NonNull
    public String getId() { return id; }
    @NonNull
    public String getTableName() { return tableName; }
    @NonNull
    public String getRecordId() { return recordId; }
    @NonNull
    public String getShopId() { return shopId; }
    public long getDeletedAt() { return deletedAt; }
}
