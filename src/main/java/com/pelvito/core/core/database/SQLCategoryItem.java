/*
 * Stores a title and description per language for each category id in category_item, keyed by
 * (category_item_id, category_item_lng), in the same encrypted database as the category table.
 * insertFromServer upserts a server list through getTotal, updateData and insertData in one
 * transaction. readAllCategoryItem joins against category to return the texts for one
 * category_id_mun in one language, and deleteData removes an id in every language.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.model.data.CategoryItemData;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLCategoryItem {

	/**
	 * The table has no category_id_mun column, so one text row per language serves every
	 * category_id_mun that uses the same category id.
	 */
	public final static String tabla = "create table category_item (category_item_id integer, category_item_title varchar(64), "
			+ "category_item_description varchar(256), category_item_lng varchar(5), PRIMARY KEY (category_item_id, category_item_lng))";
			
	private SQLiteDatabase db;	
	
	public SQLCategoryItem(Context context) {
		super();
		RotacodeAppDB rtdb = RotacodeAppDB.getInstance(context);
		db = rtdb.getWritableDatabase(context.getString(R.string.pwd_database));
	}

	/**
	 * Upserts by (id, language): an existing pair gets a new title and description, a new pair is
	 * inserted, and null entries are skipped. An exception before setTransactionSuccessful rolls
	 * the whole list back.
	 */
	public void insertFromServer(ArrayList<CategoryItemData> data){
		this.db.beginTransaction();
		try {
			for (int i = 0; i < data.size(); i++){
				CategoryItemData item = data.get(i);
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
	private void insertData(CategoryItemData item){
		ContentValues newRegister = new ContentValues();
		newRegister.put("category_item_id", item.getIdCat());
		newRegister.put("category_item_title", item.getTitle());
		newRegister.put("category_item_description", item.getDescription());
		newRegister.put("category_item_lng", item.getLng());
		// replace keeps a duplicate (id, lng) from failing when getTotal returned 0 after a logged
		// error.
		this.db.replace("category_item", null, newRegister);
	}
	private void updateData(CategoryItemData item){
		ContentValues updateRegister = new ContentValues();
		updateRegister.put("category_item_title", item.getTitle());
		updateRegister.put("category_item_description", item.getDescription()); 
		final String id = String.valueOf(item.getIdCat());
		final String lng = item.getLng();
		String[] args = new String[] { id, lng };
		this.db.update("category_item", updateRegister, "category_item_id=? AND category_item_lng=?", args);
	}
	/**
	 * Because of the primary key this returns 0 or 1 for an item. A null item counts the whole
	 * table, and any logged exception gives 0.
	 */
	private int getTotal(CategoryItemData item){
		int cuantas = 0;
		try {
			if (item != null){
				String id = String.valueOf(item.getIdCat());
				String lng = item.getLng();
				String[] fila = new String[] { "category_item_id" };
				String[] args = new String[] { id, lng };
				Cursor c = this.db.query("category_item", fila, "category_item_id=? AND category_item_lng=?", args, null, null, null);
				cuantas = c.getCount();
				c.close();
			} else {
				String[] fila = new String[] { "category_item_id" };
				Cursor c = this.db.query("category_item", fila, null, null, null, null, null);
				cuantas = c.getCount();
				c.close();
			}
		} catch (Exception e){
			Log.e("Menu ", "Error: " + e.getMessage());
		}
		return cuantas;
	}

	
	public CategoryItemData[] readAllCategoryItem(int idmun, String lng){
		Cursor c = null;
        CategoryItemData[] arr = null;
        
		// Each category row for idmun contributes its id once, so the result has one entry per
		// category that has text in lng. Entries are ordered by id rather than by category_order,
		// and the method returns null when nothing matches.
		String SQL = "SELECT A.category_item_id, A.category_item_title, A.category_item_description, A.category_item_lng " +
				"FROM category_item AS A " +
				"INNER JOIN category B ON " +
				" (B.category_id_cat = A.category_item_id) " +
				" WHERE A.category_item_lng = ? AND B.category_id_mun = " + idmun + " ORDER BY A.category_item_id ASC";
		
		try {
			c = this.db.rawQuery(SQL, new String[] { lng });
			c.moveToFirst();
			if (c.getCount() > 0) {
				arr = new CategoryItemData[c.getCount()];
				int i = 0;
				do {
					CategoryItemData item = new CategoryItemData();
					item.setIdCat(Integer.parseInt(c.getString(0)));
					item.setTitle(c.getString(1));				
					item.setDescription(c.getString(2));
					item.setLng(c.getString(3));
					arr[i++] = item;
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			Log.e("ReadAll", "Error: " + e.getMessage());
		} finally { if (c != null) c.close(); }
		return arr;
	}
	
	/**
	 * Deletes the id in every language without checking whether a category row still uses it,
	 * unlike the guarded delete in SQLCategory.
	 */
	public void deleteData(CategoryItemData item){
		final String id = String.valueOf(item.getIdCat());
		String[] args = new String[] { id };
		this.db.delete("category_item", "category_item_id=?", args);
	}
}
