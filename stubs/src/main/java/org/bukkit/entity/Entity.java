// Stand-in for the Paper server API: any entity; one that is not a player stands for a mob, which
// can also shoot.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class Entity implements ProjectileSource {

    private final String name;

    public Entity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
