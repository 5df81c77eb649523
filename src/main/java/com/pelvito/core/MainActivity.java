/*
 * Runs the app's main screen: a left navigation drawer built from the local database for the
 * configured municipality, a toolbar, and one fragment container whose content is swapped by
 * string tag. Two municipality selections are kept, a configured one and an optional "hot" one;
 * when the hot one exists the "selected" getters return it, but customGUI always builds the drawer
 * from the configured one. Startup goes from onCreate through view lookup, RestTask listener
 * registration, initial GUI setup and an optional splash overlay, then into updateGUI, which picks
 * a drawer item from the launching intent and loads its fragment. Drawer clicks, back presses, new
 * intents, activity and permission results and RestTask callbacks all re-enter the same selection
 * path, which ends in replaceFrameContainerByLeftItemMenuSelected and replaceFrameContainer. A
 * static weak reference lets other code reach the live instance.
 */
package com.pelvito.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvito.core.adapter.NavigationDrawerAdapter;
import com.pelvito.core.core.enumerados.TypeCheckURL;
import com.pelvito.core.core.enumerados.TypeFromIdentification;
import com.pelvito.core.core.enumerados.TypeLocalNotificacion;
import com.pelvito.core.core.enumerados.WS_Code;
import com.pelvito.core.core.enumerados.WS_ID_Nativo;
import com.pelvito.core.core.enumerados.WS_TipoItemMenu;
import com.pelvito.core.core.enumerados.WS_TipoPortada;
import com.pelvito.core.core.enumerados.WS_TipoSecurity;
import com.pelvito.core.core.fcm.FCMMessagingService;
import com.pelvito.core.core.helpers.CustomActionBarDrawerToggle;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersCamera;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.core.helpers.HelpersHelp;
import com.pelvito.core.core.helpers.HelpersIdentification;
import com.pelvito.core.core.helpers.HelpersNotifications;
import com.pelvito.core.core.helpers.HelpersPermisos;
import com.pelvito.core.core.helpers.HelpersPicasso;
import com.pelvito.core.core.helpers.HelpersSplashImage;
import com.pelvito.core.core.ws.RestTask;
import com.pelvito.core.interfaces.UpdateNAvisosInterface;
import com.pelvito.core.interfaces.UpdateStartInterface;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.DrawerData;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.model.data.ProvinceData;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;
import com.pelvito.core.model.response.UpdateNAvisosResponse;
import com.pelvito.core.modules.categories.CategoriesFragment;
import com.pelvito.core.modules.categories.PortadaFragment;
import com.pelvito.core.modules.natives.NativeFragmentBase;
import com.pelvito.core.modules.services.ServicesFragment;
import com.pelvito.core.modules.services.model.data.ServicesData;
import com.pelvito.core.modules.settings.SettingsFragment;
import com.pelvito.core.modules.urlmenu.UrlMenuFragment;
import com.pelvito.core.natives.biid_sdk.fragments.NativeMainFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Implements three callbacks: RestTask start and notice-count updates, and identification results,
 * where the login helper later hands back the same extra object that was passed to login.
 */
public class MainActivity extends MainActivityBase implements UpdateStartInterface, UpdateNAvisosInterface, HelpersIdentification.IdentificationInterface {

	/**
	 * Request codes for startActivityForResult, routed in onActivityResult.
	 */
	private static final int __CHANGE_HOT_CITYHALL_REQUEST_CODE__ = 1;
	private static final int __CHANGE_CONFIG_CITYHALL_REQUEST_CODE__ = 2;
	private static final int __CAMERA_QR_REQUEST_CODE__ = 3;
	/**
	 * Shares the value 1 with the hot-change code, but it is only matched in
	 * onRequestPermissionsResult, a separate channel from activity results, so the two do not
	 * collide.
	 */
	private static final int __PERMISSION_CAMERA_REQUEST_CODE__ = 1;

	/**
	 * Boolean intent extra read once in updateGUI(Intent, boolean); when true the help check runs,
	 * and the extra is then removed from the intent.
	 */
	public static final String __CHECK_HELP_EXTRA__ = "checkHelp";

	/**
	 * Sentinel meaning "no drawer item", returned by the position lookups and stored in
	 * indexLeftItemMenuSelected.
	 */
	private static final int __NO_INDEX_ITEM_MENU__ = -1;

	// Referencias
	private static boolean recreatingActivityByChangeLanguage = false;
	/**
	 * Set in onCreate and cleared in onDestroy; read through getWeakReferenceActivity.
	 */
	private static WeakReference<MainActivity> weakReferenceActivity;

	// Referencias
	private ParamData paramConfigCityHall;
	/**
	 * Detail data for the configured municipality; reloaded whenever the config param changes or
	 * the language changes.
	 */
	private CityHallData dataConfigCityHall;
	/**
	 * A non-null value here is the only test existsHotCityHall makes, so clearing it
	 * (resetHotCityHall) switches every "selected" getter back to the configured municipality.
	 */
	private ParamData paramHotCityHall;
	private CityHallData dataHotCityHall;

	// Componentes de GUI
	private RelativeLayout contentRecyclerView;

	// Drawer Menu Lateral
	private CustomActionBarDrawerToggle drawerToggle;
	/**
	 * Hosts both the start (navigation) drawer and the end drawer driven by setRigthDrawer and
	 * toggleRightDrawer.
	 */
	private DrawerLayout menuLateral;
	private RelativeLayout headerLeftMenu;
	private TextView titleHeaderLeftMenu;
	private CircleImageView imgHeaderLeftMenu;
	private View separatorLineHeaderLeftMenu;
	private ImageView imgFooterLeftMenu;

	// Componentes GUI splashImage
	private ImageView splashImage;
	/**
	 * Detached from its parent by removeSplashContainer once the splash ends or is skipped.
	 */
	private ConstraintLayout splashContainer;

	// Drawer Item Menu
	private RecyclerView mRecyclerView;
	private NavigationDrawerAdapter mAdapter;
	/**
	 * Drawer items rebuilt by customGUI; null until the first rebuild, and every stored index
	 * refers to the current array.
	 */
	private DrawerData[] listItemsLeftMenu;
	/**
	 * Position in listItemsLeftMenu of the selected item, or __NO_INDEX_ITEM_MENU__.
	 */
	private int indexLeftItemMenuSelected;
	/**
	 * Tag of the fragment last placed in the container; "" after resetVariables.
	 * checkIfFragmentIsLoaded compares against it, so it must match the tag given to the
	 * transaction.
	 */
	private String selectedFragmentTag;

	/**
	 * Holds the QR camera item between launching the camera and onActivityResult, where its plus
	 * fields are passed on with the scanned URL; cleared after every result.
	 */
	private DrawerData cameraItemMenuSelected;
	/**
	 * True only while the Services list is shown as a sub-level below categories or a webview
	 * portada; replaceFrameContainer resets it on every call, and back and home use it to return
	 * to the categorías item.
	 */
	private boolean isServicesListInCategory;

	/**
	 * Cached PortadaFragment that replaceFrameContainer reuses for the "TagPortada" tag.
	 */
	private PortadaFragment fragmentWebViewCategory;

	/**
	 * The view references must be looked up before configInitialGUI and initSplashImage touch
	 * them, and initSplashImage runs before updateGUI so its result tells updateGUI whether to
	 * delay notification launches until the splash has ended.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Referencia
		weakReferenceActivity = new WeakReference<>(this);

		// Visual
		setContentView(R.layout.activity_main);

		// Obtener referencias
		getReferencesLayout();

		// Resister Listener
		registerListeners();

		// Obtener datos almacenados
		restoreParameter(savedInstanceState);

		// Configurar valores iniciales
		configInitialGUI();

		// Actualizar GUI
		updateGUI(getIntent(), initSplashImage());
	}

	/**
	 * Returns true only when a splash image is actually shown. The "already configured" flag lives
	 * in the HelpersSplashImage singleton, so a recreated activity (rotation, language change)
	 * skips the splash. The splash is shown only for multi-entity installations and only when a
	 * bitmap exists for the current orientation; in every other case the overlay is removed at
	 * once.
	 */
	private boolean initSplashImage() {
		if(HelpersSplashImage.getInstance().isSplashImageYaConfigurado()) {
			removeSplashContainer();
			return false;
		}
		HelpersSplashImage.getInstance().setSplashImageYaConfigurado(true);
		if(!HelpersDataBase.getInstance().isMultiEntidad()) {
			removeSplashContainer();
			return false;
		}
		// At startup both fields are still null, so this loads the param for the installation's
		// municipality and its detail data from the database.
		updateParamCityHall(this.paramConfigCityHall, this.dataConfigCityHall);
		Bitmap splashImageBitmap = HelpersSplashImage.getInstance().getSplashImage(this, this.paramConfigCityHall.getImagePortrait(), this.paramConfigCityHall.getImageLandscape());
		if(splashImageBitmap != null) {
			HelpersSplashImage.getInstance().setSplashingImage(true);
			splashContainer.setBackgroundColor(Helpers.getInstance().parserColor(this, this.paramConfigCityHall.getColor()));
			configParamLayoutSplashImage();
			splashImage.setImageBitmap(splashImageBitmap);
			splashContainer.setAlpha(1);
			// 3000 ms is the same delay updateGUI uses to postpone notification launches while the
			// splash is visible.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finishSplashingImage();
				}
			}, 3000);
			return true;
		}
		removeSplashContainer();
		return false;
	}

	/**
	 * Width and height percentages are float dimension resources read through TypedValue, so each
	 * orientation can define its own; this is reapplied after rotation.
	 */
	private void configParamLayoutSplashImage() {
		ConstraintLayout.LayoutParams layoutParamsObject = (ConstraintLayout.LayoutParams) splashImage.getLayoutParams();
		TypedValue tmpValue = new TypedValue();
		getResources().getValue(R.dimen.widthPercentageImgSplashImage, tmpValue, true);
		layoutParamsObject.matchConstraintPercentWidth = tmpValue.getFloat();
		getResources().getValue(R.dimen.heightPercentageImgSplashImage, tmpValue, true);
		layoutParamsObject.matchConstraintPercentHeight = tmpValue.getFloat();
		splashImage.setLayoutParams(layoutParamsObject);
		splashImage.requestLayout();
	}

	/**
	 * Both the delayed runnable and the rotation path can call this; because the method is
	 * synchronized and the flag is cleared before the 750 ms fade starts, only the first call
	 * animates and any later call does nothing.
	 */
	private synchronized void finishSplashingImage() {
		if(HelpersSplashImage.getInstance().isSplashingImage()) {
			HelpersSplashImage.getInstance().setSplashingImage(false);
			splashContainer.animate()
					.alpha(0)
					.setDuration(750)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							removeSplashContainer();
						}
					});
		}
	}

	/**
	 * Expects the container's parent to be a RelativeLayout; the field keeps pointing to the
	 * detached view afterwards.
	 */
	private void removeSplashContainer() {
		((RelativeLayout)splashContainer.getParent()).removeView(splashContainer);
	}

	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Uses the same key as onSaveInstanceState and restoreParameter.
		selectedFragmentTag = savedInstanceState.getString("SelectedFragmentTag");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("SelectedFragmentTag", selectedFragmentTag);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Gives null if the activity was never created, has been destroyed, or has been collected.
	 */
	public static MainActivity getWeakReferenceActivity() {
		if(weakReferenceActivity != null) {
			return weakReferenceActivity.get();
		}
		else {
			return null;
		}
	}

	/**
	 * The reference is cleared and RestTask listeners are removed before super.onDestroy, so
	 * RestTask no longer calls back into a finished activity.
	 */
	@Override
	protected void onDestroy() {
		// Referencia
		weakReferenceActivity = null;

		// Dejar de escuchar listener
		unRegisterListeners();

		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle's indicator with the drawer state after any state restore.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		checkSplashingImageRotate();
		if(drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * While the splash is showing, reloads the bitmap for the new orientation and resizes it; if
	 * no image exists for that orientation the splash ends early.
	 */
	private void checkSplashingImageRotate() {
		if(HelpersSplashImage.getInstance().isSplashingImage()) {
			Bitmap splashImageBitmap = HelpersSplashImage.getInstance().getSplashImage(this, this.paramConfigCityHall.getImagePortrait(), this.paramConfigCityHall.getImageLandscape());
			if(splashImageBitmap != null) {
				configParamLayoutSplashImage();
				splashImage.setImageBitmap(splashImageBitmap);
			}
			else {
				finishSplashingImage();
			}
		}
	}

	/**
	 * Back closes the drawer first. In the "NativeMainFIMO" area it returns to NativeMainFragment
	 * if another native screen is showing. At the root list it finishes the activity; anywhere
	 * else it goes back to the categorías item.
	 */
	@Override
	public void onBackPressed() {
		// Si el menú lateral está abierto
		if(CustomActionBarDrawerToggle.getMenuLateralAbierto()) {
			cerrarMenuLateral();
		}
		else {
			if(selectedFragmentTag.equals("NativeMainFIMO")) {
				Fragment nativeFragment = fragmentManager.findFragmentByTag("NativeMainFIMO");
				// Si no estamos en el fragment principal del nativo, volvemos a él
				if(nativeFragment != null && (!(nativeFragment instanceof NativeMainFragment) || !nativeFragment.isVisible())) {
					replaceNativeFragment(NativeMainFragment.class, null, false, true);
					return;
				}
			}
			// Finishes only at the root of the current municipality. With isWithCat true the root
			// is "Categories" or "TagPortada"; with isWithCat false it is "Services" or
			// "TagPortada". For example, isWithCat true with "Settings" shown fails the first
			// clause, so the categorías item is reloaded instead.
			if(!isServicesListInCategory
					&& (!getParamCityHallSelected().isWithCat() || selectedFragmentTag.equals("Categories") || selectedFragmentTag.equals("TagPortada"))
					&& (getParamCityHallSelected().isWithCat() || selectedFragmentTag.equals("Services") || selectedFragmentTag.equals("TagPortada"))) {
				finish();
			}
			else {
				updateGUISelectingTypeLeftItemMenu(WS_TipoItemMenu.TIPO_ITEM_MENU_CATEGORIAS, true, false, true, null);
			}
		}
	}

	/**
	 * Home acts as "up" inside a category's service list. Otherwise it toggles the start drawer,
	 * and opening the drawer also asks RestTask for fresh notice counts, which arrive in
	 * updateNAvisos.
	 */
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			if(this.isServicesListInCategory && checkIfFragmentIsLoaded("Services")) {
				updateGUISelectingTypeLeftItemMenu(WS_TipoItemMenu.TIPO_ITEM_MENU_CATEGORIAS, true, false, true, null);
			} else {
				// Si el menú lateral está abierto
				if(CustomActionBarDrawerToggle.getMenuLateralAbierto()) {
					cerrarMenuLateral();
				}
				else {
					RestTask.getInstance(getApplicationContext()).sendUpdateNAvisos();
					menuLateral.openDrawer(GravityCompat.START);
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Handles notification taps while this instance already exists, as when goToMainActivity
	 * brings it forward with CLEAR_TOP and SINGLE_TOP. Only local notifications are acted on:
	 * messages open the alerts item, "plus" messages open a URL after any login, and chat-service
	 * messages open the service.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if(intent == null) {
			return;
		}

		Bundle extras = intent.getExtras();
		if(extras != null) {
			switch (FCMMessagingService.getTypeNotification(extras)) {
				case TYPE_NOTIFICATION_LOCAL:
					switch (FCMMessagingService.getTypeLocalNotification(extras)) {
						case TYPE_LOCAL_NOTIFICATION_MESSAGE: {
							updateGUISelectingTypeLeftItemMenu(WS_TipoItemMenu.TIPO_ITEM_MENU_ALERTAS, true, false, true, null);
						}
						break;
						case TYPE_LOCAL_NOTIFICATION_MESSAGE_PLUS: {
							launchPlusNotification(extras);
						}
						break;
						case TYPE_LOCAL_NOTIFICATION_MESSAGE_CHAT_SERVICE: {
							launchChatService(extras);
						}
						break;
						default:
							break;
					}
					break;
				default:
					break;
			}
			// Cerramos el menú pr si quedó abierto.
			cerrarMenuLateral();
			// Le quitamos la variable local para que no vuelva a abrirse la notificación
			extras.remove("TypeNotification");
		}
	}

	/**
	 * Chooses the first drawer item: Settings right after a language recreation, otherwise
	 * categorías unless a local notification asks for alerts or a chat service. "Plus" and
	 * chat-service launches are delayed 3000 ms while the splash is showing.
	 */
	private void updateGUI(Intent intent, boolean splashing) {
		final Bundle extras = intent.getExtras();
		WS_TipoItemMenu typeItemMenu;
		DrawerData itemMenu = null;
		boolean updateParamMunicipy = true;
		// The flag is static so it survives recreate(); it is set by
		// recreateActivityByChangeLanguage and consumed here once.
		if(recreatingActivityByChangeLanguage) {
			typeItemMenu = WS_TipoItemMenu.TIPO_ITEM_MENU_CONFIG;
			recreatingActivityByChangeLanguage = false;
		}
		else {
			typeItemMenu = WS_TipoItemMenu.TIPO_ITEM_MENU_CATEGORIAS;
			if(extras != null) {
				switch (FCMMessagingService.getTypeNotification(extras)) {
					case TYPE_NOTIFICATION_LOCAL: {
						TypeLocalNotificacion typeLocalNotificacion = FCMMessagingService.getTypeLocalNotification(extras);
						switch (typeLocalNotificacion) {
							case TYPE_LOCAL_NOTIFICATION_MESSAGE:
								typeItemMenu = WS_TipoItemMenu.TIPO_ITEM_MENU_ALERTAS;
								break;
							case TYPE_LOCAL_NOTIFICATION_MESSAGE_PLUS: {
								if(!splashing) {
									launchPlusNotification(extras);
								}
								else {
									// Se espera a que termine la imagen de splash
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											launchPlusNotification(extras);
										}
									}, 3000);
								}
							}
								break;
							case TYPE_LOCAL_NOTIFICATION_MESSAGE_CHAT_SERVICE: {
								if(!splashing) {
									// customGUI must run before launchChatService so the drawer
									// list exists for the URL lookup; passing false keeps
									// launchChatService from selecting the item, and it is
									// selected below instead. updateParamMunicipy becomes false
									// because params were just loaded.
									updateParamCityHall(paramConfigCityHall, dataConfigCityHall);
									customGUI(false);
									itemMenu = launchChatService(extras, false);
									updateParamMunicipy = false;
								}
								else {
									// Se espera a que termine la imagen de splash
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											launchChatService(extras);
										}
									}, 3000);
								}
							}
								break;
							default:
								break;
						}
					}
						break;
					default:
						break;
				}
			}
		}
		// itemMenu is set only when the chat service matched a drawer item that needed no login.
		if(itemMenu != null) {
			updateGUISelectingTypeLeftItemMenu(itemMenu, true, updateParamMunicipy, true, null);
		}
		else {
			updateGUISelectingTypeLeftItemMenu(typeItemMenu, true, updateParamMunicipy, true, null);
		}
		if(extras != null) {
			if(extras.getBoolean(__CHECK_HELP_EXTRA__, false)) {
				HelpersHelp.getInstance().checkHelpType(paramConfigCityHall);
			}
			// Le quitamos las variables para que no vuelvan a procesarse
			intent.removeExtra("TypeNotification");
			intent.removeExtra(__CHECK_HELP_EXTRA__);
		}
	}

	private synchronized void updateGUI(boolean updateTitle, boolean fromWebService) {
		updateGUI(paramConfigCityHall, dataConfigCityHall, updateTitle, fromWebService);
	}

	/**
	 * updateParamCityHall reloads from the database for any null argument. A web-service refresh
	 * updates the visible fragment in place when it still fits the selected municipality's portada
	 * type, and otherwise swaps in the right one; other callers reload the current tag or, with
	 * none, the selected item. For example, if the type changes from LISTADO to WEBVIEW while
	 * "Categories" is shown, none of the in-place branches match and "TagPortada" is loaded.
	 */
	private synchronized void updateGUI(ParamData newParamCityHall, CityHallData newDataCityHall, boolean updateTitle, boolean fromWebService) {
		updateParamCityHall(newParamCityHall, newDataCityHall);
		customGUI(updateTitle);
		if(fromWebService) {
			// None of the portada fragments is visible: only a visible Settings screen is
			// refreshed, and other screens are left as they are.
			if(!checkIfFragmentIsLoaded("Categories") && !checkIfFragmentIsLoaded("Services") && !checkIfFragmentIsLoaded("TagPortada")) {
				if(checkIfFragmentIsLoaded("Settings")) {
					((SettingsFragment)fragmentManager.findFragmentByTag("Settings")).updateGUI();
				}
			}
			else {
				ParamData paramCityHallSelected = getParamCityHallSelected();
				if(paramCityHallSelected.isWithCat() && checkIfFragmentIsLoaded("Categories") && paramCityHallSelected.getTipoPortadaEnum() == WS_TipoPortada.TIPO_PORTADA_LISTADO) {
					((CategoriesFragment)fragmentManager.findFragmentByTag("Categories")).updateGUI(false);
				}
				else if(checkIfFragmentIsLoaded("TagPortada") && paramCityHallSelected.getTipoPortadaEnum() == WS_TipoPortada.TIPO_PORTADA_WEBVIEW) {
					((PortadaFragment)fragmentManager.findFragmentByTag("TagPortada")).updateGUI();
				}
				else if(!paramCityHallSelected.isWithCat() && checkIfFragmentIsLoaded("Services") && paramCityHallSelected.getTipoPortadaEnum() == WS_TipoPortada.TIPO_PORTADA_LISTADO) {
					((ServicesFragment)fragmentManager.findFragmentByTag("Services")).updateGUI(true, false);
				}
				else if(isServicesListInCategory && checkIfFragmentIsLoaded("Services")) {
					((ServicesFragment)fragmentManager.findFragmentByTag("Services")).updateGUI(true, false);
				}
				else {
					// El tipo de portada ha cambiado: se carga el fragment correspondiente
					String fragmentTag;
					if(paramCityHallSelected.getTipoPortadaEnum() == WS_TipoPortada.TIPO_PORTADA_LISTADO) {
						fragmentTag = paramCityHallSelected.isWithCat() ? "Categories" : "Services";
					}
					else {
						fragmentTag = "TagPortada";
					}
					selectedFragmentTag = fragmentTag;
					replaceFrameContainer(fragmentTag, null);
					if(toolBar != null) {
						toolBar.setNavigationIcon(R.drawable.ic_action_menu);
					}
				}
			}
		}
		else {
			if(selectedFragmentTag != null && !"".equals(selectedFragmentTag)) {
				replaceFrameContainer(selectedFragmentTag, null);
			}
			else {
				replaceFrameContainerByLeftItemMenuSelected(null);
			}
		}
	}

	/**
	 * The initial province comes from the selected (possibly hot) municipality, and the request
	 * code encodes changeHot so onActivityResult sends the chosen param to the hot or the config
	 * update.
	 */
	public void launchChangeMunicipyActivity(boolean changeHot) {
		Intent intentActivityChangeMunicipy = new Intent(MainActivity.this, ChangeMunicipyActivity.class);
		intentActivityChangeMunicipy.putExtra("id_initial_province", getDataCityHallSelected().getIdProvincia());
		intentActivityChangeMunicipy.putExtra("is_hotChange_cityHall_selected", changeHot);
		startActivityForResult(intentActivityChangeMunicipy, changeHot ? __CHANGE_HOT_CITYHALL_REQUEST_CODE__ : __CHANGE_CONFIG_CITYHALL_REQUEST_CODE__);
		overridePendingTransition (R.anim.right_slide_in, R.anim.right_slide_out);
	}

	/**
	 * A cancelled login leaves the screen as it is.
	 */
	@Override
	public void identificationUserLoginCanceled(Object extra, TypeFromIdentification typeFromIdentification) { }

	/**
	 * Resumes the action that needed identification. The extra's shape depends on the origin:
	 * String[]{url, plus} for FROM_PUSH_PLUS, Object[]{id, title} for FROM_SERVICE, and a
	 * DrawerData otherwise, matching what launchPlusNotification, launchChatService and
	 * checkIfLaunchActivity pass to login.
	 */
	@Override
	public void identificationUserLoginSuccessfully(Object extra, TypeFromIdentification typeFromIdentification) {
		switch (typeFromIdentification) {
			case FROM_PUSH_PLUS: {
				String[] paramsLaunch = (String[])extra;
				Helpers.getInstance().launchURLWebView(this, null, paramsLaunch[0], null, paramsLaunch[1], true, TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
			}
				break;
			case FROM_SERVICE: { goToServicesDetailsIfExistsOrMainActivity();
				Object[] params = (Object[])extra;
				launchServiceDetails((int)params[0], (String)params[1]);
			}
				break;
			default: { goToMainActivity();
				DrawerData itemMenu = (DrawerData)extra;
				// The item is opened only if its id is still in the current drawer list; otherwise
				// an alert is shown. The title is updated only for URL items.
				if(getPositionItemMenuById(itemMenu.getIdMenu()) != __NO_INDEX_ITEM_MENU__) {
					itemMenuSelected(itemMenu, (itemMenu.getTypeItemMenu() == WS_TipoItemMenu.TIPO_ITEM_MENU_URL), true);
				}
				else {
					Helpers.getInstance().showAlert(this, null, getString(R.string.not_available_resource), null, null, false, null);
				}
			}
				break;
		}
	}

	/**
	 * Returns false when checkIfLaunchActivity already handled the click (a login started or a
	 * native item was opened), and true when the item was selected here with a title update.
	 */
	public boolean itemClickLeftMenu(int index) {
		if(checkIfLaunchActivity(index)) {
			return false;
		}
		itemMenuSelected(index, true, false);
		return true;
	}

	public void launchChatService(Bundle extras) {
		launchChatService(extras, true);
	}

	/**
	 * Reads "serviceid" from the extras and first looks for that service in the local database for
	 * the configured municipality and language. If none is found, it looks for a drawer URL item
	 * pointing at the service. Returns that item only when no login was needed; with selectedItem
	 * true it is also selected here.
	 */
	public DrawerData launchChatService(Bundle extras, boolean selectedItem) {
		int idMun = paramConfigCityHall.getIdMun();
		int serviceId = extras.getInt("serviceid");
		ServicesData data = HelpersDataBase.getInstance().readService(idMun, serviceId, HelpersDataBase.getInstance().getInstallation().getLang());
		if(data != null) {
			// A false result from login means no identification is pending, so the details open at
			// once; otherwise the FROM_SERVICE branch of identificationUserLoginSuccessfully runs
			// these same two calls later.
			if(!HelpersIdentification.getInstance(this).login(idMun, this, new Object[]{data.getServicesId(), data.getServicesTitle()}, data.getEnumSecurity(), TypeFromIdentification.FROM_SERVICE)) {
				goToServicesDetailsIfExistsOrMainActivity();
				launchServiceDetails(data.getServicesId(), data.getServicesTitle());
			}
		}
		else {
			DrawerData itemMenu = getItemMenuWithIdServiceInURL(serviceId);
			if(itemMenu != null) {
				// The matching URL item is already on screen as "UrlMenu", so the chat is
				// refreshed in place instead of reloading the fragment.
				if(indexLeftItemMenuSelected != __NO_INDEX_ITEM_MENU__ && listItemsLeftMenu[indexLeftItemMenuSelected].getIdMenu() == itemMenu.getIdMenu() && "UrlMenu".equals(selectedFragmentTag)) {
					goToMainActivity();
					if(checkIfFragmentIsLoaded(selectedFragmentTag)) {
						((UrlMenuFragment)fragmentManager.findFragmentByTag(selectedFragmentTag)).refreshChatService();
					}
				}
				else {
					if(!HelpersIdentification.getInstance(this).login(idMun, this, itemMenu, itemMenu.getTypeSecurityItemMenu(), TypeFromIdentification.FROM_MENU)) {
						if(selectedItem) {
							goToMainActivity();
							itemMenuSelected(itemMenu, (itemMenu.getTypeItemMenu() == WS_TipoItemMenu.TIPO_ITEM_MENU_URL), true);
						}
						return itemMenu;
					}
				}
			}
			else {
				Helpers.getInstance().showAlert(ActivityBase.getCurrentActivity(), null, getString(R.string.not_available_resource), null, null, false, null);
			}
		}
		return null;
	}

	private DrawerData getItemMenuWithIdServiceInURL(int serviceId) {
		// The first menu item whose lowercased URL contains "/c:<serviceId>", with no digit after
		// it, is returned. For example, 4 finds ".../c:4/..." but not ".../c:42".
		Pattern openIdService = Pattern.compile("/c:"+serviceId+"(?![0-9])");
		for (DrawerData item : listItemsLeftMenu) {
			String url = item.getUrl().toLowerCase();
			if(openIdService.matcher(url).find()) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Passes the id and title under the extras "serviceId" and "titleActivity".
	 */
	public void launchServiceDetails(int servicesId, String servicesTitle) {
		Intent launchService = new Intent(this, ServicesDetailActivity.class);
		launchService.putExtra("serviceId", servicesId);
		launchService.putExtra("titleActivity", servicesTitle);
		startActivity(launchService);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	/**
	 * Clears all user identifications and closes the help popup, then brings this activity to the
	 * front with CLEAR_TOP and SINGLE_TOP, which finishes activities above it and delivers the
	 * intent to onNewIntent instead of creating a new instance.
	 */
	public void goToMainActivity() {
		cerrarMenuLateral();
		HelpersIdentification.getInstance(this).clearAllUserIdentifications();
		HelpersHelp.getInstance().closePopupHelp(true);
		Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
		mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mainActivity);
	}

	/**
	 * If a ServicesDetailActivity exists it is brought forward, clearing activities above it;
	 * otherwise this activity is.
	 */
	private void goToServicesDetailsIfExistsOrMainActivity() {
		if(ServicesDetailActivity.existsServicesDetailsCreated()) {
			Intent launchService = new Intent(this, ServicesDetailActivity.class);
			launchService.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(launchService);
		}
		else {
			goToMainActivity();
		}
	}

	@Override
	public void updateStart(int result, String message, ParamData param, ArrayList<CityHallData> cityHalls, ArrayList<ProvinceData> provinces, ArrayList<MenuData> menus, ArrayList<MenuItemData> menuItems, ArrayList<CategoryData> categories, ArrayList<CategoryItemData> categoryItems, ArrayList<ServiceData> services, ArrayList<ServiceItemData> serviceItems) {
		// Only a successful start refresh updates the GUI; the null arguments force the params to
		// be reread from the database.
		if(result == WS_Code.WS_CODE_OK) {
			updateGUI(null, null, false, true);
		}
	}

	private boolean isChatServiceFromItemMenu(DrawerData item) {
		return item != null && item.getTypeIdNativo() == WS_ID_Nativo.CHAT_SERVICE;
	}

	/**
	 * Takes the digits after "/c:"; for ".../c:42/x" the match is "/c:42", and skipping its first
	 * 3 characters leaves "42". Gives null for non chat-service items or URLs without that
	 * segment.
	 */
	private Integer getIdServiceContentFromItemMenu(DrawerData item) {
		if (isChatServiceFromItemMenu(item)) {
			Pattern pattern = Pattern.compile("/c:([0-9]+)");
			Matcher matcher = pattern.matcher(item.getUrl());
			if (matcher.find()) {
				return Integer.valueOf(item.getUrl().substring(matcher.start() + 3, matcher.end()));
			}
		}
		return null;
	}

	/**
	 * True only when the tag is the current one and a fragment with that tag exists and is
	 * visible, so a stale fragment under an old tag does not count.
	 */
	private boolean checkIfFragmentIsLoaded(String tagFragment) {
		return(this.selectedFragmentTag.equals(tagFragment) && fragmentManager.findFragmentByTag(tagFragment) != null && fragmentManager.findFragmentByTag(tagFragment).isVisible());
	}

	/**
	 * For URL and native items, a started login closes the drawer and ends the click. Native items
	 * other than FIRMA_MOBILE_SERVICES are then opened here without a title update. Everything
	 * else returns false so that itemClickLeftMenu selects it.
	 */
	private boolean checkIfLaunchActivity(int indexSelected) {
		DrawerData item = listItemsLeftMenu[indexSelected];
		switch(item.getTypeItemMenu()) {
			case TIPO_ITEM_MENU_URL:
			case TIPO_ITEM_MENU_NATIVO:
				if(HelpersIdentification.getInstance(this).login(paramConfigCityHall.getIdMun(), this, item, item.getTypeSecurityItemMenu(), TypeFromIdentification.FROM_MENU)) {
					cerrarMenuLateral();
					return true;
				}
				// Nativo distinto de firmaMobileServices: se selecciona sin actualizar el título
				if(item.getTypeItemMenu() == WS_TipoItemMenu.TIPO_ITEM_MENU_NATIVO && item.getTypeIdNativo() != WS_ID_Nativo.FIRMA_MOBILE_SERVICES) {
					cerrarMenuLateral();
					itemMenuSelected(indexSelected, false, false);
					return true;
				}
				// En otro caso salimos y se carga el item
				break;
		}
		return false;
	}

	public void actualizarBadgeCarrito() {
		// The cart row is the first drawer item whose URL contains "wanna_carrito"; it is redrawn
		// only if found.
		int indexCarrito = getPositionCarritoItemMenu();
		if (indexCarrito != __NO_INDEX_ITEM_MENU__) {
			mAdapter.notifyItemChanged(indexCarrito);
		}
	}

	public void updateContadorPortada() {
		// Reruns the portada's start JavaScript only when the portada is the visible fragment.
		if (checkIfFragmentIsLoaded("TagPortada")) {
			PortadaFragment portadaFrag = (PortadaFragment) fragmentManager.findFragmentByTag("TagPortada");
			portadaFrag.executeAppIniJavascript();
		}
	}

	/**
	 * Without a drawer list the title is cleared. With no selected item, only the "NativeMainFIMO"
	 * screen gets a fixed title and any other title stays as it was.
	 */
	public void updateTitle() {
		if (listItemsLeftMenu == null) {
			setTitle("");
			return;
		}
		if(indexLeftItemMenuSelected == __NO_INDEX_ITEM_MENU__) {
			if(selectedFragmentTag.equals("NativeMainFIMO")) {
				setTitle( getString(R.string.virtual_item_native_menu_fms));
			}
			return;
		}
		setTitle(listItemsLeftMenu[indexLeftItemMenuSelected].getTitle());
	}

	private void ocultarTeclado() {
		// Hides the soft keyboard using the focused view's window token; nothing happens without
		// focus.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	private void getReferencesLayout() {
		contentRecyclerView = findViewById(R.id.contentRecyclerView);
		mRecyclerView = findViewById(R.id.RecyclerView);
		splashContainer = findViewById(R.id.splashContainer);
		splashImage = findViewById(R.id.splashImage);
		menuLateral = findViewById(R.id.DrawerLayout);
		headerLeftMenu = findViewById(R.id.headerLeftMenu);
		titleHeaderLeftMenu = findViewById(R.id.titleHeaderMenuLateral);
		imgHeaderLeftMenu = findViewById(R.id.imgHeaderLeftMenu);
		separatorLineHeaderLeftMenu = findViewById(R.id.headerDrawerSeparator);
		imgFooterLeftMenu = findViewById(R.id.imgFooterLeftMenu);
	}

	/**
	 * Paired with unRegisterListeners in onDestroy; RestTask then delivers updateStart and
	 * updateNAvisos to this instance.
	 */
	private void registerListeners() {
		RestTask.getInstance(getApplicationContext()).setUpdateStartMunicipyInterface(this);
		RestTask.getInstance(getApplicationContext()).setUpdateNAvisosInterface(this);
	}

	private void unRegisterListeners() {
		RestTask.getInstance(getApplicationContext()).removeUpdateStartMunicipyInterface(this);
		RestTask.getInstance(getApplicationContext()).setUpdateNAvisosInterface(null);
	}

	/**
	 * Runs before any fragment replacement, since replaceFrameContainer needs fragmentManager and
	 * the drawer adapter.
	 */
	private void configInitialGUI() {
		// Valores iniciales
		resetVariables();
		// Fragment Management
		fragmentManager = getSupportFragmentManager();
		// Toolbar
		configToolBar(true);
		// Configuración inicial del menú lateral
		mRecyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.this));
		mAdapter = new NavigationDrawerAdapter();
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setHasFixedSize(true);
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		mRecyclerView.setItemAnimator(itemAnimator);
		// Drawer
		drawerToggle = new CustomActionBarDrawerToggle(this, menuLateral, R.string.app_name, R.string.app_name);
		drawerToggle.setHomeAsUpIndicator(R.drawable.ic_action_menu);
		menuLateral.addDrawerListener(drawerToggle);

		// Adds overscroll bounce to the vertical drawer list (orientation 0).
		OverScrollDecoratorHelper.setUpOverScroll(mRecyclerView, 0);
	}

	private void resetVariables() {
		selectedFragmentTag = "";
	}

	/**
	 * Reads "url", "plus", "nivel" (the security level) and "munid" (default 0) from the
	 * notification extras; if login is not required the URL opens at once, otherwise the
	 * FROM_PUSH_PLUS callback opens it.
	 */
	private void launchPlusNotification(Bundle extras) {
		String url = extras.getString("url", "");
		WS_TipoSecurity enumSecurity = WS_TipoSecurity.fromValue(extras.getInt("nivel"));
		String plusFields = extras.getString("plus", "");
		int idMun = extras.getInt("munid", 0);
		if(!HelpersIdentification.getInstance(this).login(idMun, this, new String[]{url, plusFields}, enumSecurity, TypeFromIdentification.FROM_PUSH_PLUS)) {
			Helpers.getInstance().launchURLWebView(this, null, url, null, plusFields, true, TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
		}
	}

	private void restoreParameter(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			selectedFragmentTag = savedInstanceState.getString("SelectedFragmentTag");
		}
	}

	/**
	 * Builds the fragment for a tag and commits it with state loss allowed, adding each
	 * replacement to the back stack. An unknown tag, "NativeMainFIMO" without the use_biid_sdk
	 * flag, "TagPortada" with a non-webview portada, or a portada that is only refreshed all
	 * produce no fragment: selectedFragmentTag stays unchanged, but isServicesListInCategory has
	 * already been reset to false.
	 */
	public void replaceFrameContainer(String fragmentTag, Bundle fragmentBundleParams) {
		Fragment fragment = null;
		boolean animToRight = false;
		boolean inverseAnimToRight = false;
		isServicesListInCategory = false;
		switch (fragmentTag) {
			case "Categories":
				fragment = new CategoriesFragment();
				break;
			case "NativeMainFIMO": {
				if(getResources().getBoolean(R.bool.use_biid_sdk)) {
					fragment = new NativeMainFragment();
				}
				break;
			}
			case "Offline": {
				fragment = new OfflineFragment();
				break;
			}
			case "Services":
				fragment = new ServicesFragment();
				// Services counts as a sub-level when the municipality has categories or a webview
				// portada: it slides in from the right and the toolbar shows a back arrow, which
				// onOptionsItemSelected handles as up.
				if(getParamCityHallSelected().isWithCat() || getParamCityHallSelected().getTipoPortadaEnum() == WS_TipoPortada.TIPO_PORTADA_WEBVIEW) {
					inverseAnimToRight = true;
					isServicesListInCategory = true;
					// Al estar en una categoría, cargo la flecha atrás para volver al listado anterior.
					if(toolBar != null) {
						toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
					}
				}
				break;
			case "UrlMenu":
				fragment = new UrlMenuFragment();
				break;
			case "Settings":
				fragment = new SettingsFragment();
				break;
			case "TagPortada": {
				if(getParamCityHallSelected().getTipoPortadaEnum() == WS_TipoPortada.TIPO_PORTADA_WEBVIEW) {
					/**
					 * Si es la primera vez que accedemos al fragment, lo cargamos y lo guardamos en el contenedor correspondiente.
					 * De esta forma solo se cargara una vez el WebView de el ws de portadaHTML.
					 */
					if(fragmentWebViewCategory == null) {
						fragmentWebViewCategory = new PortadaFragment();
						fragment = fragmentWebViewCategory;
					}
					/**
					 * Si no estoy en el fragmento Portada y su estado no está guardado, se reutiliza el fragment ya creado.
					 */
					else if(!checkIfFragmentIsLoaded("TagPortada") && !fragmentWebViewCategory.isStateSaved()) {
						fragment = fragmentWebViewCategory;
						// Si vengo de categorías o de la lista de servicios, se anima la vuelta al portada.
						if(checkIfFragmentIsLoaded("Categories") || checkIfFragmentIsLoaded("Services")) {
							animToRight = true;
						}
					}
					// En otro caso solo se actualiza el portada existente.
					else {
						fragmentWebViewCategory.updateGUI();
					}
				}
			}
				break;
		}
		if (fragment != null) {
			// Arguments are set even when the bundle is null, replacing any earlier ones.
			fragment.setArguments(fragmentBundleParams);
			selectedFragmentTag = fragmentTag;
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if(inverseAnimToRight) {
				fragmentTransaction.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out);
			}
			else if(animToRight) {
				fragmentTransaction.setCustomAnimations(R.anim.left_slide_in, R.anim.right_slide_out_slow);
			}
			fragmentTransaction.replace(R.id.act_main_frame_container, fragment, fragmentTag);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.addToBackStack(null);
			// Se utiliza para evitar la excepcion IllegalStateException: Can not perform this action after onSaveInstanceState
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Acts only while a native fragment is visible under "NativeMainFIMO" or when reopenMainMenu
	 * is set. The class is instantiated by reflection, so it needs an accessible no-argument
	 * constructor. The transaction is not added to the back stack, and any exception is only
	 * printed.
	 */
	@Override
	public <T extends NativeFragmentBase> void replaceNativeFragment(Class<T> fragmentClass, Bundle fragmentBundleParams, boolean reopenMainMenu, boolean animRigth) {

		if(isFragmentVisible(NativeFragmentBase.class, "NativeMainFIMO") || reopenMainMenu) {
			try {
				Fragment fragment = fragmentClass.newInstance();
				if(fragment != null) {
					selectedFragmentTag = "NativeMainFIMO";
					// replaceFragmentToId is false here because replacing by menu item would load
					// NativeMainFragment instead of the requested class; the title is updated only
					// for the main native screen.
					updateGUISelectingTypeLeftItemMenu(WS_TipoItemMenu.TIPO_ITEM_MENU_NATIVO, WS_ID_Nativo.FIRMA_MOBILE_SERVICES, (fragment instanceof NativeMainFragment), false, false, null);
					cerrarMenuLateral();
					fragment.setArguments(fragmentBundleParams);
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					if(animRigth) {
						fragmentTransaction.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out);
					}
					fragmentTransaction.replace(R.id.act_main_frame_container, fragment, selectedFragmentTag);
					fragmentTransaction.commitAllowingStateLoss();
					// Brings this activity forward when the request came while another activity
					// was on top.
					if(reopenMainMenu) {
						Intent mainActivity = new Intent(this, MainActivity.class);
						mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(mainActivity);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, and their data intent is read directly.
		if(resultCode ==  RESULT_OK) {
			switch (requestCode) {
				case __CHANGE_HOT_CITYHALL_REQUEST_CODE__:
					updateHotCityHallParam(data.getParcelableExtra("param_result_cityHall_selected"));
					break;
				case __CHANGE_CONFIG_CITYHALL_REQUEST_CODE__:
					updateConfigCityHallParam(data.getParcelableExtra("param_result_cityHall_selected"),true);
					break;
				case __CAMERA_QR_REQUEST_CODE__:
					// Opens the scanned URL together with the plus fields of the camera item
					// stored by itemMenuSelected.
					Helpers.getInstance().launchURLWebView(this, null, data.getStringExtra("url"), null, cameraItemMenuSelected.getPlus(), true, TypeCheckURL.CHECK_URL_FINISH_NONE, false, null);
					break;
			}
		}
		cameraItemMenuSelected = null;
	}

	/**
	 * The static flag survives recreate(), so the recreated activity opens Settings through
	 * updateGUI.
	 */
	public void recreateActivityByChangeLanguage() {
		recreatingActivityByChangeLanguage = true;
		this.recreate();
	}

	/**
	 * Params stay the same and only the detail data is reread in the installation's current
	 * language, for the config and, if present, the hot municipality; then the drawer is rebuilt.
	 */
	public CityHallData updateDataAfterChangeLanguage() {
		// Crear nuevo CityHall
		dataConfigCityHall = HelpersDataBase.getInstance().readDetailCityHall(paramConfigCityHall.getIdMun(), HelpersDataBase.getInstance().getInstallation().getLang());
		if(existsHotCityHall()) {
			dataHotCityHall = HelpersDataBase.getInstance().readDetailCityHall(paramHotCityHall.getIdMun(), HelpersDataBase.getInstance().getInstallation().getLang());
		}
		customGUI(true);
		return dataConfigCityHall;
	}


	/**
	 * Picking the configured municipality as the hot one is treated as a config change, which
	 * clears any hot selection. For example, with config id 10, choosing 12 sets the hot
	 * municipality while choosing 10 goes to updateConfigCityHallParam.
	 */
	private void updateHotCityHallParam(ParamData newParamCityHall) {
		if(newParamCityHall.getIdMun() != paramConfigCityHall.getIdMun()) {
			paramHotCityHall = newParamCityHall;
			dataHotCityHall = HelpersDataBase.getInstance().readDetailCityHall(paramHotCityHall.getIdMun(), HelpersDataBase.getInstance().getInstallation().getLang());
			// Actualizamos el GUI
			updateGUISelectingTypeLeftItemMenu(WS_TipoItemMenu.TIPO_ITEM_MENU_CATEGORIAS, true, false, true, null);
		}
		else {
			updateConfigCityHallParam(newParamCityHall, true);
		}
	}

	/**
	 * The boolean only decides whether the hot municipality is cleared; the drawer is always
	 * rebuilt for the new config municipality and the categorías item is reloaded.
	 */
	private void updateConfigCityHallParam(ParamData newParamConfigCityHall, boolean customGUI) {
		if(customGUI) {
			resetHotCityHall();
		}
		paramConfigCityHall = newParamConfigCityHall;
		dataConfigCityHall = HelpersDataBase.getInstance().readDetailCityHall(paramConfigCityHall.getIdMun(), HelpersDataBase.getInstance().getInstallation().getLang());
		// Actualizamos el GUI con el nuevo municipio
		updateGUISelectingTypeLeftItemMenu(WS_TipoItemMenu.TIPO_ITEM_MENU_CATEGORIAS, true, true, true, null);
	}

	/**
	 * A null argument means "reload": the param comes from the installation's municipality id, and
	 * the data from the param's id and the installation language. Passing the current fields back
	 * only rereads those that are still null.
	 */
	private void updateParamCityHall(ParamData newParamConfigCityHall, CityHallData newDataConfigCityHall) {
		if(newParamConfigCityHall != null) {
			paramConfigCityHall = newParamConfigCityHall;
		}
		else {
			paramConfigCityHall = HelpersDataBase.getInstance().readParamFromMunicipy(HelpersDataBase.getInstance().getInstallation().getIdMun());
		}
		if(newDataConfigCityHall != null) {
			dataConfigCityHall = newDataConfigCityHall;
		}
		else {
			dataConfigCityHall = HelpersDataBase.getInstance().readDetailCityHall(paramConfigCityHall.getIdMun(), HelpersDataBase.getInstance().getInstallation().getLang());
		}
	}

	private void resetHotCityHall() {
		paramHotCityHall = null;
		dataHotCityHall = null;
	}

	/**
	 * Locks or unlocks the end drawer and adds a listener that hides the keyboard whenever a
	 * drawer starts settling, opening or closing.
	 */
	public void setRigthDrawer(boolean enable) {
		menuLateral.setDrawerLockMode(enable?DrawerLayout.LOCK_MODE_UNLOCKED:DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
		menuLateral.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

			}

			@Override
			public void onDrawerOpened(@NonNull View drawerView) {

			}

			@Override
			public void onDrawerClosed(@NonNull View drawerView) {

			}

			@Override
			public void onDrawerStateChanged(int newState) {
				if(newState == DrawerLayout.STATE_SETTLING) {
					ocultarTeclado();
				}
			}
		});
	}

	/**
	 * Uses the toggle's static open flag: if a drawer is open, both drawers are closed; otherwise
	 * the end drawer opens.
	 */
	public void toggleRightDrawer(boolean open) {
		if(open) {
			// Si el menú lateral está abierto
			if(CustomActionBarDrawerToggle.getMenuLateralAbierto()) {
				cerrarMenuLateral();
			}
			else {
				menuLateral.openDrawer(GravityCompat.END);
			}
		}
		else {
			cerrarMenuLateral();
		}
	}

	/**
	 * The hot municipality overrides the configured one whenever it exists.
	 */
	public CityHallData getDataCityHallSelected() {
		return existsHotCityHall()?dataHotCityHall:dataConfigCityHall;
	}

	public CityHallData getDataConfigCityHall() {
		return dataConfigCityHall;
	}

	public ParamData getParamCityHallSelected() {
		return existsHotCityHall()?paramHotCityHall:paramConfigCityHall;
	}

	public ParamData getParamConfigCityHall() {
		return paramConfigCityHall;
	}

	public boolean existsHotCityHall() {
		return (paramHotCityHall != null);
	}

	public void cerrarMenuLateral() {
		// Closes both the start and the end drawers.
		menuLateral.closeDrawers();
	}

	@Override
	public AssetManager getAssets() {
		return getResources().getAssets();
	}

	/**
	 * Applies updateParamMunicipy once and then forwards false, as each overload in this chain
	 * does. The type is resolved with WS_ID_Nativo.NINGUNO, so non-native types match on type
	 * alone.
	 */
	private void updateGUISelectingTypeLeftItemMenu(WS_TipoItemMenu typeItemMenu, boolean updateTitle, boolean updateParamMunicipy, boolean replaceFragmentToId, Bundle fragmentBundleParams) {
		if (updateParamMunicipy) {
			updateParamCityHall(paramConfigCityHall, dataConfigCityHall);
			customGUI(false);
		}
		updateGUISelectingTypeLeftItemMenu(typeItemMenu, WS_ID_Nativo.NINGUNO, updateTitle, false, replaceFragmentToId, fragmentBundleParams);
	}

	private void updateGUISelectingTypeLeftItemMenu(WS_TipoItemMenu typeItemMenu, WS_ID_Nativo typeNativo, boolean updateTitle, boolean updateParamMunicipy, boolean replaceFragmentToId, Bundle fragmentBundleParams) {
		if (updateParamMunicipy) {
			updateParamCityHall(paramConfigCityHall, dataConfigCityHall);
			customGUI(false);
		}
		updateGUISelectingTypeLeftItemMenu(getPositionItemMenuByType(typeItemMenu, typeNativo), updateTitle, false, replaceFragmentToId, fragmentBundleParams);
	}

	/**
	 * Resolves the item by id in the current list, so a DrawerData from an older list still works
	 * if its id is present.
	 */
	private void updateGUISelectingTypeLeftItemMenu(@NonNull DrawerData menuData, boolean updateTitle, boolean updateParamMunicipy, boolean replaceFragmentToId, Bundle fragmentBundleParams) {
		if (updateParamMunicipy) {
			updateParamCityHall(paramConfigCityHall, dataConfigCityHall);
			customGUI(false);
		}
		updateGUISelectingTypeLeftItemMenu(getPositionItemMenuById(menuData.getIdMenu()), updateTitle, false, replaceFragmentToId, fragmentBundleParams);
	}

	/**
	 * Stores the index, highlights the item's id (or none for the sentinel), resets the menu icon,
	 * and optionally updates the title and loads the item's fragment.
	 */
	private void updateGUISelectingTypeLeftItemMenu(int indexItem, boolean updateTitle, boolean updateParamMunicipy, boolean replaceFragmentToId, Bundle fragmentBundleParams) {
		if(updateParamMunicipy) {
			updateParamCityHall(paramConfigCityHall, dataConfigCityHall);
			customGUI(false);
		}
		indexLeftItemMenuSelected = indexItem;
		mAdapter.setIdItemMenuSelected((indexItem != __NO_INDEX_ITEM_MENU__)? listItemsLeftMenu[indexItem].getIdMenu() : NavigationDrawerAdapter.__NO_ID_ITEM_SELECTED__);
		// Math.max turns the -1 sentinel into a scroll to the top.
		mRecyclerView.smoothScrollToPosition(Math.max(indexLeftItemMenuSelected, 0));
		if(toolBar != null) {
			toolBar.setNavigationIcon(R.drawable.ic_action_menu);
		}
		if(updateTitle) {
			updateTitle();
		}
		if(replaceFragmentToId) {
			replaceFrameContainerByLeftItemMenuSelected(fragmentBundleParams);
		}
	}

	/**
	 * Maps the selected item's type to a screen: categorías to the webview portada, Categories or
	 * Services depending on the selected municipality; config to Settings; alerts and URL items to
	 * UrlMenu; and natives only for FIRMA_MOBILE_SERVICES. Other types change nothing.
	 */
	private void replaceFrameContainerByLeftItemMenuSelected(Bundle fragmentBundleParams) {
		// Evaluar Item Menú
		if(listItemsLeftMenu == null || indexLeftItemMenuSelected == __NO_INDEX_ITEM_MENU__) {
			return;
		}

		switch (listItemsLeftMenu[indexLeftItemMenuSelected].getTypeItemMenu()) {
			case TIPO_ITEM_MENU_CATEGORIAS:
				if(getParamCityHallSelected().getTipoPortadaEnum() == WS_TipoPortada.TIPO_PORTADA_WEBVIEW) {
					replaceFrameContainer("TagPortada", fragmentBundleParams);
				}
				else {
					if (getParamCityHallSelected().isWithCat()) {
						replaceFrameContainer("Categories", fragmentBundleParams);
					} else {
						replaceFrameContainer("Services", fragmentBundleParams);
					}
				}
				break;
			case TIPO_ITEM_MENU_CONFIG:
				replaceFrameContainer("Settings", fragmentBundleParams);
				break;
			case TIPO_ITEM_MENU_ALERTAS: {
				launchURLMenuFragment(HelpersDataBase.getInstance().getInstallation().getUrlAlerts(), null, listItemsLeftMenu[indexLeftItemMenuSelected].getDateUpdate(), null);
			}
				break;
			case TIPO_ITEM_MENU_URL: {
				// For chat-service URL items the numeric id after "/c:" is also passed, so the URL
				// fragment gets it as "idChatService".
				launchURLMenuFragment(listItemsLeftMenu[indexLeftItemMenuSelected].getUrl(), listItemsLeftMenu[indexLeftItemMenuSelected].getPlus(), listItemsLeftMenu[indexLeftItemMenuSelected].getDateUpdate(), isChatServiceFromItemMenu(listItemsLeftMenu[indexLeftItemMenuSelected])?getIdServiceContentFromItemMenu(listItemsLeftMenu[indexLeftItemMenuSelected]):null);
			}
				break;
			case TIPO_ITEM_MENU_NATIVO: {
				switch (listItemsLeftMenu[indexLeftItemMenuSelected].getTypeIdNativo()) {
					case FIRMA_MOBILE_SERVICES:
						replaceFrameContainer("NativeMainFIMO", fragmentBundleParams);
						break;
				}
			}
				break;
		}
	}

	/**
	 * "idChatService" is added only when an id exists, so other URL screens get no such key.
	 */
	private void launchURLMenuFragment(String url, String plusFields, long parseAndChFieldCache, Integer updateIdChatService) {
		Bundle fragmentBundleParams = new Bundle();
		fragmentBundleParams.putString("url", url);
		fragmentBundleParams.putLong("parseAndChFieldCache", parseAndChFieldCache);
		fragmentBundleParams.putString("plusFields", plusFields);
		if(updateIdChatService != null) {
			fragmentBundleParams.putInt("idChatService", updateIdChatService);
		}
		replaceFrameContainer("UrlMenu", fragmentBundleParams);
	}

	public void resetAlertAndPushPlusNotificaciones() {
		// Clears system alert and "plus" notifications only while the alerts item is selected.
		if(listItemsLeftMenu != null && indexLeftItemMenuSelected != __NO_INDEX_ITEM_MENU__ && listItemsLeftMenu[indexLeftItemMenuSelected].getTypeItemMenu() == WS_TipoItemMenu.TIPO_ITEM_MENU_ALERTAS) {
			HelpersNotifications.getInstance().clearAllAlertAndPushPlushNotificationsInSystem();
		}
	}

	public void openMainMenu() {
		// Selects the categorías item with a title update and an adapter highlight, which also
		// clears any hot municipality in itemMenuSelected.
		itemMenuSelected(getPositionItemMenuByType(WS_TipoItemMenu.TIPO_ITEM_MENU_CATEGORIAS, WS_ID_Nativo.NINGUNO), true, true);
	}

	public void actualizarBadgeAlertas() {
		int indexAlert = getPositionItemMenuByType(WS_TipoItemMenu.TIPO_ITEM_MENU_ALERTAS, WS_ID_Nativo.NINGUNO);
		mAdapter.notifyItemChanged(indexAlert);
	}

	private void itemMenuSelected(int index, boolean updateTitle, boolean changeIdItemSelected) {
		itemMenuSelected(listItemsLeftMenu[index], updateTitle, changeIdItemSelected);
	}

	/**
	 * With updateTitle, choosing categorías drops the hot municipality, and the title and index
	 * are set from the item. Native change-municipality items open ChangeMunicipyActivity only
	 * when the config param allows it, the QR item starts the camera flow, and every other item
	 * loads its fragment.
	 */
	private void itemMenuSelected(DrawerData menuData, boolean updateTitle, boolean changeIdItemSelected) {
		if(updateTitle) {
			if(menuData.getTypeItemMenu() == WS_TipoItemMenu.TIPO_ITEM_MENU_CATEGORIAS) {
				resetHotCityHall();
			}
			setTitle(menuData.getTitle());
			indexLeftItemMenuSelected = getPositionItemMenuById(menuData.getIdMenu());
			if (updateTitle && changeIdItemSelected) {
				// Asignar indice item seleccionado
				mAdapter.setIdItemMenuSelected(menuData.getIdMenu());
			}
		}
		// Evaluar Item Menú
		switch (menuData.getTypeItemMenu()) {
			case TIPO_ITEM_MENU_NATIVO: {
				switch (menuData.getTypeIdNativo()) {
					case HOT_CHANGE_MUNICIPY:
						if(paramConfigCityHall.cambioDeMunicipioEnCalienteHabilitado(true)) {
							cerrarMenuLateral();
							launchChangeMunicipyActivity(true);
						}
						break;
					case CONFIG_CHANGE_MUNICIPY:
						if(paramConfigCityHall.cambioDeMunicipioEnConfiguracionHabilitado()) {
							cerrarMenuLateral();
							launchChangeMunicipyActivity(false);
						}
						break;
					case CAMARA_QR: {
						cerrarMenuLateral();
						cameraItemMenuSelected = menuData;
						// The result comes back either as a permission result with the permission
						// code or as a camera result with the QR code, both handled below.
						HelpersCamera.getInstance().checkPermissionCameraAndLaunchCameraActivity(this, null, __PERMISSION_CAMERA_REQUEST_CODE__, __CAMERA_QR_REQUEST_CODE__, true);
					}
						break;
					default:
						indexLeftItemMenuSelected = getPositionItemMenuById(menuData.getIdMenu());
						replaceFrameContainerByLeftItemMenuSelected(null);
						break;
				}
			}
				break;
			default:
				indexLeftItemMenuSelected = getPositionItemMenuById(menuData.getIdMenu());
				replaceFrameContainerByLeftItemMenuSelected(null);
				break;
		}
	}

	/**
	 * Always builds from the configured municipality, even when a hot one is active: the drawer
	 * items come from the database in the installation language, and the two change-municipality
	 * flags tell the query whether those items exist. It then applies the toolbar color, the
	 * header logo and text, the separator, the menu background and the footer.
	 */
	public synchronized void customGUI(boolean updateTitle) {
		// Menu lateral izquierdo
		listItemsLeftMenu = HelpersDataBase.getInstance().readMenuCityHall(paramConfigCityHall.getIdMun(), HelpersDataBase.getInstance().getInstallation().getLang(), paramConfigCityHall.cambioDeMunicipioEnCalienteHabilitado(true), paramConfigCityHall.cambioDeMunicipioEnConfiguracionHabilitado());
		// Toolbar And Status
		updateToolBarColor(paramConfigCityHall.getParserMuniColor(this));
		// Menu lateral izquierdo
		if (listItemsLeftMenu != null) {
			if(updateTitle) {
				updateTitle();
			}
			// Actualizamos el DrawerLayout
			mAdapter.actualizarInfoItemsMenu(getApplicationContext(), listItemsLeftMenu, paramConfigCityHall);
		}
		headerLeftMenu.setBackgroundColor(Helpers.getInstance().parserColor(this, paramConfigCityHall.getMenuMuniFondo()));
		// Configuracion de menu lateral
		imgHeaderLeftMenu.setDisableCircularTransformation(paramConfigCityHall.isMenuMuniRedondo()?false:true);
		HelpersPicasso.getInstance().load(paramConfigCityHall.getLogo()).fit().centerInside().placeholder(R.drawable.manita_carga).into(imgHeaderLeftMenu);
		titleHeaderLeftMenu.setText(paramConfigCityHall.getMenuMuniTexto());
		titleHeaderLeftMenu.setTextColor(Helpers.getInstance().parserColor(this, paramConfigCityHall.getMenuMuniTXT()));
		separatorLineHeaderLeftMenu.setVisibility(paramConfigCityHall.isMenuConLinea()?View.VISIBLE:View.GONE);
		separatorLineHeaderLeftMenu.setBackgroundColor(Helpers.getInstance().parserColor(this, paramConfigCityHall.getMenuColorLinea()));
		contentRecyclerView.setBackgroundColor( Helpers.getInstance().parserColor(this, paramConfigCityHall.getMenuColorFondo()));
		// The menu background's alpha comes from an integer resource, applied after the color is
		// set.
		contentRecyclerView.getBackground().setAlpha(getResources().getInteger(R.integer.transparency_menu));
		if(!Helpers.getInstance().isEmptyString(paramConfigCityHall.getImgPieMenu())) {
			HelpersPicasso.getInstance().load(paramConfigCityHall.getImgPieMenu()).fit().centerInside().into(imgFooterLeftMenu);
		}
		imgFooterLeftMenu.setBackgroundColor(Helpers.getInstance().parserColor(this, paramConfigCityHall.getMenuColorFondo()));
		// Refresh Menu options(support version)
		supportInvalidateOptionsMenu();
	}

	/**
	 * Linear search for the first item with this id; gives the sentinel when the list is null or
	 * has no match.
	 */
	private int getPositionItemMenuById(int id) {
		if (listItemsLeftMenu != null) {
			for (int i = 0; i < listItemsLeftMenu.length; i++) {
				if (listItemsLeftMenu[i].getIdMenu() == id) {
					return i;
				}
			}
		}
		return __NO_INDEX_ITEM_MENU__;
	}

	/**
	 * Native items must also match typeNativo, other types match on type alone. For example,
	 * asking for (NATIVO, CAMARA_QR) skips a native HOT_CHANGE_MUNICIPY item and returns the first
	 * native CAMARA_QR item.
	 */
	private int getPositionItemMenuByType(WS_TipoItemMenu typeItemMenu, WS_ID_Nativo typeNativo) {
		if(listItemsLeftMenu != null) {
			for (int i = 0; i < listItemsLeftMenu.length; i++) {
				if(listItemsLeftMenu[i].getTypeItemMenu() == typeItemMenu) {
					if(listItemsLeftMenu[i].getTypeItemMenu() != WS_TipoItemMenu.TIPO_ITEM_MENU_NATIVO || (listItemsLeftMenu[i].getTypeItemMenu() == WS_TipoItemMenu.TIPO_ITEM_MENU_NATIVO && listItemsLeftMenu[i].getTypeIdNativo() == typeNativo)) {
						return i;
					}
				}
			}
		}
		return __NO_INDEX_ITEM_MENU__;
	}

	private int getPositionCarritoItemMenu() {
		if (listItemsLeftMenu != null) {
			for (int i = 0; i < listItemsLeftMenu.length; i++) {
				if (listItemsLeftMenu[i].getUrl().contains("wanna_carrito")) {
					return i;
				}
			}
		}
		return __NO_INDEX_ITEM_MENU__;
	}

	@Override
	public void updateNAvisos(int errorCode, String errorDesc, int nAvisos, int nCarrito) {
		// Badges are refreshed only for code 0. A cart count of -1 leaves the cart badge
		// alone.
		if (errorCode == WS_Code.WS_CODE_OK) {
			// The alerts row is redrawn so the adapter can show the new count.
			int indexAlert = this.getPositionItemMenuByType(WS_TipoItemMenu.TIPO_ITEM_MENU_ALERTAS, WS_ID_Nativo.NINGUNO);
			this.mAdapter.notifyItemChanged(indexAlert);
			if (nCarrito != UpdateNAvisosResponse.NO_CARRITO) {
				actualizarBadgeCarrito();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case __PERMISSION_CAMERA_REQUEST_CODE__: {
				if (HelpersPermisos.checkPermissionFromResult(grantResults)) {
					// Permiso concedido
					HelpersCamera.getInstance().launchCameraActivity(this, null, __CAMERA_QR_REQUEST_CODE__, true);
				} else {
					// permission denied
					Helpers.getInstance().showToast(this, getString(R.string.no_permission_camera), Toast.LENGTH_LONG);
				}
				break;
			}
		}
	}

}
