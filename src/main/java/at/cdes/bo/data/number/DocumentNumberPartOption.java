package at.cdes.bo.data.number;

/**
 * A choice offered when editing a number part: a display name and the OGNL rule it stands for.
 * Not persistent.
 */
public class DocumentNumberPartOption {

	private String name;
	private String rule;

	public DocumentNumberPartOption(String name, String rule) {
		this.name = name;
		this.rule = rule;
	}

	public String getName() {
		return name;
	}

	public String getRule() {
		return rule;
	}
}
