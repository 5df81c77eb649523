/*
 * Keeps the encrypted category table in step with server lists and reads it back for a given
 * category_id_mun. Rows are keyed by the pair (category_id_mun, category_id_cat). insertFromServer
 * and updateFromServer look each item up with getTotal, then route it to insertData, updateData or
 * deleteData, all inside one transaction. The read methods build results from cursors and join
 * category_item for titles and descriptions in one language. The array and object readers return
 * null rather than an empty result when no row matches.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_RegTipoCategoria;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.modules.categories.model.data.CategoriesData;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLCategory {

	/**
	 * SQL text for creating the table. The composite key lets the same category_id_cat exist once
	 * per category_id_mun, which is why every lookup, update and delete here filters on both
	 * columns.
	 */
	public final static String tabla = "create table category (category_id_mun integer, category_id_cat integer, category_order integer,"
			+ " category_icon varchar(256), category_dateupdate integer, PRIMARY KEY (category_id_mun, category_id_cat))";
			
	private SQLiteDatabase db;	
	
	public SQLCategory(Context context) {
		super();
		RotacodeAppDB rtdb = RotacodeAppDB.getInstance(context);
		// The database is opened with the password held in a string resource, and every query in
		// this class runs on this writable handle.
		db = rtdb.getWritableDatabase(context.getString(R.string.pwd_database));
	}

	/**
	 * Upserts a whole list: an item whose key pair already has a row is updated in place, any
	 * other item is inserted, and null entries are skipped. If any step throws,
	 * setTransactionSuccessful is not reached and endTransaction rolls the whole batch back.
	 */
	public void insertFromServer(ArrayList<CategoryData> data){
		this.db.beginTransaction();
		try {
			for (int i = 0; i < data.size(); i++){
				CategoryData item = data.get(i);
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
	 * Applies incremental changes by registration type. If a row exists, CATEGORIA_MODIFICADA or
	 * CATEGORIA_NUEVA updates it and CATEGORIA_ELIMINADA deletes it. If no row exists, only
	 * CATEGORIA_NUEVA inserts, so a modify or delete for a row that is not stored is dropped, as
	 * is any other type. Example: a CATEGORIA_NUEVA item for a key pair already present is updated
	 * rather than duplicated.
	 */
	public void updateFromServer(ArrayList<CategoryData> data){
		this.db.beginTransaction();
		try {
			for (int i = 0; i < data.size(); i++){
				CategoryData item = data.get(i);
				if (item != null){
					if (this.getTotal(item) > 0){
						if (item.getRegType() == WS_RegTipoCategoria.CATEGORIA_MODIFICADA.getValue() || item.getRegType() == WS_RegTipoCategoria.CATEGORIA_NUEVA.getValue()){
							this.updateData(item);
						} else if (item.getRegType() == WS_RegTipoCategoria.CATEGORIA_ELIMINADA.getValue()){
							this.deleteData(item);
						}					
					} else {
						if (item.getRegType() == WS_RegTipoCategoria.CATEGORIA_NUEVA.getValue()){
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
	private void insertData(CategoryData item){
		ContentValues newRegister = new ContentValues();
		newRegister.put("category_id_cat", item.getIdCat());
		newRegister.put("category_id_mun", item.getIdMun());
		newRegister.put("category_order", item.getOrder());
		newRegister.put("category_icon", item.getIcon());
		newRegister.put("category_dateupdate", item.getDateUpdate());
		// replace overwrites a row with the same key instead of failing on the primary key. This
		// matters because getTotal reports 0 after a logged query error, which sends an existing
		// row down the insert path.
		this.db.replace("category", null, newRegister);
	}
	private void updateData(CategoryData item){
		ContentValues updateRegister = new ContentValues();
		updateRegister.put("category_order", item.getOrder());
		updateRegister.put("category_icon", item.getIcon());
		updateRegister.put("category_dateupdate", item.getDateUpdate()); 
		final String id = String.valueOf(item.getIdCat());
		final String idmun = String.valueOf(item.getIdMun());
		String[] args = new String[] { id, idmun };
		// Only the non-key columns change. The key pair is in the WHERE clause, with the args in
		// placeholder order: category id first, then category_id_mun.
		this.db.update("category", updateRegister, "category_id_cat=? AND category_id_mun=?", args);
	}
	
	/**
	 * Counts the rows matching the item's key pair, which the primary key limits to 0 or 1; a null
	 * item counts the whole table. Any exception is logged and yields 0, which the sync methods
	 * treat as not stored.
	 */
	private int getTotal(CategoryData item){
		int cuantas = 0;
		try {
			if (item != null){
				String id = String.valueOf(item.getIdCat());
				String idmun = String.valueOf(item.getIdMun());
				String[] fila = new String[] { "category_id_cat" };
				String[] args = new String[] { id, idmun };
				Cursor c = this.db.query("category", fila, "category_id_cat=? AND category_id_mun=?", args, null, null, null);
				cuantas = c.getCount();
				c.close();
			} else {
				String[] fila = new String[] { "category_id_cat" };
				Cursor c = this.db.query("category", fila, null, null, null, null, null);
				cuantas = c.getCount();
				c.close();
			}
		} catch (Exception e){
			Log.e("Menu ", "Error: " + e.getMessage());
		}
		return cuantas;
	}
	
	public CategoryData[] readAllCategory(int idmun){
		Cursor c = null;
        CategoryData[] arr = null;
        
		// idmun is concatenated into the SQL as an int, and rows come back sorted by
		// category_order.
		String SQL = "SELECT category_id_mun, category_id_cat, category_order, category_icon, category_dateupdate FROM category WHERE category_id_mun = " + idmun + " ORDER BY category_order ASC";
		try {
			c = this.db.rawQuery(SQL, null);
			c.moveToFirst();
			if (c.getCount() > 0) {
				// Each column is read as text and parsed. A NULL in a numeric column makes
				// parseInt throw after arr is allocated, so the method then returns it with the
				// remaining slots null. With no matching rows it returns null, not an empty array.
				arr = new CategoryData[c.getCount()];
				int i = 0;
				do {
					CategoryData item = new CategoryData();
					item.setIdMun(Integer.parseInt(c.getString(0)));
					item.setIdCat(Integer.parseInt(c.getString(1)));				
					item.setOrder(Integer.parseInt(c.getString(2)));
					item.setIcon(c.getString(3));
					item.setDateUpdate(Integer.parseInt(c.getString(4)));
					arr[i++] = item;
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e("ReadAll", "Error: " + e.getMessage());
		} finally { if (c != null) c.close(); }
		return arr;
	}

	public CategoriesData readCategory(int idmun, int idcat, String lng){
		Cursor c = null;
		CategoriesData itemmenu = null;
		// The inner join drops a category that has no category_item row in lng. category_item is
		// keyed by (id, lng) and category by (category_id_mun, category_id_cat), so at most one
		// row matches and only that first row is read. Returns null when none matches.
		String SQL = "SELECT A.category_id_cat, B.category_item_title, A.category_icon, B.category_item_description FROM category AS A " +
				" INNER JOIN category_item B ON " +
				" (A.category_id_cat = B.category_item_id) " +
				" WHERE B.category_item_lng = ? AND A.category_id_mun = " + idmun + " AND A.category_id_cat = " + idcat + " ORDER BY A.category_order ASC";
		try {
			c = this.db.rawQuery(SQL, new String[] { lng });
			c.moveToFirst();
			if (c.getCount() > 0) {
				itemmenu = new CategoriesData();
				itemmenu.setCategoriesId(Integer.parseInt(c.getString(0)));
				itemmenu.setCategoriesTitle(c.getString(1));	
				itemmenu.setCategoriesIcon(c.getString(2));
				itemmenu.setCategoriesDescription(c.getString(3));				
			}
		} catch (Exception e) {
			Log.e("ReadAll", "Error: " + e.getMessage());
		} finally { if (c != null) c.close(); }
		return itemmenu;
	}	
	
	public CategoriesData[] readAllCategories(int idmun, String lng){
		Cursor c = null;
		CategoriesData[] arr = null;
		// Runs the same join as readCategory for all categories of idmun, ordered by
		// category_order. A category with no text in lng is left out rather than returned with
		// empty fields.
		String SQL = "SELECT A.category_id_cat, B.category_item_title, A.category_icon, B.category_item_description FROM category AS A " +
				" INNER JOIN category_item B ON " +
				" (A.category_id_cat = B.category_item_id) " +
				" WHERE B.category_item_lng = ? AND A.category_id_mun = " + idmun + " ORDER BY A.category_order ASC";
		try {
			c = this.db.rawQuery(SQL, new String[] { lng });
			c.moveToFirst();
			if (c.getCount() > 0) {
				arr = new CategoriesData[c.getCount()];
				int i = 0;
				do {
					CategoriesData item = new CategoriesData();
					item.setCategoriesId(Integer.parseInt(c.getString(0)));
					item.setCategoriesTitle(c.getString(1));	
					item.setCategoriesIcon(c.getString(2));
					item.setCategoriesDescription(c.getString(3));
					arr[i++] = item;
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e("ReadAll", "Error: " + e.getMessage());
		} finally { if (c != null) c.close(); }
		return arr;
	}
	
	/**
	 * category_item has no municipality column, so the texts for this category id are removed in
	 * every language, and only when a category row was actually deleted and no other municipality
	 * still has a category with this id.
	 */
	private void deleteData(CategoryData item){
		final String id = String.valueOf(item.getIdCat());
		final String idmun = String.valueOf(item.getIdMun());
		String[] args = new String[] { id, idmun };
		int num = this.db.delete("category", "category_id_cat=? AND category_id_mun=?", args);
		if(num > 0){
			final String cat = String.valueOf(item.getIdCat());
			String[] argCat = new String[] { cat };
			// This delete runs after the category row is gone, so the NOT IN subquery no longer
			// sees it. The texts survive only if rows under other category_id_mun values still use
			// the id.
			this.db.delete("category_item", "category_item_id=? AND category_item_id NOT IN (SELECT category_id_cat FROM category)", argCat);
		}
	}
	public int getMaxDateUpdateCategory(int idMun) {
		int result = 0;
		String SQL = "SELECT MAX(category_dateupdate) FROM category WHERE category_id_mun = " + idMun;
		Cursor c = null;
			try {
				c = this.db.rawQuery(SQL, null);
				c.moveToFirst();
				// MAX always yields one row. When idMun has no categories its value is NULL,
				// getString returns null, parseInt throws, and the method logs and returns 0.
				// Example: rows with dateupdate 5 and 9 give 9.
				if (c.getCount() > 0) result = Integer.parseInt(c.getString(0));
				c.close();				
			} catch (Exception e) {
				Log.e("ReadAll", "Error: " + e.getMessage());
			} finally { if (c != null) c.close(); }		
		return result;
	}	
	
	/**
	 * Clears both tables with no filter and no transaction, so category_item texts go for every
	 * category_id_mun and every language.
	 */
	public void deleteAllData() {
		db.delete("category", null, null);
		db.delete("category_item", null, null);	
	}	
}
