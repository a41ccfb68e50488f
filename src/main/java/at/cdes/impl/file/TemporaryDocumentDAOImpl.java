package at.cdes.impl.file;

import at.cdes.api.dao.TemporaryDocumentDAO;
import at.cdes.api.document.compositeDto.TemporaryDocumentVersion;
import at.cdes.service.exception.ActionException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;

/**
 * The temporary document versions staged by the upload, kept in the temp repository next to
 * their files: the version with UUID u is the JSON file u.json, holding the properties of
 * TemporaryDocumentVersion with created as an ISO-8601 instant, e.g.
 * {"unreleasedDocumentId":12,"storedFileName":"...","created":"2024-01-31T10:15:30Z","seekResult":{...}}.
 */
public class TemporaryDocumentDAOImpl implements TemporaryDocumentDAO {

	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Instant.class, (JsonDeserializer<Instant>) (json, type, context) -> Instant.parse(json.getAsString()))
			.create();

	private String tempRepository;

	public void setTempRepository(String tempRepository) {
		this.tempRepository = tempRepository;
	}

	/**
	 * @return the version, or null when none is staged under the id.
	 */
	@Override
	public TemporaryDocumentVersion get(UUID id) {
		File file = new File(this.tempRepository, id + ".json");
		if (!file.isFile())
			return null;
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			return GSON.fromJson(reader, TemporaryDocumentVersion.class);
		} catch (IOException | JsonParseException e) {
			throw new ActionException("Cannot read temporary document version [" + file + "]", e);
		}
	}
}
