// Stand-in for the Minecraft client with Fabric Loader: starts the client entrypoint of
// fabric.mod.json, then runs each chat line from standard input as a command.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;

import java.util.Scanner;

public class Main {
    public static class Connection {
        public void sendCommand(String command) {
            System.out.println("-> server: /" + command);
        }
    }

    public static class Player {
        Connection connection = new Connection();
    }

    public static class Source {
        private final Player player = new Player();

        public Player getPlayer() {
            return player;
        }
    }

    public static void main(String[] args) throws Exception {
        String mod = new String(Main.class.getResourceAsStream("/fabric.mod.json").readAllBytes());
        // Only the first client entrypoint listed in fabric.mod.json is started here, whereas
        // Fabric Loader starts every listed one.
        String client = mod.replaceAll("(?s).*\"client\": *\\[ *\"([^\"]+).*", "$1");
        ((ClientModInitializer) Class.forName(client).getConstructor().newInstance()).onInitializeClient();

        CommandDispatcher<Source> dispatcher = new CommandDispatcher<>();
        // Listeners get null registry access here, while Fabric API passes a real object.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        Source source = new Source();
        Scanner chat = new Scanner(System.in);
        while (chat.hasNextLine()) {
            try {
                dispatcher.execute(chat.nextLine().replaceFirst("^/", ""), source);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
