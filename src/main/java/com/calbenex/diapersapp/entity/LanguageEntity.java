/*
 * Pairs a display name for a language with its Locale and a checked flag, making one selectable
 * choice; each instance starts unchecked, and only setIsCheck changes that.
 */
package com.calbenex.diapersapp.entity;

import java.util.Locale;

/**
 * 语言实体类
 */
public class LanguageEntity {
	private Locale locale;
	private String language;
	private boolean isCheck;

	public LanguageEntity(String language, Locale locale) {
		this.language = language;
		this.locale = locale;
		this.isCheck = false;
	}

	public String getLanguage() {
		return language;
	}

	public Locale getLocale() {
		return locale;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	@Override
	public String toString() {
		// isCheck is left out of the text.
		final StringBuilder sb = new StringBuilder("LanguageEntity{");
		sb.append("language='").append(language).append('\'');
		sb.append(", locale=").append(locale);
		sb.append('}');
		return sb.toString();
	}
}
