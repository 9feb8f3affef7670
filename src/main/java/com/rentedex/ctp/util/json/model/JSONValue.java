package com.rentedex.ctp.util.json.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * JSON 值的基类。line、col 为解析时在原文中的位置（不是解析来的为 0）；render 输出 JSON 文本，
 * strip 还原为 Java 值（对象为 Map，数组为 List，null 为 null）。
 */
public abstract class JSONValue {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private int line;
	private int col;

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	/** JSON 文本；pretty 时换行缩进 */
	public String render(boolean pretty) {
		return render(pretty, "");
	}

	protected abstract String render(boolean pretty, String indent);

	public abstract Object strip();

	/**
	 * 把 Java 值（Map、Collection、数组、字符串、数、布尔、null 及由它们组成的）包成 JSONValue
	 */
	public static JSONValue decorate(Object value) {
		return new Decorated(value);
	}

	/** decorate 的结果：一个 Java 值，按 Jackson 的规则输出 */
	private static final class Decorated extends JSONValue {
		private final Object value;

		Decorated(Object value) {
			this.value = value;
		}

		@Override
		protected String render(boolean pretty, String indent) {
			try {
				String s = pretty ? MAPPER.writer().with(SerializationFeature.INDENT_OUTPUT).writeValueAsString(value)
						: MAPPER.writeValueAsString(value);
				return pretty && indent.length() > 0 ? indent + s.replace("\n", "\n" + indent) : s;
			} catch (JsonProcessingException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		public Object strip() {
			return value;
		}

		@Override
		public String toString() {
			return render(false);
		}
	}
}
