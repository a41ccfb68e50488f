package at.cdes.db.dao;

import at.cdes.bo.data.meta.MetaInformation;

/**
 * Persistence methods for the MetaInformation component.
 */
public interface
MetaInformationDAO
{
    /**
     * Per the method comments, update may skip GROUP-type entries, while save stores without
     * checks. Use save for writes that must reach the database whatever the type.
     */
    public MetaInformation
        get(Integer id);

    /**
     * Update a specific MetaInformation.
     * If the MetaInformation is from an eclipse
     * page all related informations are stored
     * to the DB.
     * Metainformation type GROUP are not stored
     * by default. Otherwise the DB will quickly fill up.
     *
     * @param metaInfo
     * Pass the metaInformation.
     * @return
     * The refreshed MetaInformation.
     */
    public MetaInformation
        update(MetaInformation metaInfo);

    /**
     * Save a new MetaInformation without checking anything.
     *
     * @param metaInformation
     * MetaInformation to store.
     * @return
     * MetaInformation from DB.
     */
    public MetaInformation
        save(MetaInformation metaInformation);


    /**
     * realizeDelete is set to false.
     * This correspondent to get the reference value false
     * from persistence.
     * @param metaInfo
     */
    public void
        delete(MetaInformation metaInfo);

}
