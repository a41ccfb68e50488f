package at.cdes.bo.data.file;

import java.io.Serializable;

/**
 * A file given by its repository and its path relative to that repository.
 */
public class CDESDataFile implements Serializable {
	static final long serialVersionUID = 1L;

	private CDESFileRepository repository;
	private String path;

	public CDESDataFile(CDESFileRepository repository, String path) {
		this.repository = repository;
		this.path = path;
	}

	public CDESFileRepository getRepository() {
		return repository;
	}

	public String getPath() {
		return path;
	}
}
