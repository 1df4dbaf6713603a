/*
 * Plays the loader's and the game's part for the mod: runs the entrypoints that fabric.mod.json
 * names, makes a StandIn in a server level, lets a player hit it, writes its health lower and
 * kills it, then prints what the mod's own code gave back.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import standin.StandIn;

public final class Example {
    public static void main(String[] args) throws Exception {
        // The loader: every main entrypoint before any client one.
        String mod = new String(ClassLoader.getSystemResourceAsStream("fabric.mod.json").readAllBytes());
        // A kind absent from the file yields an empty list; a listed class that does not implement
        // the interface it is cast to throws ClassCastException.
        for (Object entry : entrypoints(mod, "main")) {
            ((ModInitializer) entry).onInitialize();
        }
        for (Object entry : entrypoints(mod, "client")) {
            ((ClientModInitializer) entry).onInitializeClient();
        }

        // The game.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("standin", "stand_in"));
        ServerLevel level = new ServerLevel();
        // getValue gives null unless an entrypoint registered standin:stand_in, and create then
        // throws NullPointerException.
        StandIn stand = (StandIn) type.create(level);
        stand.setPos(100, 64, -20);
        // This works only because the client loop registered a provider; otherwise get returns
        // null.
        Object renderer = EntityRendererRegistry.get(type).create(new EntityRendererProvider.Context());
        ServerPlayer player = new ServerPlayer(level);
        player.setPos(104, 64, -18);

        // StandInTest expects this hit to be refused; with no source position, FROM should fall
        // back to the player's 104, 64, -18.
        System.out.println("hurt: " + stand.hurtServer(level, new DamageSource(player, player, null), 6));
        stand.setHealth(2);
        // KILLED destroys, and StandInTest expects such removals to wait for release, so this
        // prints removed: false.
        stand.remove(Entity.RemovalReason.KILLED);
        System.out.println("health: " + stand.getHealth() + ", removed: " + stand.isRemoved()
                + ", renderer: " + renderer.getClass().getSimpleName());

        // Three records are expected, one each for the hit, the lower write and the removal; if
        // none were noted, take gives null and rows.length throws.
        long[] rows = stand.take();
        // Records lie end to end, ROW longs apiece, with each field at a fixed offset.
        for (int r = 0; r < rows.length; r += StandIn.ROW) {
            long what = rows[r + StandIn.WHAT];
            StringBuilder line = new StringBuilder("kind " + (what & StandIn.KIND)
                    + " flags 0x" + Long.toHexString(what & ~StandIn.KIND) + " by " + rows[r + StandIn.BY] + " from");
            for (int i = 0; i < 3; i++) {
                // FROM holds three doubles as raw bits.
                line.append(' ').append(Double.longBitsToDouble(rows[r + StandIn.FROM + i]));
            }
            line.append(" kept ").append(rows[r + StandIn.KEPT]).append(" callers");
            // Every slot is printed, including any past the count in KEPT.
            for (int i = 0; i < StandIn.CALLERS * StandIn.CALLER; i++) {
                line.append(' ').append(Long.toHexString(rows[r + StandIn.FIRST + i]));
            }
            System.out.println(line);
        }

        // StandInTest expects a destroying removal to go through once the stand is released.
        stand.release();
        stand.remove(Entity.RemovalReason.KILLED);
        System.out.println("after release, removed: " + stand.isRemoved());
    }

    /** Makes each class named in the entrypoint list of that kind. */
    private static List<Object> entrypoints(String mod, String kind) throws Exception {
        List<Object> made = new ArrayList<>();
        // Takes the first "kind": [...] text up to its first ], then each quoted string in it;
        // "client": ["standin.StandInClient"] gives that one name.
        Matcher list = Pattern.compile("\"" + kind + "\"\\s*:\\s*\\[([^\\]]*)]").matcher(mod);
        if (list.find()) {
            Matcher name = Pattern.compile("\"([^\"]+)\"").matcher(list.group(1));
            while (name.find()) {
                // Each class needs a no-argument constructor; instances are made in listed order.
                made.add(Class.forName(name.group(1)).getDeclaredConstructor().newInstance());
            }
        }
        return made;
    }
}
