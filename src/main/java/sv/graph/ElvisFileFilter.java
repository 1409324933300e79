/*
 * Filters a file chooser by name suffix. Directories always pass so the user can browse, and a
 * file passes when its lowercased name ends with a dot and one of the extensions.
 */
package sv.graph;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter by file extension. Directories are always shown so the user can browse.
 */
public class ElvisFileFilter extends FileFilter {

    /**
     * JPEG images (.jpg, .jpeg).
     */
    public static final ElvisFileFilter JPG = new ElvisFileFilter("JPEG images (*.jpg, *.jpeg)",
            new String[] {"jpg", "jpeg"});

    private String description;

    private String[] extensions;

    /**
     * Private, so the JPG constant is the only instance.
     */
    private ElvisFileFilter(String description, String[] extensions) {
        this.description = description;
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        // Lowercasing the name lets "photo.JPEG" match, which works only because the extensions
        // are given in lower case.
        String name = f.getName().toLowerCase();
        for (String ext : extensions) {
            if (name.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
