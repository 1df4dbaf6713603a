/*
 * Registers the StandIn entity type under standin:stand_in and gives it default attributes with
 * the fixed maximum health. The type is kept in a static field that the client initializer reads,
 * so it stays null until onInitialize has run.
 */
package standin;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class StandInMod implements ModInitializer {
    public static final String MOD_ID = "standin";

    public static final ResourceKey<EntityType<?>> KEY = ResourceKey.create(Registries.ENTITY_TYPE,
            Identifier.fromNamespaceAndPath(MOD_ID, "stand_in"));

    private static EntityType<StandIn> type;

    public static EntityType<StandIn> type() {
        return type;
    }

    @Override
    public void onInitialize() {
        // Builds a 9 by 24 block box that is never saved or summoned by command, is immune to
        // fire, is tracked by clients within 16 chunks and is sent updates every tick.
        type = Registry.register(BuiltInRegistries.ENTITY_TYPE, KEY,
                EntityType.Builder.of(StandIn::new, MobCategory.MISC)
                        .sized(9, 24)
                        .noSave()
                        .noSummon()
                        .fireImmune()
                        .clientTrackingRange(16)
                        .updateInterval(1)
                        .build(KEY));

        // Gives new instances a MAX_HEALTH base of WHOLE, which mend checks against.
        FabricDefaultAttributeRegistry.register(type, StandIn.attributes());
    }
}
