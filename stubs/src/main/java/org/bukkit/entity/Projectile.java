// Stand-in for the Paper server API: an arrow, shot by a player, a mob or nothing (a dispenser).
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {

    private final ProjectileSource shooter;

    public Projectile(ProjectileSource shooter) {
        super("Arrow");
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() {
        return shooter;
    }
}
