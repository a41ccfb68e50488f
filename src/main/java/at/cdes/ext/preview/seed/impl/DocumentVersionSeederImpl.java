/*
 * Turns a document version into render jobs for a generic Seeder. It queues one whole-page PNG
 * preview at priority 1 and, for each configured tile resolution, one job per tile at that
 * resolution's priority. Every job carries the document id, size, antialias flag and preview
 * rotation as parameters. Settings arrive through setters, and tile seeding needs
 * setTileResolutions to have been called.
 */
package at.cdes.ext.preview.seed.impl;

import at.cdes.bo.data.document.DocumentVersion;
import at.cdes.bo.plot.TiledImage;
import at.cdes.ext.preview.seed.DocumentVersionSeeder;
import at.cdes.ext.preview.seed.SeedItem;
import at.cdes.ext.preview.seed.Seeder;

import org.apache.log4j.Logger;

public class DocumentVersionSeederImpl implements DocumentVersionSeeder {
    private static final Logger log = Logger.getLogger(DocumentVersionSeederImpl.class);

    private Seeder seeder;
    private int pngPreviewSize;
    private int tileBaseSize;
    /**
     * Parallel arrays filled by setTileResolutions: entry ir holds a resolution and the priority
     * for that resolution's tiles.
     */
    private double[] tileResolutions;
    private int[] tileResolutionPriorities;

    private boolean antialias;

    public void queueDocumentVersion(DocumentVersion dv) {
        // Nothing is queued unless the target seeder exists and is active.
        if (seeder == null || !seeder.isActive()) {
            return;
        }

        // A size of zero or less disables the whole-page preview.
        if (pngPreviewSize > 0) {
            seeder.queueItem(new SeedItem(1, "documentVersionPngMimeSource", dv.getId(), pngPreviewSize, antialias,
                    dv.getPreviewRotation()));
        }

        if (tileBaseSize > 0 && tileResolutions != null) {
            for (int ir = 0; ir < tileResolutions.length; ir++) {
                // TiledImage supplies the tile grid for this resolution and rotation. Each (i, j)
                // cell becomes its own seed item, so a 4 by 3 grid queues 12 items.
                TiledImage ti = new TiledImage(dv, tileBaseSize, tileResolutions[ir], dv.getPreviewRotation());
                for (int i = 0; i < ti.getXtiles(); i++) {
                    for (int j = 0; j < ti.getYtiles(); j++) {
                        seeder.queueItem(new SeedItem(tileResolutionPriorities[ir],
                                "documentVersionPngTileMimeSource", dv.getId(), tileBaseSize, antialias,
                                tileResolutions[ir], i, j, dv.getPreviewRotation()));
                    }
                }
            }
        }
    }

    public void setSeeder(Seeder seeder) {
        this.seeder = seeder;
    }

    public void setPngPreviewSize(int pngPreviewSize) {
        this.pngPreviewSize = pngPreviewSize;
    }

    /**
     * Set the resolutions for tile preview images to seed. Resolutions are comma separated pairs of a resolution and a
     * seed priority. Seed items with a lower priority value are rendered first.
     * 
     * @param tileResolutions
     */
    public void setTileResolutions(String tileResolutions) {
        // Values are read in pairs, resolution first and then priority: "0.5,2,1.0,3" gives
        // resolutions 0.5 and 1.0 with priorities 2 and 3. With an odd count, integer division
        // drops the trailing value. A malformed number throws NumberFormatException.
        String[] res = tileResolutions.split(",");
        this.tileResolutions = new double[res.length / 2];
        tileResolutionPriorities = new int[res.length / 2];

        for (int i = 0; i < res.length / 2; i++) {
            this.tileResolutions[i] = Double.parseDouble(res[2 * i]);
            tileResolutionPriorities[i] = Integer.parseInt(res[2 * i + 1]);

            if (log.isDebugEnabled()) {
                log.debug("Adding resolution [" + this.tileResolutions[i] + "] with priority [" +
                        tileResolutionPriorities[i] + "].");
            }
        }
    }

    public void setTileBaseSize(int tileBaseSize) {
        this.tileBaseSize = tileBaseSize;
    }

    public void setAntialias(boolean antialias) {
        this.antialias = antialias;
    }

    public boolean isActive() {
        return seeder != null && seeder.isActive();
    }
}
