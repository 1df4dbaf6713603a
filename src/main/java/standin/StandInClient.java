/*
 * Registers a renderer that draws nothing for the StandIn type on the client;
 * StandInMod.onInitialize must have set the type first.
 */
package standin;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.NoopRenderer;

public final class StandInClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        EntityRendererRegistry.register(StandInMod.type(), NoopRenderer::new);
    }
}
