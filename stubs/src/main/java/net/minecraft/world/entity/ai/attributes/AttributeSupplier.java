// Stand-in for Minecraft's AttributeSupplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public final class AttributeSupplier {
    private final Map<Attributes, Double> bases;

    private AttributeSupplier(Map<Attributes, Double> bases) {
        this.bases = bases;
    }

    /** Fresh instances for one new entity. */
    public Map<Attributes, AttributeInstance> instances() {
        Map<Attributes, AttributeInstance> out = new HashMap<>();
        bases.forEach((attribute, base) -> out.put(attribute, new AttributeInstance(base)));
        return out;
    }

    public static final class Builder {
        private final Map<Attributes, Double> bases = new HashMap<>();

        public Builder add(Attributes attribute, double base) {
            bases.put(attribute, base);
            return this;
        }

        /**
         * The builder stays usable after build() here, while Minecraft's throws when an attribute
         * is added after building.
         */
        public AttributeSupplier build() {
            return new AttributeSupplier(new HashMap<>(bases));
        }
    }
}
