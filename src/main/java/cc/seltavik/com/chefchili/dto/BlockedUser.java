package cc.seltavik.com.chefchili.dto;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A user id on the server's block list, kept in Room (table "blocked_user").
 */
@Entity(tableName = "blocked_user")
public class BlockedUser {
    @PrimaryKey
    @NonNull
    private final String id;
    private final int status;

    public BlockedUser(@NonNull String id, int status) {
        this.id = id;
        this.status = status;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
