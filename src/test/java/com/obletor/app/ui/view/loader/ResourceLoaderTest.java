/*
 * Loads every FXML view under /fxml, except the custom controls, through the resource loader, with
 * storage, audio and an empty project in place. Each view must give a root.
 */
package com.obletor.app.ui.view.loader;

import static com.obletor.app.main.TestFx.call;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.obletor.app.audio.services.AudioServices;
import com.obletor.app.main.TestMusician;
import com.obletor.app.storage.project.ProjectLoader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceLoaderTest {

    @TempDir
    Path dataDir;

    @Test
    void everyViewLoadsWithItsController() throws Exception {
        // Path.of on the resource URI works only while /fxml is a directory on the file system,
        // not an entry in a jar.
        Path fxmlDir = Path.of(ResourceLoaderTest.class.getResource("/fxml").toURI());
        List<String> views;
        // Backslashes become slashes so that paths built on Windows match resource names. Sorting
        // fixes the load order.
        try (Stream<Path> files = Files.walk(fxmlDir)) {
            // the custom controls load themselves, inside Main.fxml and OwnerArrangement.fxml
            views = files.filter(file -> file.toString().endsWith(".fxml"))
                    .map(file -> "/fxml/" + fxmlDir.relativize(file).toString().replace('\\', '/'))
                    .filter(view -> !view.startsWith("/fxml/custom/"))
                    .sorted()
                    .collect(Collectors.toList());
        }
        // Audio shuts down in the finally block even when a view fails. The program then closes
        // through try-with-resources.
        try (TestMusician program = TestMusician.online(dataDir)) {
            program.startStorage();
            AudioServices audio = program.get(AudioServices.class);
            audio.initialize();
            try {
                program.get(ProjectLoader.class).createEmptyProject();
                ResourceLoader resourceLoader = program.get(ResourceLoader.class);
                for (String view : views) {
                    assertNotNull(call(() -> resourceLoader.load(view)).getRoot(), view);
                }
            } finally {
                audio.shutdown();
            }
        }
    }
}
