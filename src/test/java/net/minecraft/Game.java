/*
 * Stands for game code in the caller-walk test: its package marks the frame where a call entered
 * from the game.
 */
package net.minecraft;

public final class Game {
    public static void run(Runnable call) {
        call.run();
    }
}
