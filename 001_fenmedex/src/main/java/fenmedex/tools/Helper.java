/*
 * Turns the integer constants of Type, Form and SubForm back into their field names for display.
 * Each lookup fills its map on first use by reading every declared field of the class with
 * reflection, keyed by the field's int value.
 */
package fenmedex.tools;

import fenmedex.Form;
import fenmedex.SubForm;
import fenmedex.Type;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Helper {
	
	private static Map<Integer,String> typeNames;
	private static Map<Integer,String> formNames;
	private static Map<Integer,String> subformNames;


	public static String getTypeName(int x) {
		if (typeNames==null) {
			typeNames = new HashMap<Integer,String>();
			try {
				Field[] f = Type.class.getDeclaredFields();
				// getInt on a static field ignores the object passed; fields sharing a value leave
				// only one name in the map.
				for (int i = 0;i<f.length;i++) {typeNames.put(f[i].getInt(Type.class), f[i].getName());}
			}
			catch (IllegalAccessException e) {System.out.println(e.getMessage());}
		}
		// The remainder by Type.ARRAY picks the base type and the quotient counts array levels:
		// base b plus 2 times ARRAY gives b's name followed by "ARRAYARRAY".
		String n = typeNames.get(x%Type.ARRAY);
		for (int i = 0;i<x/Type.ARRAY;i++) {n+="ARRAY";}
		return n;
	}

	public static String getFormName(int x) {
		if (formNames==null) {
			formNames = new HashMap<Integer,String>();
			try {
				Field[] f = Form.class.getDeclaredFields();
				for (int i = 0;i<f.length;i++) {formNames.put(f[i].getInt(Form.class), f[i].getName());}
			}
			catch (IllegalAccessException e) {System.out.println(e.getMessage());}
		}
		return formNames.get(x);
	}

	public static String getFormName(Integer[] x) {
		String res = "{";
		// Each name is followed by a comma, so two forms give "{n1,n2,}".
		for (int i = 0;i<x.length;i++) {res+=getFormName(x[i])+",";}
		return res+"}";
	}

	public static String getSubFormName(int x) {
		if (subformNames==null) {
			subformNames = new HashMap<Integer,String>();
			try {
				Field[] f = SubForm.class.getDeclaredFields();
				for (int i = 0;i<f.length;i++) {subformNames.put(f[i].getInt(SubForm.class), f[i].getName());}
			}
			catch (IllegalAccessException e) {System.out.println(e.getMessage());}
		}
		return subformNames.get(x);
	}

}
