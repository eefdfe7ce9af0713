/*
 * Checks the mod's gm shortcut commands by running them through a dispatcher whose source returns
 * hand-made players, and recording each command string their connections send. startMod
 * initializes the mod and fires the registration callback once for the class; resetToggle runs gms
 * before each test and clears the record, so every test starts from survival.
 */
package com.alvetra;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GmspModTest {
    /**
     * Static so that both connection classes can record into it without a test instance; it is
     * shared by every test.
     */
    static final List<String> sent = new ArrayList<>();
    static final CommandDispatcher<Source> dispatcher = new CommandDispatcher<>();

    public record Source(Object getPlayer) {
    }

    public static class Connection {
        public void sendCommand(String command) {
            sent.add(command);
        }
    }

    static class Player {
        Object connection = new Connection();
    }

    public static class IntermediaryConnection {
        public void method_45730(String command) {
            sent.add(command);
        }
    }

    static class Entity {
        Object field_3944 = new IntermediaryConnection();
    }

    /**
     * Gets field_3944 only by inheritance, so the mod must find the connection in a superclass.
     */
    static class IntermediaryPlayer extends Entity {
    }

    static void run(Object player, String... commands) {
        for (String command : commands) dispatcher.execute(command, new Source(player));
    }

    @BeforeAll
    static void startMod() {
        new GmspMod().onInitializeClient();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
    }

    @BeforeEach
    void resetToggle() {
        // Turns the toggle off, so the first gmsp in each test yields spectator.
        run(new Player(), "gms");
        sent.clear();
    }

    @Test
    void gmspToggles() {
        run(new Player(), "gmsp", "gmsp", "gmsp");
        assertEquals(List.of("gamemode spectator", "gamemode survival", "gamemode spectator"), sent);
    }

    @Test
    void gmcAndGmsResetTheToggle() {
        run(new Player(), "gmsp", "gmc", "gmsp", "gms", "gmsp");
        assertEquals(List.of("gamemode spectator", "gamemode creative", "gamemode spectator",
                "gamemode survival", "gamemode spectator"), sent);
    }

    @Test
    void connectionFoundUnderIntermediaryNamesOrNotAtAll() {
        run(new IntermediaryPlayer(), "gmc");
        // A null player must send nothing and must not throw.
        run(null, "gmsp");
        assertEquals(List.of("gamemode creative"), sent);
    }
}
