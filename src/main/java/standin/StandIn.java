/*
 * Defines a mob that stays at full health and in the world on the server: hits, writes that lower
 * its health, and destroying removals are turned into fixed-size records instead of taking effect.
 * Each record holds the note kind with flags, the instigator id, a position and up to six hashed
 * package roots of the classes found on the call stack. Records fill one shared long array from
 * the start, under that array's lock, until take copies them out and resets the count. When the
 * array is full, later notes only set LOST on the last record. release must be called before a
 * destroying removal will succeed.
 */
package standin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * An inert mob that cannot be hurt, killed or removed. Attempts to do so are refused and noted,
 * together with the calling code, so they can be collected with {@link #take()}.
 */
public final class StandIn extends Mob {
    /**
     * Single health value used both for the max health attribute and for current health; every
     * health check compares against it exactly.
     */
    private static final float WHOLE = 1024.0F;

    /** Records per ring, caller slots per record and longs per caller slot.
     * Record layout:
     * WHAT: the kind of note, ORed with how the instigator is to be read.
     * BY: the instigator's entity id, or -1 when there is none.
     * FROM: x, y, z of where the note came from, as raw double bits.
     * KEPT: how many caller slots were used.
     * FIRST: the caller slots, each the root hash of a calling class.
     */
    public static final int ROWS = 64;
    public static final int CALLERS = 6;
    public static final int CALLER = 1;

    /** Offsets within a record, and the record length. */
    public static final int WHAT = 0;
    public static final int BY = 1;
    public static final int FROM = 2;
    public static final int KEPT = 5;
    public static final int FIRST = 6;
    /**
     * Record length is 6 header longs plus 6 caller slots of 1 long, so 12 longs, and the ring
     * holds 64 × 12 = 768 longs.
     */
    public static final int ROW = FIRST + CALLERS * CALLER;

    /** Kinds of note and flags stored in WHAT. */
    public static final int STRUCK = 1;
    public static final int WRITTEN = 2;
    public static final int REMOVED = 3;
    public static final int KIND = 0b1111;
    public static final int BY_PLAYER = 0b1_0000;
    public static final int BY_ITSELF = 0b10_0000;
    public static final int BY_STAND_IN = 0b100_0000;
    /**
     * Set only on the last record, meaning at least one later note was dropped because the ring
     * was full; KIND masks the low four bits to recover the kind beside these flags.
     */
    public static final int LOST = 0b100_0000_0000;

    /** Keeps class references so frames can be filtered by their declaring class. */
    private static final StackWalker WALKER =
            StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    /** Guarded by its own monitor. */
    private final long[] rows = new long[ROW * ROWS];

    /**
     * Count of records written since the last take, from 0 to ROWS; read and changed only while
     * holding the rows monitor.
     */
    private int noted;

    /** See release. */
    private boolean leaving;

    /** Whether mobs may treat it as an enemy. */
    private boolean aimable;


    /**
     * Turns off AI, gravity, sound and collision, and marks it persistent, so ordinary play
     * neither moves nor despawns it.
     */
    public StandIn(EntityType<? extends StandIn> type, Level level) {
        super(type, level);
        setNoAi(true);
        setNoGravity(true);
        setSilent(true);
        setPersistenceRequired();
        noPhysics = true;
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, WHOLE);
    }

    public static float whole() {
        return WHOLE;
    }

    /** FNV-1a hash of the class name up to its third dot; never zero. */
    public static long root(String name) {
        // end stays at the full length when the name has fewer than three dots, so such a name is
        // hashed whole; for org.acme.tools.Probe the third dot comes before Probe, so only
        // org.acme.tools is hashed and every class under that root shares one hash.
        int end = name.length();
        for (int i = 0, dots = 0; i < name.length(); i++) {
            if (name.charAt(i) == '.' && ++dots == 3) {
                end = i;
                break;
            }
        }

        long h = 0xcbf29ce484222325L;
        for (int i = 0; i < end; i++) {
            h ^= name.charAt(i);
            h *= 0x100000001b3L;
        }
        // Zero is reserved, because unused caller slots and the game-frame marker stay zero, so a
        // real root must never hash to it.
        return h == 0 ? 1 : h;
    }

    /** Clears as it copies; returns null when nothing was noted. */
    public long[] take() {
        synchronized (rows) {
            if (noted == 0) {
                return null;
            }

            // Only the written records are copied; the ring is not cleared because each later note
            // overwrites every long of its record, unused caller slots included.
            long[] out = java.util.Arrays.copyOf(rows, noted * ROW);
            noted = 0;
            return out;
        }
    }

    public void aimable(boolean now) {
        aimable = now;
    }

    /** Lets later removals go through instead of being noted. */
    public void release() {
        leaving = true;
    }

    /** Restores full health and undoes any death state; returns whether anything had to be changed. */
    public boolean mend() {
        AttributeInstance max = getAttribute(Attributes.MAX_HEALTH);
        // Reads super.getHealth because the overridden getHealth always reports WHOLE and would
        // hide a lowered stored value.
        boolean torn = deathTime != 0 || dead || super.getHealth() < WHOLE
                || max == null || max.getBaseValue() != WHOLE;
        if (!torn) {
            return false;
        }

        deathTime = 0;
        hurtTime = 0;
        dead = false;
        if (max != null) {
            max.setBaseValue(WHOLE);
        }
        super.setHealth(WHOLE);
        return true;
    }

    /** Notes the hit and never takes it. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        Entity by = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
        // The flags are exclusive and tried in order: a player, then itself, then another StandIn;
        // any other entity, or none, leaves them at 0.
        int how = by instanceof Player ? BY_PLAYER : by == this ? BY_ITSELF
                : by instanceof StandIn ? BY_STAND_IN : 0;

        // Uses the instigator's position unless the hit came from no entity or from itself; then
        // it uses the source's position, and the centre if that is null too.
        Vec3 from = by != null && by != this ? by.position() : source.getSourcePosition();
        note(STRUCK | how, by, from != null ? from : centre(), true);
        // Returning false reports that no damage was taken.
        return false;
    }

    /** Only full health is accepted; any lower value is noted instead. */
    @Override
    public void setHealth(float health) {
        // Values above WHOLE are clamped to WHOLE, so stored health never exceeds the maximum.
        if (health >= WHOLE) {
            super.setHealth(WHOLE);
        } else {
            note(WRITTEN, null, centre(), true);
        }
    }

    @Override
    public float getHealth() {
        return WHOLE;
    }

    /**
     * Stays true while it is not removed, even though health loss and death are refused.
     */
    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isDeadOrDying() {
        return false;
    }

    /** Destroying removals are noted and refused unless it was released. */
    @Override
    public void remove(RemovalReason reason) {
        // Non-destroying reasons, such as unloading with a chunk, always pass through, so the
        // entity can still leave the world normally.
        if (!leaving && reason.shouldDestroy()) {
            // Removal notes record no callers, so their KEPT is 0.
            note(REMOVED, null, centre(), false);
        } else {
            super.remove(reason);
        }
    }

    public void die(DamageSource source) {}

    private Vec3 centre() {
        return position().add(0, getBbHeight() * 0.5, 0);
    }

    /** Appends a record on the server; when the ring is full, flags the last record as LOST. */
    private void note(int what, Entity by, Vec3 from, boolean called) {
        // rows is still null if an overridden method triggers a note during the superclass
        // constructor, before field initializers run; client-side calls are ignored, so only
        // server events are recorded.
        if (rows == null || level().isClientSide()) {
            return;
        }

        // The stack is walked before the lock is taken, so the slow walk does not hold back other
        // notes.
        long[] callers = new long[CALLERS * CALLER];
        int kept = called ? callers(callers) : 0;

        synchronized (rows) {
            if (noted == ROWS) {
                // Later notes are dropped rather than wrapped around; the flag stays until take
                // resets noted and this record is written again.
                rows[ROW * (ROWS - 1) + WHAT] |= LOST;
                return;
            }

            // r is the index where this record starts; noted is post-incremented so the next note
            // gets the following record.
            int r = noted++ * ROW;
            rows[r + WHAT] = what;
            rows[r + BY] = by == null ? -1 : by.getId();
            rows[r + FROM] = Double.doubleToRawLongBits(from.x);
            rows[r + FROM + 1] = Double.doubleToRawLongBits(from.y);
            rows[r + FROM + 2] = Double.doubleToRawLongBits(from.z);
            rows[r + KEPT] = kept;
            // Copies all slots, zeros included, so a shorter caller list clears whatever an
            // earlier record left there.
            System.arraycopy(callers, 0, rows, r + FIRST, callers.length);
        }
    }

    /**
     * Fills in the roots of the calling classes, skipping entity classes and the JDK and collapsing
     * repeats. The first game or loader frame ends the walk and takes an empty slot.
     */
    private static int callers(long[] into) {
        return WALKER.walk(frames -> {
            int kept = 0;
            long last = 0;
            // Stops after six kept slots; the slot taken by a game frame counts toward that limit.
            for (var it = frames.iterator(); it.hasNext() && kept < CALLERS; ) {
                Class<?> c = it.next().getDeclaringClass();
                if (passing(c)) {
                    continue;
                }

                String name = c.getName();
                if (jdk(name)) {
                    continue;
                }
                if (game(name)) {
                    // This slot stays zero, marking where the call entered from game or loader
                    // code.
                    kept++;
                    break;
                }

                long root = root(name);
                // Consecutive frames with the same root share one slot, but a root seen again
                // after a different one is stored again.
                if (root != last) {
                    into[kept++ * CALLER] = root;
                    last = root;
                }
            }
            return kept;
        });
    }

    /** Entity classes a call passes through on its way here. */
    private static boolean passing(Class<?> c) {
        return c == StandIn.class || c == Entity.class || c == LivingEntity.class
                || c == Player.class || c == ServerPlayer.class;
    }

    private static boolean jdk(String name) {
        return name.startsWith("java.") || name.startsWith("jdk.") || name.startsWith("sun.");
    }

    private static boolean game(String name) {
        return name.startsWith("net.minecraft.") || name.startsWith("com.mojang.")
                || name.startsWith("net.fabricmc.") || name.startsWith("net.minecraftforge.")
                || name.startsWith("net.neoforged.") || name.startsWith("org.spongepowered.")
                || name.startsWith("cpw.mods.");
    }

    /** Ticks only on the client. */
    @Override
    public void tick() {
        // On the server super.tick is skipped, so no movement, ageing or other server-side entity
        // logic runs.
        if (level().isClientSide()) {
            super.tick();
        }
    }

    public void checkDespawn() {
    }

    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /**
     * Together with noSave on the type, this keeps the entity out of saved chunk data.
     */
    public boolean shouldBeSaved() {
        return false;
    }

    public boolean canBeSeenAsEnemy() {
        // Defaults to false, so mobs ignore it until aimable(true) is called.
        return aimable;
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public void push(Entity other) {
    }

    public void push(double x, double y, double z) {
    }

    /**
     * The empty push and knockback overrides keep it in place when it is hit or bumped.
     */
    public void knockback(double strength, double x, double z, DamageSource source, float damage, boolean fromEffect) {
    }
}
