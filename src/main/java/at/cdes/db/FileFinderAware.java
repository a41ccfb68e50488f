/*
 * Lets a component receive a FileFinder through a setter.
 */
package at.cdes.db;

import at.cdes.bo.file.FileFinder;

public interface FileFinderAware
{
    public void setFileFinder(final FileFinder fileFinder);
}
