// Stand-in for Minecraft's NoopRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public final class NoopRenderer<T extends Entity> extends EntityRenderer<T> {
    /**
     * Ignores the context here; the game's passes it to super.
     */
    public NoopRenderer(EntityRendererProvider.Context context) {
    }
}
