/*
 * Shows the categories of the selected city hall as a list. Once the view exists it sets up the
 * GUI and the listeners, then calls updateGUI. That call reloads the shared settings from the
 * activity, refreshes the title and the city-hall banner, reads the categories from the local
 * database and applies colors and dividers. designPPALTmp records the design the current adapter
 * was built for, so the adapter is replaced only when that design changes and is otherwise handed
 * the fresh list. Tapping a row swaps in the services screen for that category's id, and tapping
 * the banner starts the city-hall change screen.
 */
package com.pelvito.core.modules.categories;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvito.core.R;
import com.pelvito.core.core.enumerados.WS_DesignPPAL;
import com.pelvito.core.core.helpers.Helpers;
import com.pelvito.core.core.helpers.HelpersDataBase;
import com.pelvito.core.model.data.CityHallData;
import com.pelvito.core.model.data.ParamData;
import com.pelvito.core.modules.FragmentBase;
import com.pelvito.core.modules.categories.adapter.CategoriesCenterAlignListAdapter;
import com.pelvito.core.modules.categories.adapter.CategoriesLeftAlignListAdapter;
import com.pelvito.core.modules.categories.adapter.CategoriesListAdapterBase;
import com.pelvito.core.modules.categories.model.data.CategoriesData;
import com.pelvito.core.modules.categories.model.item.CategoriesItemList;

import java.util.ArrayList;

public class CategoriesFragment extends FragmentBase {
    public final static String TAG = "Categories";

    /**
     * One dp, converted to pixels in customGUI and used as the list's divider height.
     */
    private final static int __HEIGH_LINE_DIVIDER_IN_DP__ = 1;
    /**
     * Divider inset, converted to pixels; it is applied on the left, and also on the right for the
     * centered design.
     */
    private final static int __PADDING_LINE_DIVIDER_IN_DP__ = 18;

    /**
     * These four fields are copied from the activity by updateGenericVariables at the start of
     * every updateGUI, so they always reflect the latest call.
     */
    private CityHallData dataCityHallSelected;
    private ParamData paramConfigCityHall;
    private ParamData paramCityHallSelected;
    private boolean isHotCityHall;

    private RelativeLayout cityHallSelected;
    private TextView cityHallNameSelected;
    private ListView listView;
    /**
     * Created once in onCreate and cleared and refilled on each update, so it outlives a recreated
     * view and stays the same instance that is passed to the adapter.
     */
    private ArrayList<CategoriesItemList> categories;
    private RelativeLayout linearLayoutEmpty;
    private TextView emptyCategoriesText;
    private CategoriesListAdapterBase categoriesAdapter;

    /**
     * Starts at NINGUNO, so unless the settings report that same value the first update builds an
     * adapter.
     */
    private WS_DesignPPAL designPPALTmp = WS_DesignPPAL.NINGUNO;

    // GUI
    private void configGUI() {
        // Turns off the right-hand drawer while this screen is shown.
        contextActivity.setRigthDrawer(false);
        listView.setTextFilterEnabled(false);
    }

    private void configListerners() {
        cityHallSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contextActivity.launchChangeMunicipyActivity(true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds the options menu before the container is replaced.
                contextActivity.supportInvalidateOptionsMenu();
                /**
                 * Replace container with a new services
                 */
                Bundle bundle = new Bundle();
                // position is used as an index into categories, so this relies on the adapter's
                // rows following that list's order.
                bundle.putInt("CategorySelected", categories.get(position).getId());
                contextActivity.replaceFrameContainer("Services", bundle);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // categoriesAdapter is null until updateCategories builds one, and scroll events
                // before that are ignored.
                if(categoriesAdapter != null) {
                    // Animation is on only while the user drags with a finger; a fling or
                    // returning to idle turns it off.
                    if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        categoriesAdapter.setWithAnimation(true);
                    } else {
                        categoriesAdapter.setWithAnimation(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void customGUI() {
        // The banner takes its colors from paramConfigCityHall, while the list and the empty text
        // use paramCityHallSelected.
        cityHallSelected.setBackgroundColor(Helpers.getInstance().parserColor(contextActivity, paramConfigCityHall.getMppalColorFondoCM()));
        cityHallNameSelected.setTextColor(Helpers.getInstance().parserColor(contextActivity, paramConfigCityHall.getMppalColorTXTCM()));
        listView.setBackgroundColor(Helpers.getInstance().parserColor(contextActivity, paramCityHallSelected.getMppalColorFondo()));
        emptyCategoriesText.setTextColor(Helpers.getInstance().parserColor(contextActivity, paramCityHallSelected.getMppalColorTIT()));
        if(paramCityHallSelected.isMppalConLinea()) {
            ColorDrawable color = new ColorDrawable(Helpers.getInstance().parserColor(contextActivity, paramCityHallSelected.getMppalColorLinea()));
            int separator = Helpers.getInstance().convertirDP_a_Pixel(contextActivity, __PADDING_LINE_DIVIDER_IN_DP__);
            InsetDrawable insetDrawable;
            // The centered design insets the divider on both sides; any other design insets only
            // the left edge.
            if(WS_DesignPPAL.fromValue(paramCityHallSelected.getDesignPpal()) == WS_DesignPPAL.ALINEACION_CENTRADA) {
                insetDrawable = new InsetDrawable(color, separator, 0, separator, 0);
            } else {
                insetDrawable = new InsetDrawable(color, separator, 0, 0, 0);
            }
            listView.setDivider(insetDrawable);
            // The height is set after setDivider, because ListView.setDivider resets the divider
            // height from the drawable.
            listView.setDividerHeight(Helpers.getInstance().convertirDP_a_Pixel(contextActivity, __HEIGH_LINE_DIVIDER_IN_DP__));
        } else {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        }
    }

    private void getReferencesLayout(View view) {
        cityHallSelected = view.findViewById(R.id.cityHallSelected);
        cityHallNameSelected = view.findViewById(R.id.title_province_or_cityhall);
        listView = view.findViewById(R.id.list_categories);
        linearLayoutEmpty = view.findViewById(R.id.module_categories_empty_content);
        emptyCategoriesText = view.findViewById(R.id.module_categories_empty_text);
    }

    // Methods update data
    private void updateCategories(boolean runAnimation) {
        // Reads the categories for the selected municipality in the installation's language; the
        // result may be null or empty.
        CategoriesData[] listCategoriesDataBase = HelpersDataBase.getInstance().readAllCategories(dataCityHallSelected.getIdMunicipio(), HelpersDataBase.getInstance().getInstallation().getLang());

        // Cleared first, so an empty or null read leaves an empty list instead of stale entries
        // from the previous city hall.
        categories.clear();
        if(listCategoriesDataBase != null && listCategoriesDataBase.length > 0) {
            for(CategoriesData data : listCategoriesDataBase) {
                CategoriesItemList categoryItem = new CategoriesItemList(data.getCategoriesId(), data.getCategoriesTitle(), data.getCategoriesDescription(),
                        data.getCategoriesIcon(), HelpersDataBase.getInstance().getTotalNewServices(data.getCategoriesId(), dataCityHallSelected.getIdMunicipio()));
                categories.add(categoryItem);
            }
        }

        // The adapter is replaced only when the design value differs from the one recorded last;
        // otherwise the existing adapter is reused.
        if(designPPALTmp.getValue() != paramCityHallSelected.getDesignPpal()) {
            if(WS_DesignPPAL.fromValue(paramCityHallSelected.getDesignPpal()) == WS_DesignPPAL.ALINEACION_CENTRADA) {
                categoriesAdapter = new CategoriesCenterAlignListAdapter(contextActivity, categories, paramCityHallSelected);
            } else {
                categoriesAdapter = new CategoriesLeftAlignListAdapter(contextActivity, categories, paramCityHallSelected);
            }
            listView.setAdapter(categoriesAdapter);
            // Records the design just built for, so later updates with the same design skip the
            // rebuild.
            designPPALTmp = WS_DesignPPAL.fromValue(paramCityHallSelected.getDesignPpal());
        }

        // Also runs right after a new adapter is created, passing the hot-city-hall flag, the
        // animation choice and the current settings.
        if(categoriesAdapter != null) {
            categoriesAdapter.updateCategories(categories, isHotCityHall, runAnimation, paramCityHallSelected);
        }
        // INVISIBLE rather than GONE keeps the empty view's space in the layout when the list has
        // items.
        linearLayoutEmpty.setVisibility(categories.size() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void updateCityHallSelected() {
        // The banner is shown only when the configuration enables changing the municipality on the
        // fly.
        if(paramConfigCityHall.cambioDeMunicipioEnCalienteHabilitado(false)) {
            cityHallNameSelected.setText(dataCityHallSelected.getDescMunicipio());
            cityHallSelected.setVisibility(View.VISIBLE);
        } else {
            cityHallSelected.setVisibility(View.GONE);
            // The text is cleared as well, so no stale name remains if the banner is shown again
            // later.
            cityHallNameSelected.setText("");
        }
    }

    /**
     * Re-read on every updateGUI, so a later call picks up a city hall or settings that changed in
     * the activity.
     */
    private void updateGenericVariables() {
        paramConfigCityHall = contextActivity.getParamConfigCityHall();
        paramCityHallSelected = contextActivity.getParamCityHallSelected();
        dataCityHallSelected = contextActivity.getDataCityHallSelected();
        isHotCityHall = contextActivity.existsHotCityHall();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Declares that this fragment adds options-menu items.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Built here, not in onCreateView, so the same list instance is kept when the view is
        // destroyed and created again.
        categories = new ArrayList<CategoriesItemList>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.module_categories_list_fragment, container, false);
        getReferencesLayout(rootView);
        // A new view's list has no adapter yet, so the next updateCategories builds one as for the
        // first view.
        designPPALTmp = WS_DesignPPAL.NINGUNO;
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Listeners and data are set up only after the view references from onCreateView exist.
        super.onViewCreated(view, savedInstanceState);
        configGUI();
        configListerners();
        updateGUI(true);
    }

    /**
     * The order matters: the settings must be refreshed before the banner, the list and customGUI
     * read them. customGUI runs last, after updateCategories has set the adapter. Synchronized
     * keeps two runs on this instance from interleaving.
     */
    public synchronized void updateGUI(boolean runAnimation) {
        updateGenericVariables();
        contextActivity.updateTitle();
        updateCityHallSelected();
        updateCategories(runAnimation);
        customGUI();
    }
}
