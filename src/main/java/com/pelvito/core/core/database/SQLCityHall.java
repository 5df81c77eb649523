/*
 * Maintains the cityhall table, one row per (id, id_prov, idioma), from server lists and answers
 * lookups over it. insertFromServer upserts every item. updateFromServer applies registration
 * types and, on deletion, also clears param rows for that id. Both run in a single transaction
 * that rolls back on any exception. The readers filter by language, province, id or code and
 * return null when nothing matches, except readAllLanguages, which returns an empty array.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_RegTipoMunicipio;
import com.pelvito.core.model.data.CityHallData;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLCityHall {

	/**
	 * A row is one language version of an id within an id_prov, so the same id appears once per
	 * idioma.
	 */
	public final static String tabla = "create table cityhall (id integer, id_prov integer, description varchar(256), idioma varchar(5), codigo varchar(256)," 
			+ " PRIMARY KEY (id, id_prov, idioma))";
	
	private SQLiteDatabase db;
	
	public SQLCityHall(Context context) {
		super();
		RotacodeAppDB rtdb = RotacodeAppDB.getInstance(context);
		db = rtdb.getWritableDatabase(context.getString(R.string.pwd_database));
	}

	/**
	 * Uses the same upsert as the other tables: getTotal on the full key decides between update
	 * and insert, null items are skipped, and a failure rolls back the batch.
	 */
	public void insertFromServer(ArrayList<CityHallData> data){
		this.db.beginTransaction();
		try {
			for (int i = 0; i < data.size(); i++){
				CityHallData item = data.get(i);
				if (item != null){
					if (this.getTotal(item) > 0){
						this.updateData(item);
					} else this.insertData(item);
				}
			}
			this.db.setTransactionSuccessful();
		} finally {
			this.db.endTransaction();
		}
	}

	/**
	 * MUNICIPIO_ELIMINADO is checked before the existence lookup, so the delete runs even when no
	 * row matches this item's exact language. Otherwise an existing row is updated for
	 * MUNICIPIO_MODIFICADO or MUNICIPIO_NUEVO, and a missing row is inserted only for
	 * MUNICIPIO_NUEVO. Any other combination does nothing.
	 */
	public void updateFromServer(ArrayList<CityHallData> data){
		this.db.beginTransaction();
		try {
			for (int i = 0; i < data.size(); i++){
				CityHallData item = data.get(i);
				if (item != null){
					if (item.getRegType() == WS_RegTipoMunicipio.MUNICIPIO_ELIMINADO.getValue()){
						this.deleteData(item);					
					} else if (this.getTotal(item) > 0){
						if (item.getRegType() == WS_RegTipoMunicipio.MUNICIPIO_MODIFICADO.getValue() || item.getRegType() == WS_RegTipoMunicipio.MUNICIPIO_NUEVO.getValue()){
							this.updateData(item);	
						} 
					} else { 
						if (item.getRegType() == WS_RegTipoMunicipio.MUNICIPIO_NUEVO.getValue()){
							this.insertData(item);
						} 
					}
				}
			}
			this.db.setTransactionSuccessful();
		} finally {
			this.db.endTransaction();
		}
	}	
	
	private void insertData(CityHallData item){
		ContentValues newRegister = new ContentValues();
		newRegister.put("id", item.getIdMunicipio());
		newRegister.put("id_prov", item.getIdProvincia());
		newRegister.put("description", item.getDescMunicipio()); 
		newRegister.put("idioma", item.getIdioma());
		newRegister.put("codigo", item.getCodigo());
		this.db.replace("cityhall", null, newRegister);
	}
	
	private void updateData(CityHallData item){
		ContentValues updateRegister = new ContentValues();
		updateRegister.put("description", item.getDescMunicipio()); 
		updateRegister.put("codigo", item.getCodigo());
		final String id = String.valueOf(item.getIdMunicipio());
		final String idprov = String.valueOf(item.getIdProvincia());
		final String idioma = String.valueOf(item.getIdioma());
		String[] args = new String[] { id, idprov, idioma };
		// Only description and codigo change. id, id_prov and idioma identify the row in the WHERE
		// clause, with the args in placeholder order.
		this.db.update("cityhall", updateRegister, "id=? AND id_prov=? AND idioma=?", args);
	}
	
	/**
	 * Counts rows on the full three-column key, so an item gives 0 or 1. A null item counts the
	 * whole table, and an exception gives 0.
	 */
	private int getTotal(CityHallData item){
		int cuantas = 0;
		try {
			if (item != null){
				String id = String.valueOf(item.getIdMunicipio());
				String idprov = String.valueOf(item.getIdProvincia());
				String idioma = String.valueOf(item.getIdioma());
				String[] fila = new String[] { "id", "id_prov", "idioma" };
				String[] args = new String[] { id, idprov, idioma };
				Cursor c = this.db.query("cityhall", fila, "id=? AND id_prov=? AND idioma=?", args, null, null, null);
				cuantas = c.getCount();
				c.close();
			} else {
				String[] fila = new String[] { "id" };
				Cursor c = this.db.query("cityhall", fila, null, null, null, null, null);
				cuantas = c.getCount();
				c.close();
			}
		} catch (Exception e){
			Log.e("CityHall ", "Error: " + e.getMessage());
		}
		return cuantas;
	}
	
	/**
	 * Also empties the param table, without a transaction.
	 */
	public void deleteAllData() {
		db.delete("cityhall", null, null);
		db.delete("param", null, null);	
	}	
	
	/**
	 * Filters on id alone, so every province and language row for that id is removed, along with
	 * the param rows whose param_id_mun equals it.
	 */
	private void deleteData(CityHallData item){
		final String id = String.valueOf(item.getIdMunicipio());
		String[] args = new String[] { id };
		this.db.delete("cityhall", "id=?", args);
		this.db.delete("param", "param_id_mun=?", args);
	}
	
	public CityHallData[] readAllCityHalls(String idioma){
		Cursor c = null;
        CityHallData[] arr = null;
		// UPPER makes the alphabetical order ignore case. id_prov is filled in each result, but
		// idioma is not.
		String SQL = "SELECT id, id_prov, description,codigo FROM cityhall WHERE idioma = ? ORDER BY UPPER(description) ASC";
		try {
			c = this.db.rawQuery(SQL, new String[] { idioma });
			c.moveToFirst();
			if (c.getCount() > 0) {
				arr = new CityHallData[c.getCount()];
				int i = 0;
				do {
					CityHallData item = new CityHallData();
					item.setIdMunicipio(Integer.parseInt(c.getString(0)));
					item.setIdProvincia(Integer.parseInt(c.getString(1)));
					item.setDescMunicipio(c.getString(2));	
					item.setCodigo(c.getString(3));				
					arr[i++] = item;
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e("ReadAll", "Error: " + e.getMessage());
		} finally { if (c != null) c.close(); }
		return arr;
	}
	
	public CityHallData[] readCityHallsProvince(int idmunProvince, String idioma){
		Cursor c = null;
        CityHallData[] arr = null;
		// Only id and description are selected, so the other fields of each result keep the values
		// a new CityHallData starts with.
		String SQL = "SELECT id, description FROM cityhall WHERE (idioma = ?) AND (id_prov = " + idmunProvince + ") ORDER BY UPPER(description) ASC";
		try {
			c = this.db.rawQuery(SQL, new String[] { idioma });
			c.moveToFirst();
			if (c.getCount() > 0) {
				arr = new CityHallData[c.getCount()];
				int i = 0;
				do {
					CityHallData item = new CityHallData();
					item.setIdMunicipio(Integer.parseInt(c.getString(0)));
					item.setDescMunicipio(c.getString(1));				
					arr[i++] = item;
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e("ReadAll", "Error: " + e.getMessage());
		} finally { if (c != null) c.close(); }
		return arr;
	}	
	
	public CityHallData readDetailCityHall(int idMunicipio, String idioma) {
		Cursor c = null;
		CityHallData result = null;
		// Filters on id and idioma but not on id_prov. If one id exists under several provinces,
		// whichever row the query returns first is used.
		String SQL = "SELECT id, id_prov, description, codigo, idioma FROM cityhall WHERE idioma = ? AND id = " + idMunicipio;
		try {
			c = this.db.rawQuery(SQL, new String[] { idioma });
			c.moveToFirst();
			if (c.getCount() > 0) {
				result = new CityHallData();
				result.setIdMunicipio(Integer.parseInt(c.getString(0)));
				result.setIdProvincia(Integer.parseInt(c.getString(1)));
				result.setDescMunicipio(c.getString(2));	
				result.setCodigo(c.getString(3));
				result.setIdioma(c.getString(4));
			}
		} catch (Exception e) {
			Log.e("ReadAll", "Error: " + e.getMessage());
		} finally { if (c != null) c.close(); }
		return result;
	}
	
	public CityHallData retrieveCityHallFromCode(String code){
		Cursor c = null;
		CityHallData municipio = null;
		
		// COLLATE NOCASE ignores the case of ASCII letters when matching the code. There is no
		// language filter, so the first row found in any language is returned, and idioma is not
		// set on it.
		String SQL = "SELECT id, id_prov, description, codigo FROM cityhall" +
						" WHERE codigo = ?" +
						" COLLATE NOCASE";
		
		try {
			c = this.db.rawQuery(SQL, new String[] { code });
			c.moveToFirst();
			if (c.getCount() > 0) {
				municipio = new CityHallData();
				municipio.setIdMunicipio(Integer.parseInt(c.getString(0)));
				municipio.setIdProvincia(Integer.parseInt(c.getString(1)));
				municipio.setDescMunicipio(c.getString(2));
				municipio.setCodigo(c.getString(3));
			}
		} catch (Exception e) {
			Log.e("CityHall ", "Error: " + e.getMessage());
		} finally { if (c != null) c.close(); }	
		
		return municipio;
		
	}		
	
	public boolean isMultiEntidad(){
		boolean result = false;
		String SQL = "SELECT COUNT(DISTINCT id) FROM cityhall";
		try {
			// Counts distinct ids, so an id stored in several languages counts once, and the
			// result is true only with two or more ids. Any exception is ignored and gives false.
			long count = DatabaseUtils.longForQuery(this.db, SQL, null);
			if (count > 1) result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	public String[] readAllLanguages(int idmun) {
		Cursor c = null;
		String[] arr = null; 
		String SQL = "SELECT idioma FROM cityhall WHERE id = " + idmun + " ORDER BY UPPER(idioma) ASC";
		try {
			c = this.db.rawQuery(SQL, null);
			c.moveToFirst();
			if (c.getCount() > 0) {
				arr = new String[c.getCount()];
				int i = 0;
				do {
					arr[i++] = c.getString(0);
				} while (c.moveToNext());
			} else arr = new String[0];
		} catch (Exception e) {
			Log.e("ReadAll", "Error: " + e.getMessage());
		} finally { if (c != null) c.close(); }
		return arr;
	}		
}
