package com.dorrario.android.atmsapp.html;

/**
 * A template placeholder and the text that replaces it. The replacement is used as it is (not
 * escaped) and may be null, which HTMLContentProvider fills with "N/A".
 */
public class ReplacementSpec {
	private final String pattern;
	private final String replacement;

	public ReplacementSpec(String pattern, String replacement) {
		this.pattern = pattern;
		this.replacement = replacement;
	}

	public String getPattern() {
		return pattern;
	}

	public String getReplacement() {
		return replacement;
	}
}
