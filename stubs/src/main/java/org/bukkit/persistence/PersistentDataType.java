// Stand-in for the Paper server API: the type a persistent value is stored as.
package org.bukkit.persistence;

public record PersistentDataType<Z>(Class<Z> type) {

    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
}
