package at.cdes.db.dao;

import at.cdes.bo.data.meta.MetaTag;

import java.util.List;

public interface 
	MetaTagDAO 
{
	/**
	 * getByNameAndType needs name, parentType and a primitive int treeType. treeType cannot be
	 * left out by passing null.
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
     * @param parentType
     * At which component does the MetaTag occur.
     * @return
     * The MetaTag with refresh
     * information.
     */
    public MetaTag
        getByNameAndType(
            String name,
            String parentType,
            int treeType
        );

}
