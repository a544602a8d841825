package com.calbenex.lib.parser;

import com.calbenex.lib.annotation.ParseField;
import com.calbenex.lib.annotation.ParseRoot;
import com.calbenex.lib.util.CommException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills entity classes from JSON by reflection. Every instance field is read from the key named by
 * its {@link ParseField}, or else from the key of its own name; keys that are missing or null
 * leave the field as the constructor set it. Supported field types: String, int, long, double,
 * float, boolean (and their boxes), nested entities and Lists of them.
 */
public class EntityParser {

	private EntityParser() {
	}

	/**
	 * Parses a JSON object string into clazz. With a {@link ParseRoot} the entity is taken from its
	 * key (null when that key is missing), as a List of clazz when the root is an array.
	 */
	public static Object parse(Class<?> clazz, String json) throws JSONException, CommException {
		JSONObject object = new JSONObject(json);
		ParseRoot root = clazz.getAnnotation(ParseRoot.class);
		if (root == null) {
			return parseObject(clazz, object);
		}
		if (object.isNull(root.key())) {
			return null;
		}
		if (root.isArray()) {
			return parseList(clazz, object.getJSONArray(root.key()));
		}
		return parseObject(clazz, object.getJSONObject(root.key()));
	}

	private static Object parseObject(Class<?> clazz, JSONObject object) throws JSONException, CommException {
		Object entity = newInstance(clazz);
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
					continue;
				}
				ParseField parseField = field.getAnnotation(ParseField.class);
				String key = parseField != null ? parseField.key() : field.getName();
				if (object.isNull(key)) {
					continue;
				}
				Class<?> type = parseField != null && parseField.type() != Object.class ? parseField.type() : null;
				Object value;
				if ((parseField != null && parseField.isList()) || List.class.isAssignableFrom(field.getType())) {
					value = parseList(type != null ? type : elementType(field), object.getJSONArray(key));
				} else {
					value = toValue(type != null ? type : field.getType(), object.get(key));
				}
				if (value != null) {
					field.setAccessible(true);
					try {
						field.set(entity, value);
					} catch (IllegalAccessException e) {
						throw new CommException("can't set " + field + ": " + e.getMessage());
					}
				}
			}
		}
		return entity;
	}

	private static List<Object> parseList(Class<?> clazz, JSONArray array) throws JSONException, CommException {
		List<Object> list = new ArrayList<Object>(array.length());
		for (int i = 0; i < array.length(); i++) {
			list.add(toValue(clazz, array.get(i)));
		}
		return list;
	}

	/**
	 * Converts one JSON value to type; null for JSON null and for types the parser does not fill.
	 */
	private static Object toValue(Class<?> type, Object raw) throws JSONException, CommException {
		if (raw == JSONObject.NULL) {
			return null;
		}
		if (type == String.class) {
			return raw.toString();
		}
		if (type == int.class || type == Integer.class) {
			return toNumber(raw).intValue();
		}
		if (type == long.class || type == Long.class) {
			return toNumber(raw).longValue();
		}
		if (type == double.class || type == Double.class) {
			return toNumber(raw).doubleValue();
		}
		if (type == float.class || type == Float.class) {
			return toNumber(raw).floatValue();
		}
		if (type == boolean.class || type == Boolean.class) {
			if (raw instanceof Boolean) {
				return raw;
			}
			if (raw instanceof Number) {
				return ((Number) raw).doubleValue() != 0;
			}
			return "true".equalsIgnoreCase(raw.toString()) || "1".equals(raw.toString());
		}
		if (raw instanceof JSONObject) {
			return parseObject(type, (JSONObject) raw);
		}
		return null;
	}

	private static Number toNumber(Object raw) throws JSONException {
		if (raw instanceof Number) {
			return (Number) raw;
		}
		String s = raw.toString().trim();
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(s);
			} catch (NumberFormatException e2) {
				throw new JSONException("not a number: " + s);
			}
		}
	}

	/**
	 * The type argument of a List field, String when it has none.
	 */
	private static Class<?> elementType(Field field) {
		Type type = field.getGenericType();
		if (type instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (arg instanceof Class) {
				return (Class<?>) arg;
			}
		}
		return String.class;
	}

	private static Object newInstance(Class<?> clazz) throws CommException {
		try {
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new CommException("can't create " + clazz.getName() + ": " + e);
		}
	}
}
