// Stand-in for the game server: joining and leaving, chat, and the custom payloads both ways.
package standin.game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.necro.raid.dens.common.client.gui.RaidDenGuiManager;
import com.necro.raid.dens.common.client.gui.screens.RaidRewardOverlay;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_442;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import standin.codec.PayloadText;

/**
 * Lines it understands (from the console, a packet file or tests): {@code join}, {@code leave}, {@code chat <text>},
 * {@code /<command>} (the player sends it), {@code raid_reward} (a won raid queues its reward choice),
 * {@code sleep <ms>}, {@code quit}, and {@code <payload id> <text>}
 * (a server-to-client payload). What the client sends is printed as {@code C2S <payload id> <text>} and
 * {@code CMD <command>}, and recorded for tests.
 */
public final class Server {
    private static final UUID PLAYER_ID = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));
    private static final PacketSender SENDER = new PacketSender() {
    };
    private static final List<String> SENT = new ArrayList<>();

    private Server() {
    }

    /** Joins the server: world, player and connection are made, the screen closes and JOIN fires. */
    public static void join() {
        class_310 client = class_310.method_1551();
        if (client.method_1562() != null) {
            System.out.println("[host] already joined");
            return;
        }
        GameProfile profile = new GameProfile(PLAYER_ID, "Player");
        class_638 world = new class_638();
        class_746 player = new class_746(profile);
        class_634 handler = new class_634(profile);
        client.field_1687 = world;
        client.field_1724 = player;
        client.setNetworkHandler(handler);
        client.method_1507(null);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, SENDER, client);
    }

    /** Leaves the server: DISCONNECT fires, world, player and connection are cleared, the title screen opens. */
    public static void leave() {
        class_310 client = class_310.method_1551();
        if (client.method_1562() == null) {
            System.out.println("[host] not joined");
            return;
        }
        client.leaveWorld();
        client.method_1507(new class_442());
    }

    /** True while the client is connected. */
    public static boolean joined() {
        class_310 client = class_310.method_1551();
        return client != null && client.method_1562() != null;
    }

    /** Handles one line; anything but {@code sleep} runs on the client thread. Safe from any thread. */
    public static void line(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        if (trimmed.startsWith("sleep ")) {
            try {
                Thread.sleep(Long.parseLong(trimmed.substring(6).trim()));
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        class_310.method_1551().execute(() -> handle(trimmed));
    }

    private static void handle(String line) {
        class_310 client = class_310.method_1551();
        int space = line.indexOf(' ');
        String head = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1);
        switch (head) {
            case "join" -> join();
            case "leave" -> leave();
            case "quit" -> Game.stop();
            default -> {
                if (!joined()) {
                    System.out.println("[host] not joined; dropped: " + line);
                } else if (head.equals("chat")) {
                    ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(class_2561.method_43470(rest), false);
                } else if (head.equals("raid_reward")) {
                    // The raid-dens mod queues a reward choice when its server says the raid is won.
                    RaidDenGuiManager.OVERLAY_QUEUE.addLast(new RaidRewardOverlay());
                } else if (head.startsWith("/")) {
                    client.method_1562().method_45730(line.substring(1));
                } else {
                    deliver(head, rest);
                }
            }
        }
    }

    /** Builds the payload from its text, passes it through its codec as the wire does and hands it to its receiver. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(String idText, String text) {
        class_2960 id = class_2960.method_12829(idText);
        class_9139 codec = id == null ? null : PayloadTypeRegistry.playS2C().codec(id);
        if (codec == null) {
            System.out.println("[host] no S2C payload registered for " + idText);
            return;
        }
        ClientPlayNetworking.PlayPayloadHandler receiver = ClientPlayNetworking.receiver(id);
        if (receiver == null) {
            System.out.println("[host] no receiver registered for " + idText);
            return;
        }
        class_9129 buf = new class_9129();
        codec.encode(buf, PayloadText.fromText(codec, text));
        class_8710 payload = (class_8710) codec.decode(buf);
        class_310 client = class_310.method_1551();
        receiver.receive(payload, () -> client);
    }

    /** Takes a payload the client sends: it goes through its client-to-server codec and is printed. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void receive(class_8710 payload) {
        if (!joined()) {
            throw new IllegalStateException("not connected to a server");
        }
        class_2960 id = payload.method_56479().id();
        class_9139 codec = PayloadTypeRegistry.playC2S().codec(id);
        if (codec == null) {
            throw new IllegalArgumentException("payload type " + id + " is not registered client-to-server");
        }
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        record("C2S " + id + " " + PayloadText.toText(codec, codec.decode(buf)));
    }

    /** Takes a chat command the client sends (no leading slash). */
    public static void printCommand(String command) {
        record("CMD " + command);
    }

    private static void record(String line) {
        synchronized (SENT) {
            SENT.add(line);
        }
        System.out.println(line);
    }

    /** The lines the client has sent so far, oldest first. */
    public static List<String> sent() {
        synchronized (SENT) {
            return List.copyOf(SENT);
        }
    }

    public static void clearSent() {
        synchronized (SENT) {
            SENT.clear();
        }
    }

    /**
     * Starts a daemon thread that joins first when asked ({@code --join} or {@code standin.join=true}), then plays
     * the packet file ({@code --packets FILE} or {@code standin.packets}; blank and # lines skipped), then reads
     * standard input, each line through {@link #line(String)}.
     */
    public static void startConsole(String[] args) {
        String packets = System.getProperty("standin.packets");
        boolean join = Boolean.getBoolean("standin.join");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--packets") && i + 1 < args.length) {
                packets = args[++i];
            } else if (args[i].equals("--join")) {
                join = true;
            }
        }
        String packetFile = packets;
        boolean joinFirst = join;
        Thread console = new Thread(() -> {
            if (joinFirst) {
                line("join");
            }
            if (packetFile != null) {
                try {
                    for (String packet : Files.readAllLines(Paths.get(packetFile), StandardCharsets.UTF_8)) {
                        if (!packet.isBlank() && !packet.trim().startsWith("#")) {
                            line(packet);
                        }
                    }
                } catch (IOException exception) {
                    throw new UncheckedIOException("could not read packet file " + packetFile, exception);
                }
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String input;
                while ((input = in.readLine()) != null) {
                    line(input);
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }, "server-console");
        console.setDaemon(true);
        console.start();
    }
}
