// Stand-in for Minecraft's DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class DamageSource {
    private final Entity direct;
    private final Entity causing;
    private final Vec3 position;

    public DamageSource(Entity direct, Entity causing, Vec3 position) {
        this.direct = direct;
        this.causing = causing;
        this.position = position;
    }

    public Entity getEntity() {
        return causing;
    }

    public Entity getDirectEntity() {
        return direct;
    }

    /**
     * Null when unset here; the game's then falls back to the direct entity's position.
     */
    public Vec3 getSourcePosition() {
        return position;
    }
}
