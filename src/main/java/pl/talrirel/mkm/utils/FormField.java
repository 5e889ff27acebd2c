/*
 * Mutable description of one registration form field: its group, input type, label, hint,
 * selectable options, whether it is required and its current value.
 */
package pl.talrirel.mkm.utils;

import java.util.ArrayList;

public class FormField {
	public enum Group {
		PERSONAL,
		EMAIL,
		ADDRESS,
		ADDRESS2,
		OTHER,
		CLAUSES,
		USERPHOTO,
		IDCARD,
        DISCOUNTCARD,
        LARGEFAMILYCARD
	}

	public enum FieldType {
		TEXT,
		NUMBER,
		PASSWORD,
		DATE,
		RADIO,
		CHECKBOX,
		LIST,
		FILE,
        ARRAY
	}

	/**
	 * An inner, non-static class, so each option must be created through a FormField instance, as
	 * in field.new Value().
	 */
	public class Value {
		public String name = "";
		public String title = "";
	}

	public Group group = Group.OTHER;
	public String name = "";
	public FieldType type = FieldType.TEXT;
	public String title = "";
	public String hint = "";
	public ArrayList<Value> values = new ArrayList<>();
	public boolean required = false;  // czy pole jest wymagane
	public Object value = null;		// aktualna wartość pola
}
