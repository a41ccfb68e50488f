package at.cdes.db.dao;

import at.cdes.bo.data.sec.DigestCalculatorType;

import java.util.List;

/**
 * All methods to store and retrieve the digest calculator types
 * form the database.
 */
public interface
DigestCalculatorDAO
{
    /**
     * This interface declares only lookups, keyed by type name rather than numeric ID.
     */
    public DigestCalculatorType
    get(String typeName);
    
    public List<DigestCalculatorType>
    getAll();
}
