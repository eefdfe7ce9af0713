/*
 * Registers three client-side commands, gmsp, gmc and gms, that each send a gamemode command to
 * the server as if the player had typed it. Registration goes through a dynamic proxy for the
 * Fabric command registration callback, whose handler adds the three literals to the dispatcher it
 * receives. Each command body calls sendCommand, which finds the player's network connection and
 * its send method purely by reflection, trying a mapped name and then an intermediary name. One
 * static flag, shared by all three commands, records whether gmsp last requested spectator mode.
 */
package com.alvetra;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;

public class GmspMod implements ClientModInitializer {
    /**
     * Tracks only what gmsp last sent, not the actual game mode; gmc and gms reset it so the next
     * gmsp asks for spectator, e.g. gmsp sends spectator, gmc clears the flag, and gmsp sends
     * spectator again.
     */
    private static boolean sentSpectator = false;

    @Override
    public void onInitializeClient() {
        // The proxy stands in for a lambda, so every call on the callback interface lands in
        // RegistrationHandler.invoke.
        ClientCommandRegistrationCallback callback = (ClientCommandRegistrationCallback) Proxy.newProxyInstance(
                GmspMod.class.getClassLoader(),
                new Class[]{ClientCommandRegistrationCallback.class},
                new RegistrationHandler()
        );

        ClientCommandRegistrationCallback.EVENT.register(callback);
    }

    private static class RegistrationHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            // Object methods also reach the handler, so they are answered here by identity instead
            // of falling through to return null, which would fail to unbox for hashCode and
            // equals.
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            if (name.equals("equals")) return proxy == args[0];
            if (name.equals("toString")) return "GmspCallback";

            // Any other call, or a register call with a different argument count, does nothing and
            // returns null; the first argument is taken to be the dispatcher.
            if (name.equals("register") && args != null && args.length == 2) {
                CommandDispatcher dispatcher = (CommandDispatcher) args[0];

                // 1. /gmsp - toggles between spectator and survival
                dispatcher.register(LiteralArgumentBuilder.literal("gmsp")
                        .executes(context -> {
                            if (!sentSpectator) {
                                sendCommand(context, "gamemode spectator");
                                sentSpectator = true;
                            } else {
                                sendCommand(context, "gamemode survival");
                                sentSpectator = false;
                            }
                            // Brigadier counts a return of 1 as one successful execution.
                            return 1;
                        }));

                // 2. /gmc - Creative
                dispatcher.register(LiteralArgumentBuilder.literal("gmc")
                        .executes(context -> {
                            sentSpectator = false;
                            sendCommand(context, "gamemode creative");
                            return 1;
                        }));

                // 3. /gms - Survival
                dispatcher.register(LiteralArgumentBuilder.literal("gms")
                        .executes(context -> {
                            sentSpectator = false;
                            sendCommand(context, "gamemode survival");
                            return 1;
                        }));
            }
            return null;
        }
    }

    /**
     * Sends a command through the player's network connection, located by reflection
     * under either its mapped or intermediary name.
     */
    private static void sendCommand(CommandContext<Object> context, String cmd) {
        try {
            Object source = context.getSource();

            // 1. Get the player from the command source
            Object player = source.getClass().getMethod("getPlayer").invoke(source);
            // Nothing is sent when the source has no player.
            if (player == null) return;

            // 2. Scan for the connection field by name
            Object connection = null;
            List<Field> fields = getAllFields(player.getClass());
            for (Field field : fields) {
                // Either the mapped or the intermediary field name matches; a matching field
                // holding null lets the scan continue to later fields.
                if (field.getName().equals("connection") || field.getName().equals("field_3944")) {
                    field.setAccessible(true);
                    connection = field.get(player);
                    if (connection != null) break;
                }
            }

            if (connection != null) {
                // 3. Try both mapped names for sendCommand
                Method sendMethod = null;
                try {
                    // The intermediary name is tried only when the mapped method is absent; if
                    // both are missing, the second NoSuchMethodException goes to the outer catch.
                    sendMethod = connection.getClass().getMethod("sendCommand", String.class);
                } catch (NoSuchMethodException e) {
                    sendMethod = connection.getClass().getMethod("method_45730", String.class);
                }

                sendMethod.invoke(connection, cmd);
            }
        } catch (Exception e) {
            // Reflection failures are only printed, so the command still returns 1.
            e.printStackTrace();
        }
    }

    /**
     * Collects declared fields from the class up through its superclasses, stopping before Object,
     * so a connection field declared in a parent class is still found; subclass fields come first.
     */
    private static List<Field> getAllFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        while (type != null && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                fields.add(field);
            }
            type = type.getSuperclass();
        }
        return fields;
    }
}
