package valdarel.deepwater;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each test on the stand-in server, in a fresh folder, with Deepwater enabled from the
 * classpath as the server enables it from its jar.
 */
abstract class StandInTest {
    @TempDir
    Path folder;
    Server server;
    Deepwater plugin;
    World world;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder.toFile());
        plugin = (Deepwater) server.loadPlugin(getClass().getClassLoader());
        world = server.getWorld("world");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Stops the server and starts a new one on the same folder. */
    void restart() throws Exception {
        stop();
        start();
    }

    /** Runs a console command and returns what it printed. */
    List<String> console(String command) {
        List<String> messages = server.getConsoleSender().getMessages();
        int before = messages.size();
        server.dispatchCommand(server.getConsoleSender(), command);
        return new ArrayList<>(messages.subList(before, messages.size()));
    }

    /** Water from (x, y, z) to size blocks east and south and depth blocks down, on stone. */
    void pond(int x, int y, int z, int size, int depth) {
        for (int dx = 0; dx < size; dx++) {
            for (int dz = 0; dz < size; dz++) {
                for (int dy = 0; dy < depth; dy++) world.getBlockAt(x + dx, y - dy, z + dz).setType(Material.WATER);
                world.getBlockAt(x + dx, y - depth, z + dz).setType(Material.STONE);
            }
        }
    }
}
