/*
 * Declares lookup, saving, updating and deletion of saved Search records. The three getAll
 * overloads narrow the list by person, by page name, or by project, person and page name together.
 */
package at.cdes.db.dao;

import at.cdes.bo.data.search.Search;

import java.util.List;

public interface SearchDAO {

    public Search get(Integer id);

    public List<Search> getAll(Integer personId);

    public List<Search> getAll(String pageName);

    public List<Search> getAll(Integer projectId, Integer personId, String pageName);

    public Search save(Search search);

    public Search update(Search search);

    public void delete(Search search);
}
