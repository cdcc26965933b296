/*
 * Gson exclusion rule that skips the one class given at construction and every field annotated
 * @Deprecated. The class is matched by exact identity, so its subclasses are not skipped.
 */
package com.cynorio.lovestatus.networkhandler;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

class ExclusionStrategyImpl implements ExclusionStrategy {
	private final Class<?> classTypeToSkip;

	public ExclusionStrategyImpl(Class<?> classTypeToSkip) {
		this.classTypeToSkip = classTypeToSkip;
	}

	public boolean shouldSkipClass(Class<?> clazz) {

		return (this.classTypeToSkip == clazz);
	}

	public boolean shouldSkipField(FieldAttributes field) {

		return field.getAnnotation(Deprecated.class) != null;
	}
}
