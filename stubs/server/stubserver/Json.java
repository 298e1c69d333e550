/*
 * Stand-in for the app's content and game-centre servers: the small JSON writer its replies use
 * (maps, lists, strings, numbers, booleans; nothing else is needed).
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Json {

	private Json() {
	}

	/** An ordered JSON object from key, value, key, value, ... */
	static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	static String write(Object v) {
		if (v instanceof Map<?, ?> m) {
			return m.entrySet().stream().map(e -> string(String.valueOf(e.getKey())) + ":" + write(e.getValue()))
					.collect(Collectors.joining(",", "{", "}"));
		} else if (v instanceof List<?> l) {
			return l.stream().map(Json::write).collect(Collectors.joining(",", "[", "]"));
		} else if (v == null || v instanceof Number || v instanceof Boolean) {
			return String.valueOf(v);
		}
		return string(v.toString());
	}

	private static String string(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"' -> sb.append("\\\"");
			case '\\' -> sb.append("\\\\");
			case '\n' -> sb.append("\\n");
			case '\r' -> sb.append("\\r");
			case '\t' -> sb.append("\\t");
			default -> sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
		}
		return sb.append('"').toString();
	}
}
