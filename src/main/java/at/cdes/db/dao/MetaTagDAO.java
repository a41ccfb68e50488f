package at.cdes.db.dao;

import at.cdes.bo.data.meta.MetaTag;

import java.util.List;

public interface 
	MetaTagDAO 
{
	/**
	 * getByNameAndType needs name, sharepointName and a primitive int tagFormat. tagFormat cannot
	 * be left out by passing null.
	 */
	public MetaTag
		get(Integer id);
	
	public MetaTag
		update(MetaTag metaTag);

	public MetaTag
		save(MetaTag metaTag);
	
	public void
		delete(MetaTag metaTag);

	/**
	 * @return Get all Metatags and refresh informations. 
	 */
	public List<MetaTag>
		getAll();

    /**
     * Get a specific MetaTag by
     * name.
     * @param name
     * MetaTag name.
     * @param sharepointName
     * The sharepointReferenceName of the MetaTag.
     * @return
     * The MetaTag with refresh
     * information.
     */
    public MetaTag
        getByNameAndType(
            String name,
            String sharepointName,
            int tagFormat
        );

}
