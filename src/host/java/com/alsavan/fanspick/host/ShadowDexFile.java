package com.alsavan.fanspick.host;

import com.alsavan.fanspick.ApplicationController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import dalvik.system.DexFile;

/**
 * The host's part for Sugar: on a device DexFile lists the classes of the APK, which Sugar reads
 * to find its tables. Under Robolectric there is no dex, so the app's classes are listed from
 * the folder they were compiled to.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    /**
     * Nothing to open: entries() ignores the file name and lists the compiled classes instead.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        // The app's own class file locates the output folder, e.g.
        // com/alsavan/fanspick/ApplicationController.class.
        String resource = ApplicationController.class.getName().replace('.', '/') + ".class";
        Path root;
        try {
            // This works only while the classes sit in a folder, because File(URI) accepts only
            // file: URIs.
            root = new File(ApplicationController.class.getClassLoader().getResource(resource).toURI())
                    .toPath().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        // The path has four segments, so three more getParent calls climb from the package folder
        // (fanspick, alsavan, com) to the root.
        for (int i = resource.split("/").length - 1; i > 0; i--) {
            root = root.getParent();
        }
        final Path classes = root;
        try (Stream<Path> files = Files.walk(classes)) {
            // Names are made relative to the root, ".class" (6 characters) is cut off and
            // separators become dots, so a/B$C.class becomes a.B$C.
            List<String> names = files.map(p -> classes.relativize(p).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList());
            return Collections.enumeration(names);
        }
    }
}
