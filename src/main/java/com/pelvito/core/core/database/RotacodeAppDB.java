/*
 * Keeps one SQLCipher-encrypted SQLite database for the app. On first use, getInstance encrypts
 * the file if it is still plain, then builds the single helper. openDatabase and closeDatabase
 * share one static connection through a reference count. The SQLiteOpenHelper callbacks either
 * create the eleven tables or step an older schema forward one version at a time, and the version
 * 2 step also copies settings from preferences into the new param table. getInstance must run
 * before openDatabase or recreateAllTables, because both open through the stored helper rather
 * than through this.
 */
package com.pelvito.core.core.database;

import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_Config_Parameters;
import com.pelvito.core.core.helpers.HelperSQLCipher;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersPreferences;
import com.pelvito.core.model.data.ParamData;

import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Open helper that is used as a singleton. Schema changes need three edits: the create statement
 * in createAllTables, a new case in onUpgrade, and a higher DB_VERSION.
 */
public class RotacodeAppDB extends SQLiteOpenHelper {
		/**
		 * Schema version handed to SQLiteOpenHelper. When a stored database reports a lower
		 * number, onUpgrade runs every step from that number up to 11, so raising this to 13 needs
		 * a matching case 12.
		 */
		private static final int DB_VERSION = 12;			

		/**
		 * Static connection shared by every caller of openDatabase. It is assigned only when the
		 * open count goes from 0 to 1, and closed only when the count returns to 0.
		 */
		private static SQLiteDatabase db; 					// SQLite Database	
		/**
		 * Single helper built lazily by getInstance. openDatabase and recreateAllTables call it
		 * directly, so it must already be set when they run.
		 */
		private static RotacodeAppDB mDbHelper=null; 			// Database Open/Upgrade Helper
        /**
         * Number of openDatabase calls not yet matched by closeDatabase. Each open must be paired
         * with exactly one close, or the shared connection stays open or is closed under another
         * user.
         */
        private AtomicInteger mOpenCounter = new AtomicInteger();
        /**
         * Context kept for the password resource in openDatabase and for the preference reads done
         * during onUpgrade. Because the helper is a singleton, it is the context of the first
         * getInstance caller.
         */
        private Context context;
        
        /**
         * The trailing space matters, because table names are appended directly to form the DROP
         * statement.
         */
        private static final String BORRAR_TABLA = "drop table if exists ";
	    
		/**
	     * Version 1: Añadido campo menu_NatID a la tabla menu. 
	     * Version 2: Añadida tabla Provincias. Parametros configuración básicos
	     * Version 3: Añadido campo plus(code), nat_id a servicios.
	     * Version 6: Añadido campo seguridad tabla menu, Identificacion
	     * Version 8: añadido la key de cifrado
	     * Version 9: añadida la portada
	     * Version 10: añadida Padron a la identificacion
	     * Version 11: añadida Ayuda online a UP e ID
	     */
		
		public RotacodeAppDB(Context context) {
            // The file name comes from the same string resource that getInstance checks and
            // encrypts, so both always refer to the same file. No cursor factory is passed, so the
            // library default is used.
            super(context, context.getString(R.string.name_database), null, DB_VERSION,
                  new SQLiteDatabaseHook() {
								// Nothing has to run before the key is applied.
								public void preKey(SQLiteDatabase database) {
                                }
						
								// Runs after the key is set, when the file can be read with the
								// password.
								public void postKey(SQLiteDatabase database) {
										database.rawExecSQL("PRAGMA cipher_migrate");
								}
						});
            // Must be stored here because openDatabase and onUpgrade read it later. The superclass
            // constructor does not keep it for this class.
            this.context = context;
            
		}
		//Borro todas las tablas - Delete tables
		synchronized private void deleteAllTables(SQLiteDatabase db) {
			// Each drop uses IF EXISTS, so this works on a database where some tables were never
			// created, such as one that stopped part way through an upgrade. The list must cover
			// every table createAllTables makes, or the later CREATE fails on a leftover table.
			db.execSQL(BORRAR_TABLA + "installation");
       	    db.execSQL(BORRAR_TABLA + "param");
            db.execSQL(BORRAR_TABLA + "cityhall");
            db.execSQL(BORRAR_TABLA + "province");
            db.execSQL(BORRAR_TABLA + "menu");
            db.execSQL(BORRAR_TABLA + "menu_item");
            db.execSQL(BORRAR_TABLA + "category");
            db.execSQL(BORRAR_TABLA + "category_item");
            db.execSQL(BORRAR_TABLA + "services");
            db.execSQL(BORRAR_TABLA + "services_item");
            db.execSQL(BORRAR_TABLA + "identification");
	        }

		
		// Devuelve la instancia de si mismo
		public static synchronized RotacodeAppDB getInstance(Context context) {
			// Creation happens once per process. After that, the context argument is ignored.
			if (mDbHelper==null)
			{
				//si la BBDD no está encriptada la encripto
				if (HelperSQLCipher.getDatabaseState(context, context.getString(R.string.name_database))== HelperSQLCipher.State.UNENCRYPTED){
					//encripto
					HelperSQLCipher.encrypt(context, context.getString(R.string.name_database), context.getString(R.string.pwd_database));
				}
			
				// Built only after any encryption, and with the caller's context, which then stays
				// with the singleton.
				mDbHelper = new RotacodeAppDB(context);
			}
			return mDbHelper;
		}
		
		/**
		 * Must be paired with a prior openDatabase. When the last user releases it (count reaches
		 * 0), the shared connection is closed and the next openDatabase reopens it.
		 */
		public synchronized void closeDatabase() {
			// The count is decremented before the check, so only the call that brings it to
			// exactly 0 closes the connection.
			int val = mOpenCounter.decrementAndGet();
			if (val == 0) {
                db.close();
            }
		}
		
		//Crea todas las tablas
    public void createAllTables(SQLiteDatabase db) {

        // The installation table's statement lives in SQLInstallation, and case 7 of onUpgrade
        // reuses the same one.
        db.execSQL(SQLInstallation.tabla);
        // Holds the municipality's configuration, one row per param_id_mun. The column list is the
        // same one case 2 of onUpgrade creates, so a new column has to be added here, in case 2
        // and in a new ALTER step.
        db.execSQL("create table param (param_id_mun integer, whitCat tinyint(1), logo varchar(256), color varchar(6), candado tinyint(1), multisel tinyint(1), hot_change tinyint(1), sel_options tinyint(1), sel_provincias tinyint(1), image_portrait varchar(256), image_landscape varchar(256), fontTITand tinyint(3), fontTXTand tinyint(3), fontTAMand tinyint(3), designPpal tinyint(3), designOpc tinyint(3), menuMuniFondo varchar(6), menuMuniRedondo tinyint(1), menuMuniTXT varchar(6), menuMuniTexto varchar(150), menuColorFondo varchar(6), menuColorFondoSel varchar(6), menuColorTXT varchar(6), menuColorTXTsel varchar(6), menuColorBadge varchar(6), menuColorBadgeTXT varchar(6), menuConLinea tinyint(1), menuColorLinea varchar(6), mppalColorFondoCM varchar(6), mppalColorTXTCM varchar(6), mppalColorFondo varchar(6), mppalColorFondoSel varchar(6), mppalColorTIT varchar(6), mppalColorTXT varchar(6), mppalColorBadge varchar(6), mppalColorBadgeTXT varchar(6), mppalConLinea tinyint(1), mppalColorLinea varchar(6), mopcColorFondo varchar(6), mopcColorFondoSel varchar(6), mopcColorTIT varchar(6), mopcColorTXT varchar(6), mopcColorBadge varchar(6), mopcColorBadgeTXT varchar(6), mopcConLinea tinyint(1), mopcColorLinea varchar(6), cfgColorFondo varchar(6), cfgColorCAT varchar(6), cfgColorTIT varchar(6), cfgColorTXT varchar(6), cfgConLinea tinyint(1), cfgColorLinea varchar(6), cfgColorCheck varchar(6), imgPieMenu varchar(255), imgLogoIdentidad varchar(255), tipoCredenciales tinyint(1), identificacionUP tinyint(1), identificacionPadron tinyint(1), identificacionID tinyint(1), identificacionRS tinyint(1), identificacionH tinyint(1), btnOlvido tinyint(1), btnRegistro tinyint(1), registroURL varchar(255), olvidoURL varchar(255), redSocURL varchar(255), login tinyint(1), ayuda tinyint(1), ayudaURL varchar(255), bkUsuario tinyint(1), btnHelp tinyint(1), helpURL varchar(255), tipoPortada tinyint(1), zipPortada varchar(255), datePortada integer DEFAULT 0, PRIMARY KEY (param_id_mun))");
        // Rows are keyed by id, province and language, so the same city appears once per language.
        db.execSQL("create table cityhall (id integer, id_prov integer, description varchar(256), idioma varchar(5), codigo varchar(256), PRIMARY KEY (id, id_prov, idioma))");
        // Province names are stored once per language, with province_lng as part of the key.
        db.execSQL("create table province (province_id integer, province_name varchar(256), province_lng varchar(5), PRIMARY KEY (province_id, province_lng))");
        // menu_idNat, menu_security and menu_plus are part of the fresh table, while older
        // databases receive them from cases 1 and 6 of onUpgrade.
        db.execSQL("create table menu (menu_id_mun integer, menu_id integer, menu_order integer, menu_type integer, menu_icon varchar(256), menu_url varchar(256), menu_dateupdate integer, menu_idNat integer, menu_security tinyint(1), menu_plus varchar(50), PRIMARY KEY (menu_id_mun, menu_id))");
        // Titles are stored per language under the composite key of item id and language.
        db.execSQL("create table menu_item (menu_item_id integer, menu_item_title varchar(64), menu_item_lng varchar(5), PRIMARY KEY (menu_item_id, menu_item_lng))");
        db.execSQL("create table category (category_id_mun integer, category_id_cat integer, category_order integer, category_icon varchar(256), category_dateupdate integer, PRIMARY KEY (category_id_mun, category_id_cat))");
        db.execSQL("create table category_item (category_item_id integer, category_item_title varchar(64), category_item_description varchar(256), category_item_lng varchar(5), PRIMARY KEY (category_item_id, category_item_lng))");
        // A service is identified by municipality, category and service id together.
        // services_id_nat and services_plus come from case 3 on upgraded databases.
        db.execSQL("create table services (services_id_mun integer, services_id_cat integer, services_id_serv integer, services_order integer, services_security integer, services_type integer, services_icon varchar(256), services_url varchar(256), services_dateupdate integer, services_new integer, services_id_nat integer, services_plus varchar(50), PRIMARY KEY (services_id_mun, services_id_cat,services_id_serv))");
        db.execSQL("create table services_item (services_item_id integer, services_item_title varchar(64), services_item_description varchar(256), services_item_lng varchar(5), PRIMARY KEY (services_item_id, services_item_lng))");
        // One row per municipality, with the help flag defaulting to 1. The padron columns are
        // included here and in case 6, which is why the ALTERs in case 10 can fail.
        db.execSQL("create table identification (identification_id_mun integer, identification_userlogin tinyint(1), identification_username_up varchar(256), identification_typdoc_id tinyint(1), identification_numdoc_id varchar(256), identification_use_fingerprint tinyint(1), identification_showhelp tinyint(1) DEFAULT 1, identification_username_padron varchar(100), identification_surname1_padron varchar(100), identification_surname2_padron varchar(100), identification_birthday_padron varchar(100), identification_numdoc_padron varchar(100), PRIMARY KEY (identification_id_mun))");

    }                
    
	/**
	 * Called by SQLiteOpenHelper only when the file has no schema version yet. The full current
	 * schema is built directly, and no upgrade step runs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
            createAllTables(db);
        }
    
	/**
	 * Called by SQLiteOpenHelper when the stored version is lower than DB_VERSION. Each version
	 * between the two gets its own step.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Declared outside the switch so that case 2 can assign it. No other case uses it.
			ParamData paramBase;
			Log.i("DatabaseHelper","Upgrading database to version " + newVersion);
		        
			// The loop variable is the version being upgraded from, so case N moves the schema
			// from N to N+1. For example, oldVersion 9 with newVersion 12 runs cases 9, 10 and 11
			// in that order. Cases must stay in version order because later steps alter tables
			// that earlier steps create.
			for (int upgradeTo = oldVersion; upgradeTo < newVersion; upgradeTo++) {
					switch (upgradeTo) {
				        case 1:
				                // DEFAULT 0 gives existing menu rows a value instead of NULL.
				                db.execSQL("ALTER TABLE menu ADD COLUMN menu_idNat INTEGER DEFAULT 0");
				                break;
				        case 2: 
				        		//provincias
				        		db.execSQL("create table province (province_id integer, province_name varchar(256), province_lng varchar(5), PRIMARY KEY (province_id, province_lng))");
				        		//codigo
				                db.execSQL("ALTER TABLE cityhall ADD COLUMN codigo VARCHAR(256) DEFAULT ''");
				                
				                //config
				        		db.execSQL("create table param (param_id_mun integer, whitCat tinyint(1), logo varchar(256), color varchar(6), candado tinyint(1), multisel tinyint(1), hot_change tinyint(1), sel_options tinyint(1), sel_provincias tinyint(1), image_portrait varchar(256), image_landscape varchar(256), fontTITand tinyint(3), fontTXTand tinyint(3), fontTAMand tinyint(3), designPpal tinyint(3), designOpc tinyint(3), menuMuniFondo varchar(6), menuMuniRedondo tinyint(1), menuMuniTXT varchar(6), menuMuniTexto varchar(150), menuColorFondo varchar(6), menuColorFondoSel varchar(6), menuColorTXT varchar(6), menuColorTXTsel varchar(6), menuColorBadge varchar(6), menuColorBadgeTXT varchar(6), menuConLinea tinyint(1), menuColorLinea varchar(6), mppalColorFondoCM varchar(6), mppalColorTXTCM varchar(6), mppalColorFondo varchar(6), mppalColorFondoSel varchar(6), mppalColorTIT varchar(6), mppalColorTXT varchar(6), mppalColorBadge varchar(6), mppalColorBadgeTXT varchar(6), mppalConLinea tinyint(1), mppalColorLinea varchar(6), mopcColorFondo varchar(6), mopcColorFondoSel varchar(6), mopcColorTIT varchar(6), mopcColorTXT varchar(6), mopcColorBadge varchar(6), mopcColorBadgeTXT varchar(6), mopcConLinea tinyint(1), mopcColorLinea varchar(6), cfgColorFondo varchar(6), cfgColorCAT varchar(6), cfgColorTIT varchar(6), cfgColorTXT varchar(6), cfgConLinea tinyint(1), cfgColorLinea varchar(6), cfgColorCheck varchar(6), imgPieMenu varchar(255), imgLogoIdentidad varchar(255), tipoCredenciales tinyint(1), identificacionUP tinyint(1), identificacionPadron tinyint(1), identificacionID tinyint(1), identificacionRS tinyint(1), identificacionH tinyint(1), btnOlvido tinyint(1), btnRegistro tinyint(1), registroURL varchar(255), olvidoURL varchar(255), redSocURL varchar(255), login tinyint(1), ayuda tinyint(1), ayudaURL varchar(255), bkUsuario tinyint(1), btnHelp tinyint(1), helpURL varchar(255), tipoPortada tinyint(1), zipPortada varchar(255), datePortada integer DEFAULT 0, PRIMARY KEY (param_id_mun))");
				        		
				        		// Save actual configuration
					      		paramBase = new ParamData(HelpersDataBase.getInstance().getInstallation().getIdMun());
					      		// The param table is new in this step, so the current logo, color,
					      		// lock type and category flag are read from preferences to seed
					      		// its first row.
					      		paramBase.setLogo(HelpersPreferences.getInstance().retrieveParamLogo(context));
					      		// The color is stored without its leading '#' to fit the
					      		// varchar(6) column. For example, "#FF8800" becomes "FF8800".
					      		paramBase.setColor(HelpersPreferences.getInstance().retrieveParamColor(context).replace("#",""));
					      		paramBase.setCandado(HelpersPreferences.getInstance().retrieveParamTypeCandado(context));
					      		paramBase.setWithCat(HelpersPreferences.getInstance().retrieveParamWithCat(context));
					      		
					      		// The helper is built on the db being upgraded and not through
					      		// openDatabase, because the upgrade runs inside
					      		// getWritableDatabase, before the shared connection exists.
					      		SQLParam sqlParam = new SQLParam(db);
					      		sqlParam.saveUpdateParam(paramBase, WS_Config_Parameters.WS_BASE_CONFIG_PARAMETER, null);
				               
				                break;
				        case 3: 
				                db.execSQL("ALTER TABLE services ADD COLUMN services_id_nat INTEGER DEFAULT 0");
				                db.execSQL("ALTER TABLE services ADD COLUMN services_plus VARCHAR(50) DEFAULT ''");
				                
				                //Pongo por defecto con categorias segun back
				        		int whitcat =  Math.max(0, HelpersPreferences.getInstance().retrieveParamWithCat(context));
				        		// Only rows with no value yet are filled, so a whitCat already
				        		// saved, such as the one case 2 writes, is kept.
				        		db.execSQL("UPDATE param SET whitCat=" + whitcat +" WHERE whitCat IS NULL");
				                break;
				        case 4: 
					              try
					                {
					                 // All additions share one try, so the first statement that
					                 // fails skips the rest of the block and the exception is
					                 // discarded.
					                 String addColum = "ALTER TABLE param ADD COLUMN";
			                     		db.execSQL(addColum + " fontTITand tinyint(3)");
			                     		db.execSQL(addColum + " fontTXTand tinyint(3)");
			                     		db.execSQL(addColum + " fontTAMand tinyint(3)");
			                     		db.execSQL(addColum + " designPpal tinyint(3)");
			                     		db.execSQL(addColum + " designOpc tinyint(3)");
			                     		db.execSQL(addColum + " menuMuniFondo varchar(6)");
			                     		db.execSQL(addColum + " menuMuniRedondo tinyint(1)");
			                     		db.execSQL(addColum + " menuMuniTXT varchar(6)");
			                     		db.execSQL(addColum + " menuMuniTexto varchar(150)");
			                     		db.execSQL(addColum + " menuColorFondo varchar(6)");
			                     		db.execSQL(addColum + " menuColorFondoSel varchar(6)");
			                     		db.execSQL(addColum + " menuColorTXT varchar(6)");
			                     		db.execSQL(addColum + " menuColorTXTsel varchar(6)");
			                     		db.execSQL(addColum + " menuColorBadge varchar(6)");
			                     		db.execSQL(addColum + " menuColorBadgeTXT varchar(6)");
			                     		db.execSQL(addColum + " menuConLinea tinyint(1)");
			                     		db.execSQL(addColum + " menuColorLinea varchar(6)");
			                     		db.execSQL(addColum + " mppalColorFondoCM varchar(6)");
			                     		db.execSQL(addColum + " mppalColorTXTCM varchar(6)");
			                     		db.execSQL(addColum + " mppalColorFondo varchar(6)");
			                     		db.execSQL(addColum + " mppalColorFondoSel varchar(6)");
			                     		db.execSQL(addColum + " mppalColorTIT varchar(6)");
			                     		db.execSQL(addColum + " mppalColorTXT varchar(6)");
			                     		db.execSQL(addColum + " mppalColorBadge varchar(6)");
			                     		db.execSQL(addColum + " mppalColorBadgeTXT varchar(6)");
			                     		db.execSQL(addColum + " mppalConLinea tinyint(1)");
			                     		db.execSQL(addColum + " mppalColorLinea varchar(6)");
			                     		db.execSQL(addColum + " mopcColorFondo varchar(6)");
			                     		db.execSQL(addColum + " mopcColorFondoSel varchar(6)");
			                     		db.execSQL(addColum + " mopcColorTIT varchar(6)");
			                     		db.execSQL(addColum + " mopcColorTXT varchar(6)");
			                     		db.execSQL(addColum + " mopcColorBadge varchar(6)");
			                     		db.execSQL(addColum + " mopcColorBadgeTXT varchar(6)");
			                     		db.execSQL(addColum + " mopcConLinea tinyint(1)");
			                     		db.execSQL(addColum + " mopcColorLinea varchar(6)");
			                     		db.execSQL(addColum + " cfgColorFondo varchar(6)");
			                     		db.execSQL(addColum + " cfgColorCAT varchar(6)");
			                     		db.execSQL(addColum + " cfgColorTIT varchar(6)");
			                     		db.execSQL(addColum + " cfgColorTXT varchar(6)");
			                     		db.execSQL(addColum + " cfgConLinea tinyint(1)");
			                     		db.execSQL(addColum + " cfgColorLinea varchar(6)");
			                     		db.execSQL(addColum + " cfgColorCheck varchar(6)");
			                     		db.execSQL(addColum + " imgPieMenu varchar(255)");
			                     		db.execSQL(addColum + " imgLogoIdentidad varchar(255)");
					                 
				                	}catch (Exception ex){
				                		//fail silently
				                	}
		
				        		break;
				        // Version 5 needs no schema change. The empty case keeps the loop moving
				        // on to 6.
				        case 5:
					        	break;
				        case 6:
				                         //menu
				                         db.execSQL("ALTER TABLE menu ADD COLUMN menu_security tinyint(1) DEFAULT 0");
				                         db.execSQL("ALTER TABLE menu ADD COLUMN menu_plus varchar(50) DEFAULT ''");
				                         
				                		//param
				                         String addColum = "ALTER TABLE param ADD COLUMN";
				                         
			                // The param additions are grouped apart from the menu changes, so a
			                // failure here still lets the identification table be created.
			                try
			                {
			                     		db.execSQL(addColum + " tipoCredenciales tinyint(1) DEFAULT 0");
			                     		db.execSQL(addColum + " identificacionUP tinyint(1) DEFAULT 0");
			                     		db.execSQL(addColum + " identificacionID tinyint(1) DEFAULT 0");
			                     		db.execSQL(addColum + " identificacionRS tinyint(1) DEFAULT 0");
			                     		db.execSQL(addColum + " identificacionH tinyint(1) DEFAULT 0");
			                     		db.execSQL(addColum + " btnOlvido tinyint(1) DEFAULT 0");
			                     		db.execSQL(addColum + " btnRegistro tinyint(1) DEFAULT 0");
			                     	
			                     		db.execSQL(addColum + " registroURL varchar(255) DEFAULT ''");
			                     		db.execSQL(addColum + " olvidoURL varchar(255) DEFAULT ''");
			                     		db.execSQL(addColum + " redSocURL varchar(255) DEFAULT ''");
			                     		db.execSQL(addColum + " login tinyint(1) DEFAULT 0");
			                     		
			                     		db.execSQL(addColum + " ayuda tinyint(1) DEFAULT 0");
			                     		db.execSQL(addColum + " ayudaURL varchar(255)  DEFAULT ''");
			                     		db.execSQL(addColum + " bkUsuario tinyint(1)  DEFAULT 0");
			                } catch (Exception ex) {
			                    // Fails when case 2 created param with the full column list; the columns are there.
			                }
			                     		
			                     		//identification
				        		        db.execSQL("create table identification (identification_id_mun integer, identification_userlogin tinyint(1), identification_username_up varchar(256), identification_typdoc_id tinyint(1), identification_numdoc_id varchar(256), identification_use_fingerprint tinyint(1), identification_showhelp tinyint(1) DEFAULT 1, identification_username_padron varchar(100), identification_surname1_padron varchar(100), identification_surname2_padron varchar(100), identification_birthday_padron varchar(100), identification_numdoc_padron varchar(100), PRIMARY KEY (identification_id_mun))");
				                break;
				        case 7:
				        		// Reuses the same statement as createAllTables, so a database
				        		// reaching version 8 has the same installation table as a fresh
				        		// one.
				        		db.execSQL(SQLInstallation.tabla);
				        		break;
				        case 8:
				        		//cifrado
				        		try
				                {
				        			// Existing installation rows get an empty cryptoKey. Any
				        			// failure is ignored, and the loop continues with case 9.
				        			db.execSQL("ALTER TABLE installation ADD COLUMN cryptoKey varchar(256) DEFAULT ''");
				        		} catch (Exception ex) {
			                        //fail silently
			                    }
				        		break;
				        case 9:
			                try
			                {
				        		// All three portada columns share one try, so if the first one
				        		// already exists the other two are skipped.
				        		db.execSQL("ALTER TABLE param ADD COLUMN tipoPortada  tinyint(1) DEFAULT 0");
			                    db.execSQL("ALTER TABLE param ADD COLUMN zipPortada varchar(255) DEFAULT ''");
			                    db.execSQL("ALTER TABLE param ADD COLUMN datePortada integer DEFAULT 0");
			                } catch (Exception ex) {
			                    // Fails when case 2 created param with the full column list; the columns are there.
			                }
			                    
				        		break;
				        case 10:
				        		//addColumn padron
			                try
			                {
			                    // Kept in its own try so that a failure on param does not stop the
			                    // identification columns below.
			                    db.execSQL("ALTER TABLE param ADD COLUMN identificacionPadron  tinyint(1) DEFAULT 0");
			                } catch (Exception ex) {
			                    // Fails when case 2 created param with the full column list; the columns are there.
			                }
			                     //Identification padron
			                try
			                {
			                    // All five padron columns share one try, so the first existing
			                    // column skips the rest.
			                    db.execSQL("ALTER TABLE identification ADD COLUMN identification_username_padron varchar(100) DEFAULT ''");
			                    db.execSQL("ALTER TABLE identification ADD COLUMN identification_surname1_padron varchar(100) DEFAULT ''");
			                    db.execSQL("ALTER TABLE identification ADD COLUMN identification_surname2_padron varchar(100) DEFAULT ''");
			                    db.execSQL("ALTER TABLE identification ADD COLUMN identification_birthday_padron varchar(100) DEFAULT ''");
			                    db.execSQL("ALTER TABLE identification ADD COLUMN identification_numdoc_padron varchar(100) DEFAULT ''");
			                } catch (Exception ex) {
			                    // Fails when case 6 created identification with these columns; they are there.
			                }
			                    
				        		break;

				        case 11:
				        		//ayuda online
			                try
			                {
			                    // Last step of the loop while DB_VERSION is 12. Both help columns
			                    // share one try.
			                    db.execSQL("ALTER TABLE param ADD COLUMN btnHelp  tinyint(1) DEFAULT 0");
			                    db.execSQL("ALTER TABLE param ADD COLUMN helpURL varchar(255) DEFAULT ''");
			                } catch (Exception ex) {
			                    // Fails when case 2 created param with the full column list; the columns are there.
			                }
			                    
				        		break;
				        		
					}
			 }
		  }
	
		/**
		 * Must be paired with closeDatabase. The first caller opens the file with the password
		 * resource through the singleton, and later callers receive the same connection until the
		 * count drops back to 0.
		 */
		public synchronized SQLiteDatabase openDatabase() {
			// The increment and the check happen inside a synchronized method, so two threads
			// cannot both see 1 and open twice.
			int val = mOpenCounter.incrementAndGet();
	        if (val == 1) {
	                // Any pending onCreate or onUpgrade runs inside this call, on the first open
	                // of a process.
	                db = mDbHelper.getWritableDatabase(context.getString(R.string.pwd_database));
	        }
	        return db;
	    }		

	    //Borro Todas las tablas y se vuelven a crear
	    public void  recreateAllTables(SQLiteDatabase database){
	            // When no connection is passed, a writable one is opened through the singleton
	            // with the password. The open count is not changed, so closeDatabase does not
	            // account for it.
	            if (database==null){
	            	database = mDbHelper.getWritableDatabase(context.getString(R.string.pwd_database));
	            }
	            // Dropping comes first because createAllTables uses plain CREATE TABLE, which
	            // fails if a table is still there. Every row in the eleven tables is lost.
	            deleteAllTables(database);
	            createAllTables(database);
	    }
	    
}
