package at.cdes.db.dao;

import at.cdes.bo.data.search.Search;

import java.util.List;

public interface SearchDAO {

    public Search get(Integer id);

    public List<Search> getAll(Integer projectId);

    /**
     * Because getAll(Integer) also exists, a bare null argument is ambiguous and will not compile,
     * so cast it to choose an overload.
     */
    public List<Search> getAll(String xPath);

    public List<Search> getAll(Integer projectId, Integer entityId, String xPath);

    public Search save(Search search);

    public Search update(Search search);

    public void delete(Search search);
}
