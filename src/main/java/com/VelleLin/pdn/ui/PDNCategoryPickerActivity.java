package com.VelleLin.pdn.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.PDNCategory;
import com.VelleLin.pdn.common.Logger;

import java.util.ArrayList;
import java.util.List;

public class PDNCategoryPickerActivity extends ListActivity {
    
    // Constants
    public static final String OUTPUT_CATEGORY = "output_category"; // key for the returned category path
    public static final String INPUT_CATEGORY = "input_category"; // key for the initially selected category
    public static final String ADD_AND_SELECT_CATEGORY = "add_and_select_category"; // key for the category path to add and select
    public static final String ADD_DEFAULT_CATEGORY = "add_default_category"; // key for the default category name
    
    // Variables for corresponding to the picker's data
    private ArrayList<PDNCategory> tableData;                 // List of categories to list in table view
    private PDNCategory selectedCategory;                     // Category that is selected by user
    private PDNCategoryPickerActivity.CategoryListAdapter adapter;  // Custom adapter to combine checkbox and text in each row
    
    // onCreate()-------------------------------------------------------------------------------------------------------
    // Init activity and data source for category list
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_list_layout);
        
        initDatasource();
        fillAllLevels();
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(INPUT_CATEGORY)) {
                selectedCategory = (PDNCategory) extras.getSerializable(INPUT_CATEGORY);
            } else {
                selectedCategory = null;
            }
            
            // If has add_and_select.. then chuck it in according to name match
            if (extras.containsKey(ADD_AND_SELECT_CATEGORY)) {
                ArrayList<PDNCategory> categoriesToAdd = (ArrayList<PDNCategory>)extras.getSerializable(ADD_AND_SELECT_CATEGORY);
                addAndSelectCategory(categoriesToAdd);
            }
            
            if (extras.containsKey(ADD_DEFAULT_CATEGORY)) {
                addDefaultCategory(extras.getString(ADD_DEFAULT_CATEGORY));
            }
        }
        
        registerListeners();
        
        // Instantiate an Adapter object to show the table data source
        adapter = new PDNCategoryPickerActivity.CategoryListAdapter(this, R.layout.catalog_row_pdn, tableData);
        setListAdapter(adapter);
        
        // notify the list adapter that the data source might have been changed.
        adapter.notifyDataSetChanged();
    }
    
    //Lifecycle------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    // Operational control--------------------------------------------------------------------------
    // listener for cancel button
    View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    
    // Register "Cancel Button Click Listener"; row clicks are handled by the adapter's rows.
    private void registerListeners() {
        ListView lv = getListView();
        lv.setItemsCanFocus(true);
        
        ImageButton cancelButton = (ImageButton) findViewById(R.id.emptyResultScreenCancelButton);
        cancelButton.setOnClickListener(cancelListener);
    }
    
    //--------------------------------------------------------------------------------------
    private class CategoryListAdapter extends ArrayAdapter<PDNCategory> {
        
        private LayoutInflater inflater;
        
        public CategoryListAdapter(Context context, int textViewResourceId, List<PDNCategory> categoryPickerList) {
            super(context, textViewResourceId, categoryPickerList);
            inflater = LayoutInflater.from(context);
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.catalog_row_pdn, null);
            }
            
            view.setOnClickListener(new PDNCategoryPickerActivity.CategoryListAdapter.OnItemClickListener(position));
            
            try {
                // Description of current cell
                PDNCategory item = getItem(position);
                
                if (item != null) {
                    String name = item.getCategoryName();
                    
                    // Initialize the view objects using description of current cell
                    TextView catalogName = (TextView) view.findViewById(R.id.CatalogName);
                    catalogName.setText(name);
                    
                    int level = item.getLevel();
                    RelativeLayout rowContainer = (RelativeLayout)view.findViewById(R.id.ChooserRowID);
                    rowContainer.setPadding((int)(level * 20 * getContext().getResources().getDisplayMetrics().density),
                                                               0, 0, 0);
                    
                    ImageView aisleIsChecked = (ImageView) view.findViewById(R.id.aisleChecked);
                    if ((selectedCategory != null &&
                          selectedCategory.getCategoryID().equals(item.getCategoryID())) || // There's a select category and it's equal
                          (selectedCategory == null &&
                                item.getCategoryID().equals("0"))) { // item is None and no selection present
                        aisleIsChecked.setVisibility(View.VISIBLE);
                    } else {
                        aisleIsChecked.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {    // failed to get data from current one
                Logger.log("PDNCategoryPickerActivity.getView() error: " + ex.getMessage());
            }
            
            return view;
        }
        
        // When a category is selected, we should set result
        private class OnItemClickListener implements View.OnClickListener {
            
            private int mPosition;
            
            OnItemClickListener(int position) {
                mPosition = position;
            }
            
            @Override
            public void onClick(View arg0) {
                // Fetch the data for the selected cell
                PDNCategory selectedCategoryItem = adapter.getItem(mPosition);
                
                if (selectedCategoryItem.getCategoryID().equals("0")){ // None selected, special case
                    selectedCategory = null;
                } else {
                    selectedCategory = selectedCategoryItem;
                }
                
                // Traversing the hierarchy to make the list
                ArrayList<PDNCategory> selectedPath = null;
                
                if (selectedCategory == null || selectedCategory.getCategoryID().equals("0")){ // Nil since none selected, return empty list
                    selectedPath = new ArrayList<>();
                } else if(selectedCategory.getCategoryID().equals("99999")) {   // Category specified by default, dont make hierarchy to return
                    selectedPath = null;
                } else {
                    PDNCategory parentCategory = null;
                    selectedPath = new ArrayList<>();
                    selectedPath.add(selectedCategoryItem);    // Add first category
                    
                    if (!selectedCategoryItem.getParentCategoryID().equals("0")) {
                        for (PDNCategory variable : tableData) {
                            if (variable.getCategoryID().equals(selectedCategoryItem.getParentCategoryID())) {
                                parentCategory = variable;
                                break;
                            }
                        }
    
                        // Prepend the parent only if it was found
                        if (parentCategory != null) {
                            selectedPath.add(0, parentCategory);
                        }
                    }
                }
                
                // Refresh the list with list selection changes
                adapter.notifyDataSetChanged();
                
                // Since we're here, time to return
                Bundle bundle = new Bundle();
                bundle.putSerializable(OUTPUT_CATEGORY, selectedPath);
                Intent returnableData = new Intent();
                returnableData.putExtras(bundle);
                
                setResult(RESULT_OK, returnableData);
                finish();
            }
        }
    }
    
    //------------------------------------------------------------------------------------------------------------------
    private void initDatasource() {
        if (tableData == null){
            tableData = new ArrayList<>();
            
            tableData.add(new PDNCategory("661", "0", "Produce"));
            tableData.add(new PDNCategory("662", "661", "Fruits"));
            tableData.add(new PDNCategory("663", "661", "Vegetables"));
            tableData.add(new PDNCategory("664", "0", "Meats"));
            tableData.add(new PDNCategory("665", "664", "Beef"));
            tableData.add(new PDNCategory("666", "664", "Deli"));
            tableData.add(new PDNCategory("667", "664", "Pork"));
            tableData.add(new PDNCategory("668", "664", "Poultry"));
            tableData.add(new PDNCategory("669", "0", "Dairy"));
            tableData.add(new PDNCategory("670", "0", "Bakery"));
            tableData.add(new PDNCategory("671", "0", "Beverages"));
            tableData.add(new PDNCategory("672", "0", "Pharmacy"));
            tableData.add(new PDNCategory("673", "0", "Baking Goods"));
            tableData.add(new PDNCategory("674", "0", "Canned Goods"));
            tableData.add(new PDNCategory("675", "0", "Cleaning Goods"));
            tableData.add(new PDNCategory("676", "0", "Condiments"));
            tableData.add(new PDNCategory("677", "0", "Frozen Goods"));
            tableData.add(new PDNCategory("678", "0", "Grains and Cereals"));
            tableData.add(new PDNCategory("679", "0", "Miscellaneous"));
            tableData.add(new PDNCategory("680", "0", "Paper Goods"));
            tableData.add(new PDNCategory("681", "0", "Pet Items"));
            tableData.add(new PDNCategory("682", "0", "Snacks"));
            tableData.add(new PDNCategory("683", "0", "Soups"));
            tableData.add(new PDNCategory("684", "0", "Spices and Herbs"));
            tableData.add(new PDNCategory("685", "0", "Toiletries"));
            tableData.add(new PDNCategory("686", "0", "Home and Garden"));
            tableData.add(new PDNCategory("687", "686", "Building Materials"));
            tableData.add(new PDNCategory("688", "686", "D\ufffdcor"));
            tableData.add(new PDNCategory("689", "686", "Electrical"));
            tableData.add(new PDNCategory("690", "686", "Garden"));
            tableData.add(new PDNCategory("691", "686", "Lumber"));
            tableData.add(new PDNCategory("692", "686", "Outdoor"));
            tableData.add(new PDNCategory("693", "686", "Painting"));
            tableData.add(new PDNCategory("694", "686", "Plumbing"));
            tableData.add(new PDNCategory("695", "686", "Tools"));
            tableData.add(new PDNCategory("696", "0", "Housewares"));
            tableData.add(new PDNCategory("697", "0", "Beauty and Wellness"));
            tableData.add(new PDNCategory("698", "0", "Clothing"));
            tableData.add(new PDNCategory("699", "0", "Baby"));
            tableData.add(new PDNCategory("700", "0", "Electronics"));
            tableData.add(new PDNCategory("701", "0", "Appliances"));
            tableData.add(new PDNCategory("702", "0", "Seafood"));
            tableData.add(new PDNCategory("704", "0", "Uncategorized"));
            
            tableData.add(0, new PDNCategory("0", "0", "None"));    // Special category to deal with empty case
        }
    }
    
    private void fillAllLevels() {
        for (PDNCategory c: tableData) {
            if (c.getParentCategoryID().equals("0")) {
                c.setLevel(0);
            } else {
                c.setLevel(1);
            }
        }
    }
    
    /**
     * Looks up the given category path by name: the first entry among the root categories,
     * the second among the children of the first. A missing root entry is added to the list,
     * a missing child entry is created as the selection, and the deepest match is selected.
     * @param categoriesToAdd   : The list of categories to add
     */
    private void addAndSelectCategory(ArrayList<PDNCategory> categoriesToAdd) {
        // Make sure the data source exists
        initDatasource();
        
        PDNCategory theParent = null;
        int addingLevel = 0;
    
        for(PDNCategory categoryToAdd: categoriesToAdd) {
            for (PDNCategory c: tableData) {
                if (addingLevel == 0) {
                    // Scan parents if add and select cat name matches current cat name
                    // and its parent ID is "0" (i.e. root) then that's a match and proceed to level 1
                    if (c.getCategoryName().equals(categoryToAdd.getCategoryName())
                          && c.getParentCategoryID().equals("0")) {
                        theParent = c;
                        break;
                    }
                } else {
                    // We're in sub categories, check if cat name is matching,
                    // and its parent ID matches the ID of the parent, then that's a match
                    if (c.getCategoryName().equals(categoryToAdd.getCategoryName())
                          && theParent != null
                          && c.getParentCategoryID().equals(theParent.getCategoryID())) {
                        selectedCategory = c;
                        break;
                    }
                }
            }
            
            if (addingLevel == 1) {
                // No matching sub category, so create one under the parent and select it
                if (selectedCategory == null && theParent != null) {
                    selectedCategory = new PDNCategory("99998", categoryToAdd.getCategoryName());
                    selectedCategory.setParentCategoryID(theParent.getCategoryID());
                }
                break;
            }
            
            if (addingLevel == 0) { // Still adding root stuff
                addingLevel++;
                selectedCategory = null;    // The requested path replaces the initial selection
                if (theParent == null) {
                    // We now know this level and above is something to add
                    theParent = new PDNCategory("99997", categoryToAdd.getCategoryName());
                    tableData.add(theParent);
                }
            }
        }
        
        // In case last one wasn't selected, or there's no last one, select the parent
        if (selectedCategory == null) {
            selectedCategory = theParent;
        }
    }
    
    private void addDefaultCategory(String categoryName) {
        initDatasource();
        PDNCategory addableCategory = new PDNCategory("99999", categoryName);
        addableCategory.setParentCategoryID("0");
        addableCategory.setLevel(0);
        
        tableData.add(1, addableCategory);  // At 1 since 0 should be None
    }
}
