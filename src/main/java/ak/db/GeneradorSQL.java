/*
 * Builds SQL fragments as plain strings: extra conditions and ORDER BY, comma lists of integer ids
 * for IN, and an expression that turns an aaaa-mm-dd text column into a sortable integer. Values
 * are concatenated straight into the text.
 */
package ak.db;

import ak.general.Cadenas;

import java.util.ArrayList;

public class GeneradorSQL {
	
	private static final String formatoFechaString = "yyyy-MM-dd";


	/**
	 * The condition is added with AND, so sqlbase must already contain a WHERE clause; base "...
	 * WHERE 1=1", whr "a=2", order "b" give "... WHERE 1=1 AND (a=2)  ORDER BY b".
	 */
	public static String getWhereOrderString(String sqlbase, String whr, String order) {
		String res;

		res = sqlbase;
		if ( ! Cadenas.EsNullOVacia(whr)) {
			res += " AND (" + whr + ") ";
		}
		if ( ! Cadenas.EsNullOVacia(order)) {
			res += " ORDER BY " + order;
		}

		return res;
	}


	public static String generaCadenaInInt(ArrayList<Integer> lista_ids, String ncampo, boolean not) {
		String sql;
		String res;

		sql = "";

		res = Cadenas.getArrayIntEnString(lista_ids, ", ");
		if ( ! Cadenas.EsNullOVacia(res)) {
			sql += " AND " + ncampo;
			if (not) {
				sql += " NOT ";
			}
			sql += " IN (" + res + ")";
		}

		return sql;
	}



	public static String generaCadenaIN(ArrayList<Integer> lista_ids, boolean eliminar_duplicados) {
		String in;

		//Genera la lista de ids separada por comas para un IN
		in = "";
		if (lista_ids != null) {
			// The quadratic scan keeps each first occurrence in its original order, treating two
			// nulls as equal; [3, 1, 3] yields "3, 1". The caller's list is left as it was.
			if (eliminar_duplicados) {
				ArrayList<Integer> lista_ids_aux = new ArrayList<Integer>(lista_ids.size());

				for (int i = 0; i < lista_ids.size(); i++) {
					boolean guardar = true;

					for (int j = 0; j < lista_ids_aux.size(); j++) {
						if (lista_ids.get(i) != null ? lista_ids.get(i).equals(lista_ids_aux.get(j)) : lista_ids_aux.get(j) == null) {
							guardar = false;
							break;
						}
					}

					if (guardar) {
						lista_ids_aux.add(lista_ids.get(i));
					}
				}
				lista_ids = lista_ids_aux;
			}

			
			for (int i = 0; i < lista_ids.size(); i++) {
				in += String.valueOf(lista_ids.get(i));
				if (i < lista_ids.size()-1) {
					in += ", ";
				}
			}
		}

		return in;		
	}


	public static String getCadenaToDate(String col) {
		//convierte el texto en formato aaaa-mm-dd en un entero aaaammdd
		String resultado = "Cast((substr("+col+",1,4)||";
		resultado += "substr("+col+",6,2)||";
		resultado += "substr("+col+",9,2)) as integer)";
		return resultado;
	}
	
}
