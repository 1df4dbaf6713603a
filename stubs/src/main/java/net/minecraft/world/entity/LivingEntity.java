// Stand-in for Minecraft's LivingEntity.
package net.minecraft.world.entity;

import java.util.Map;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Attributes, AttributeInstance> attributes;
    private float health;
    public int deathTime;
    public int hurtTime;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = FabricDefaultAttributeRegistry.get(type);
        attributes = supplier == null ? Map.of() : supplier.instances();
        setHealth(getMaxHealth());
    }

    public AttributeInstance getAttribute(Attributes attribute) {
        return attributes.get(attribute);
    }

    public float getMaxHealth() {
        AttributeInstance max = getAttribute(Attributes.MAX_HEALTH);
        return max == null ? 0 : (float) max.getBaseValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        // Stored unclamped here; the game's clamps it between zero and max health.
        this.health = health;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Always subtracts and returns true here; the game's can refuse, for example when the
        // entity is invulnerable.
        setHealth(getHealth() - amount);
        return true;
    }
}
