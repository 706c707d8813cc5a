/*
 * Immutable value holding one ban: who was banned, why, for which advancement, and the start and
 * expiry times as epoch-second numbers.
 */
package com.dalladex.ban;

import java.util.UUID;

public final class BanRecord {
    private final UUID uuid;
    private final String username;
    private final String reason;
    private final String advancement;
    private final long bannedAt;
    private final long expiresAt;

    public BanRecord(UUID uuid, String username, String reason, String advancement, long bannedAt, long expiresAt) {
        this.uuid = uuid;
        this.username = username;
        this.reason = reason;
        this.advancement = advancement;
        this.bannedAt = bannedAt;
        this.expiresAt = expiresAt;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public String getReason() {
        return reason;
    }

    public String getAdvancement() {
        return advancement;
    }

    public long getBannedAt() {
        return bannedAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    /**
     * Active strictly before expiry: with expiresAt 500, time 499 gives true and time 500 gives
     * false.
     */
    public boolean isActive(long epochSeconds) {
        return epochSeconds < expiresAt;
    }
}
