/*
 * Tests each job of the mod through its entrypoints and the stand-ins for the game, then the rules
 * the jobs rest on: the instigator flags, the full ring and the caller walk.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.Game;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity.RemovalReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

final class StandInTest {
    /**
     * The value StandIn.root gives for this class's name; caller slots are compared with it.
     */
    private static final long OWN = StandIn.root(StandInTest.class.getName());

    private final ServerLevel level = new ServerLevel();
    private StandIn stand;

    @BeforeEach
    void start() {
        // Runs before every test; the stub registries are plain maps, so a repeat registration
        // replaces the earlier entry.
        new StandInMod().onInitialize();
        stand = StandInMod.type().create(level);
    }

    /** The FROM position of record i. */
    private static double[] from(long[] rows, int i) {
        double[] out = new double[3];
        for (int k = 0; k < 3; k++) {
            // Record i starts at i * ROW; FROM holds doubles as raw bits, so record 2's y sits at
            // 2 * ROW + FROM + 1.
            out[k] = Double.longBitsToDouble(rows[i * StandIn.ROW + StandIn.FROM + k]);
        }
        return out;
    }

    @Test
    void serverStartRegistersTheType() {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("standin", "stand_in"));
        assertSame(StandInMod.type(), type);
        assertEquals(9, type.getWidth());
        assertEquals(24, type.getHeight());
        assertFalse(type.canSerialize());
        assertFalse(type.canSummon());
        assertTrue(type.fireImmune());
        assertEquals(16, type.clientTrackingRange());
        assertEquals(1, type.updateInterval());
        // Attributes come from FabricDefaultAttributeRegistry; without a registration the stub map
        // is empty and getAttribute gives null.
        assertEquals(1024, stand.getAttribute(Attributes.MAX_HEALTH).getBaseValue());
        assertFalse(stand.mend());
    }

    @Test
    void clientStartRegistersARendererThatDrawsNothing() {
        new StandInClient().onInitializeClient();
        assertInstanceOf(NoopRenderer.class,
                EntityRendererRegistry.get(StandInMod.type()).create(new EntityRendererProvider.Context()));
    }

    @Test
    void hitsAreRefusedAndNoted() {
        ServerPlayer player = new ServerPlayer(level);
        player.setPos(3, 4, 5);
        // The player is both direct and causing entity, with no source position; the hit must be
        // refused and health must stay at 1024.
        assertFalse(stand.hurtServer(level, new DamageSource(player, player, null), 5));
        assertEquals(1024, stand.getHealth());
        // The stored health is untouched too.
        assertFalse(stand.mend());

        long[] rows = stand.take();
        assertEquals(StandIn.ROW, rows.length);
        // Kind and instigator flag are ORed into WHAT; here the causing entity is a player.
        assertEquals(StandIn.STRUCK | StandIn.BY_PLAYER, rows[StandIn.WHAT]);
        assertEquals(player.getId(), rows[StandIn.BY]);
        // With no source position, the player's own 3, 4, 5 is expected as FROM.
        assertArrayEquals(new double[] {3, 4, 5}, from(rows, 0));
        assertEquals(OWN, rows[StandIn.FIRST]);
    }

    @Test
    void lowerHealthWritesAreRefusedAndNotedAtTheCentre() {
        stand.setPos(1, 2, 3);
        stand.setHealth(1);
        // 2048 is above the full 1024, so only the write of 1 counts as lower.
        stand.setHealth(2048);
        assertFalse(stand.mend());

        // Only the lower write is noted.
        long[] rows = stand.take();
        assertEquals(StandIn.ROW, rows.length);
        assertEquals(StandIn.WRITTEN, rows[StandIn.WHAT]);
        // A write has no instigator, so FROM is the centre: y 2 plus half the height of 24 gives
        // 14.
        assertArrayEquals(new double[] {1, 14, 3}, from(rows, 0));
    }

    @Test
    void destroyingRemovalsWaitForRelease() {
        stand.remove(RemovalReason.KILLED);
        // KILLED is a destroying reason, so it is held back and only noted.
        assertFalse(stand.isRemoved());
        long[] rows = stand.take();
        assertEquals(StandIn.REMOVED, rows[StandIn.WHAT]);
        assertEquals(0, rows[StandIn.KEPT]);

        StandIn unloaded = StandInMod.type().create(level);
        unloaded.remove(RemovalReason.UNLOADED_TO_CHUNK);
        assertTrue(unloaded.isRemoved());

        stand.release();
        stand.remove(RemovalReason.DISCARDED);
        assertTrue(stand.isRemoved());
        // Once the stand is released, the DISCARDED removal goes through unnoted, leaving take
        // nothing.
        assertNull(stand.take());
    }

    @Test
    void takeHandsBackTheRecordsOnce() {
        assertNull(stand.take());
        stand.setHealth(0);
        // 0 is a lower write than 1024, so exactly one record is noted.
        assertEquals(StandIn.ROW, stand.take().length);
        assertNull(stand.take());
    }

    @Test
    void rootHashesUpToTheThirdDot() {
        // Both names share org.acme.tools before the third dot, so their roots match; the next two
        // names have no third dot, and their roots are expected to differ.
        assertEquals(StandIn.root("org.acme.tools.Probe"), StandIn.root("org.acme.tools.deep.Other"));
        assertNotEquals(StandIn.root("org.acme.Probe"), StandIn.root("org.acme.Other"));
    }

    @Test
    void mendRestoresHealthBaseAndDeathState() {
        stand.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20);
        stand.deathTime = 7;
        // Base 20 and deathTime 7 give mend work, so it returns true; a second call finds nothing
        // to restore.
        assertTrue(stand.mend());
        assertEquals(1024, stand.getAttribute(Attributes.MAX_HEALTH).getBaseValue());
        assertEquals(0, stand.deathTime);
        assertFalse(stand.mend());
    }

    @Test
    void aimableDecidesWhetherMobsSeeAnEnemy() {
        assertFalse(stand.canBeSeenAsEnemy());
        stand.aimable(true);
        assertTrue(stand.canBeSeenAsEnemy());
        stand.aimable(false);
        assertFalse(stand.canBeSeenAsEnemy());
    }

    @Test
    void ticksAndNotesOnlyOnTheirOwnSide() {
        stand.tick();
        // The stub Entity.tick adds one, so 0 means the count did not advance on the server side;
        // the client stand below reaches 1.
        assertEquals(0, stand.tickCount);

        StandIn client = StandInMod.type().create(new Level(true));
        client.tick();
        assertEquals(1, client.tickCount);
        // The client-side stand refuses the hit and notes nothing, so take gives null.
        assertFalse(client.hurtServer(level, new DamageSource(null, null, null), 5));
        assertNull(client.take());
    }

    @Test
    void instigatorFlagsAndPositionFallbacks() {
        stand.setPos(1, 2, 3);
        StandIn other = StandInMod.type().create(level);
        other.setPos(7, 8, 9);
        // The stand hits itself with an explicit position of 4, 5, 6, which becomes FROM.
        stand.hurtServer(level, new DamageSource(stand, stand, new Vec3(4, 5, 6)), 1);
        // Another stand is the direct entity and there is no causing one: BY is its id and FROM is
        // its position 7, 8, 9, since the stub source position is null.
        stand.hurtServer(level, new DamageSource(other, null, null), 1);
        // No entity at all: BY is -1 and FROM falls back to the centre, 1, 14, 3.
        stand.hurtServer(level, new DamageSource(null, null, null), 1);

        long[] rows = stand.take();
        assertEquals(StandIn.STRUCK | StandIn.BY_ITSELF, rows[StandIn.WHAT]);
        assertArrayEquals(new double[] {4, 5, 6}, from(rows, 0));
        assertEquals(StandIn.STRUCK | StandIn.BY_STAND_IN, rows[StandIn.ROW + StandIn.WHAT]);
        assertEquals(other.getId(), rows[StandIn.ROW + StandIn.BY]);
        assertArrayEquals(new double[] {7, 8, 9}, from(rows, 1));
        assertEquals(StandIn.STRUCK, rows[2 * StandIn.ROW + StandIn.WHAT]);
        assertEquals(-1, rows[2 * StandIn.ROW + StandIn.BY]);
        assertArrayEquals(new double[] {1, 14, 3}, from(rows, 2));
    }

    @Test
    void fullRingFlagsLostOnTheLastRecordUntilTaken() {
        int last = (StandIn.ROWS - 1) * StandIn.ROW + StandIn.WHAT;
        // ROWS + 1 removals overflow the ring by one; the final record carries LOST and the one
        // before it does not.
        for (int i = 0; i <= StandIn.ROWS; i++) {
            stand.remove(RemovalReason.KILLED);
        }
        long[] rows = stand.take();
        assertEquals(StandIn.ROWS * StandIn.ROW, rows.length);
        assertEquals(StandIn.REMOVED, rows[last - StandIn.ROW]);
        assertEquals(StandIn.REMOVED | StandIn.LOST, rows[last]);

        // take emptied the ring, so exactly ROWS removals fill it with no LOST flag.
        for (int i = 0; i < StandIn.ROWS; i++) {
            stand.remove(RemovalReason.KILLED);
        }
        assertEquals(StandIn.REMOVED, stand.take()[last]);
    }

    @Test
    void callerWalkCollapsesRepeatsAndEndsAtTheGame() {
        Game.run(() -> lower(stand));
        long[] rows = stand.take();
        // One slot for this class's two frames, then the zero slot of the game frame.
        assertEquals(2, rows[StandIn.KEPT]);
        assertEquals(OWN, rows[StandIn.FIRST]);
        assertEquals(0, rows[StandIn.FIRST + 1]);
    }

    /**
     * Kept separate so a second frame of this class, after the lambda's, sits between Game.run and
     * setHealth.
     */
    private static void lower(StandIn stand) {
        stand.setHealth(0);
    }
}
