// Stand-in for Minecraft's Attributes; each attribute is its own key here.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attributes MAX_HEALTH = new Attributes();

    private Attributes() {
    }
}
