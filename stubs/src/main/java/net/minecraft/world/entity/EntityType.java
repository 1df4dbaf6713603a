// Stand-in for Minecraft's EntityType.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER =
            Builder.<Player>of(null, MobCategory.MISC).build(null);

    private final Builder<T> built;

    private EntityType(Builder<T> built) {
        this.built = built;
    }

    public T create(Level level) {
        return built.factory.create(this, level);
    }

    public float getWidth() {
        return built.width;
    }

    public float getHeight() {
        return built.height;
    }

    public boolean canSerialize() {
        return built.save;
    }

    public boolean canSummon() {
        return built.summon;
    }

    public boolean fireImmune() {
        return built.fireImmune;
    }

    public int clientTrackingRange() {
        return built.range;
    }

    public int updateInterval() {
        return built.interval;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        /**
         * Unset size, range and interval stay zero here; the game's builder defaults to 0.6 by
         * 1.8, range 5 and interval 3.
         */
        private float width;
        private float height;
        private boolean save = true;
        private boolean summon = true;
        private boolean fireImmune;
        private int range;
        private int interval;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> noSave() {
            save = false;
            return this;
        }

        public Builder<T> noSummon() {
            summon = false;
            return this;
        }

        public Builder<T> fireImmune() {
            fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.range = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            // Ignores the key here; the game's derives the description and loot table ids from it.
            return new EntityType<>(this);
        }
    }
}
