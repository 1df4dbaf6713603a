// Stand-in for Minecraft's AttributeInstance.
package net.minecraft.world.entity.ai.attributes;

/**
 * Keeps no modifiers, unlike Minecraft's.
 */
public final class AttributeInstance {
    private double base;

    AttributeInstance(double base) {
        this.base = base;
    }

    public double getBaseValue() {
        return base;
    }

    public void setBaseValue(double base) {
        this.base = base;
    }
}
