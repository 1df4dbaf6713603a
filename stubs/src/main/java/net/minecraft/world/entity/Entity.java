// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final int id = IDS.incrementAndGet();
    private final EntityType<?> type;
    private final Level level;
    private Vec3 position = new Vec3(0, 0, 0);
    private RemovalReason removed;
    public int tickCount;
    public boolean noPhysics;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public void remove(RemovalReason reason) {
        // Overwrites any earlier reason here; the game's keeps the first one set.
        removed = reason;
    }

    public boolean isRemoved() {
        return removed != null;
    }

    public void tick() {
        tickCount++;
    }

    /** Nothing falls here. */
    public void setNoGravity(boolean noGravity) {
    }

    /** Nothing makes sound here. */
    public void setSilent(boolean silent) {
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }
}
