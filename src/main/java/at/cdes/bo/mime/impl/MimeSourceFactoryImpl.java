/*
 * Answers MIME source lookups from a name-keyed map set through the setter, which must run before
 * any lookup; an unknown name gets null.
 */
package at.cdes.bo.mime.impl;

import at.cdes.api.mime.VisitlessMimeSource;
import at.cdes.bo.mime.MimeSourceFactory;

import java.util.Map;

public class MimeSourceFactoryImpl implements MimeSourceFactory {

	private Map<String, VisitlessMimeSource> mimeSources;

	public void setMimeSources(Map<String, VisitlessMimeSource> mimeSources) {
		this.mimeSources = mimeSources;
	}

	@Override
	public VisitlessMimeSource getMimeSource(String name) {
		return mimeSources.get(name);
	}
}
