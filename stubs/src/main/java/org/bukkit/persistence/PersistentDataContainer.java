// Stand-in for the Paper server API: a holder's data by key, kept in memory only (saving it is
// the real server's work).
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <Z> void set(NamespacedKey key, PersistentDataType<Z> type, Z value) {
        values.put(key, value);
    }

    public <Z> Z getOrDefault(NamespacedKey key, PersistentDataType<Z> type, Z defaultValue) {
        Object value = values.get(key);
        return type.type().isInstance(value) ? type.type().cast(value) : defaultValue;
    }
}
