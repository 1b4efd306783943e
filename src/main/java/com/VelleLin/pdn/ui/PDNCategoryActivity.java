package com.VelleLin.pdn.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.ProductCatalog;
import com.VelleLin.pdn.beans.ProductCatalogItem;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.common.ProductCatalogFactory;
import com.VelleLin.pdn.dal.ProductCatalogDal;

import java.util.List;
import java.util.Vector;

public class PDNCategoryActivity extends ListActivity {
    
    // Constants
    public static final long ELEMENT_NULL = -99999999L;
    private long selectedAisleId;                         // Id of selected aisle item
    private Vector<ProductCatalogItem> newFilterSource;
    private long excludeElement = ELEMENT_NULL;           // ID of child element to be excluded from category list
    private CategoryItemsAdapter listAdapter = null;      // Custom adapter to combine checkbox and text in each row
    
    // onCreate()-------------------------------------------------------------------------------------------------------
    // Init activity and data source for category list
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_list_layout);
        
        // Fetch what was sent in the intent
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        if (extras != null)
            selectedAisleId = extras.getLong("selectedCategoryId");
        
        createProductCatalogIfNotExists();
        setDataSource();
        registerListeners();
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
    
    // operational control--------------------------------------------------------------------------
    // listener for cancel button
    View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    
    // Register "On Item Click Listener" and "Cancel Button Click Listener"
    private void registerListeners() {
        ListView lv = getListView();
        lv.setItemsCanFocus(true);
        lv.setOnItemClickListener(new OnItemClickListener());
        
        ImageButton cancelButton = (ImageButton) findViewById(R.id.emptyResultScreenCancelButton);
        cancelButton.setOnClickListener(cancelListener);
    }
    
    private class OnItemClickListener implements AdapterView.OnItemClickListener {
        
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            ProductCatalogItem selectedItem = null;
            
            // Fetch the data for the selected cell
            if (position != 0) {
                selectedItem = listAdapter.getItem(position);
            }
            
            // Bundle the data as an intent and set activity's result
            Intent intent = new Intent();
            if (position == 0)
                intent.putExtra("catalogItemID", 0);
            else
                intent.putExtra("catalogItemID", selectedItem.getCatalogItemID());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    
    // Block to display the list data source.---------------------------------------------------------------------------
    // An Adapter class to render each row in the category list
    private class CategoryItemsAdapter extends ArrayAdapter<ProductCatalogItem> {
        
        private LayoutInflater inflater;
        
        public CategoryItemsAdapter(Context context, int textViewResourceId, List<ProductCatalogItem> categoryItemsList) {
            super(context, textViewResourceId, categoryItemsList);
            inflater = LayoutInflater.from(context);
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.catalog_row_pdn, null);
            }
            
            try {
                // Description of current cell
                ProductCatalogItem item = getItem(position);
    
                if (item != null) {
                    String itemName = item.getItemName();    // pull out the actual name
                    int level = item.getHierarchyLevel();
                    int indentation = level - 1;             // pull out how far we need to indent this row
                    
                    // Initialize the view objects using description of current cell
                    ImageView aisleIsChecked = (ImageView) view.findViewById(R.id.aisleChecked);
                    TextView name = (TextView) view.findViewById(R.id.CatalogName);
                    name.setText(itemName);
    
                    RelativeLayout rowContainer = (RelativeLayout)view.findViewById(R.id.ChooserRowID);
                    rowContainer.setPadding(indentation * 25, 0, 0, 0);
                    
                    // finally post-process by adding a check mark to the selected item
                    if (selectedAisleId != ELEMENT_NULL    // in case there's not a selected category, hide check-mark always
                          && item.getCatalogItemID() == selectedAisleId) {
                        aisleIsChecked.setVisibility(View.VISIBLE);
                    } else {
                        aisleIsChecked.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {    // failed to get data from current one
                Logger.log("PDNCategoryActivity.getView() error: " + ex.getMessage());
            }
            
            return view;
        }
    }
    
    private void createProductCatalogIfNotExists() {
        // creating product Catalog (only if necessary) and then cache the new object for fast-access.
        ProductCatalog productCatalog = null;
        if (ProductCatalogDal.isProductCategoryEmpty()) {
            try {
                // 1. create product catalog object from XML file.
                productCatalog = ProductCatalogFactory.getInstance().createProductCatalog(
                      "ProductCatalog.xml", getApplicationContext());
            } catch (Exception ex) {
                Logger.log("PDNCategoryActivity.createProductCatalogIfNotExists error: " + ex.getMessage());
                productCatalog = null;
            }
        }
    
        // 2. cache the created Product Catalog.
        ProductCatalogDal.cacheProductCatalog(productCatalog);
    }
    
    /*
    * set the table data using categoryList(list of single category)
    */
    private void setDataSource() {
        try {
            // get the product category as a flat vector of catalog items
            Vector<ProductCatalogItem> categoryList =
                  ProductCatalogDal.getProductCatalogInlineStructure(excludeElement, true);
        
            /* Each item in the vector is a ProductCatalogItem object with these properties:
               1.catalogItemID:
            the id of this product catalog item (category or actual product).
               2.itemName:
            Contains the actual category or product name, e.g. "Produce", "Pears", etc.
               3.hierarchyLevel:
            It tells us what level of the catalog this item is at, used here to indent the rows.
               4.parentCatalogItemID
            For any item of the catalog, this would contain the catalogItemID value of the parent.

            The loop below builds the list from the items at levels 1 to 3, making sure that
            the parent of every level 3 item is listed before it and that no item is listed twice.
         */
            
            newFilterSource = new Vector<ProductCatalogItem>();
            for (ProductCatalogItem item : categoryList) {
                // if the current item in the for loop has hierarchy level of "1"
                // simply add it to the list of category and proceed with next item.
                if (item.getHierarchyLevel() == 1) {
                    newFilterSource.add(item);
                    continue;
                } else if (item.getHierarchyLevel() == 2) {
                    // add the item unless it is already in the list
                    // (e.g. as the parent of an earlier level 3 item)
                    if (isItemInNewFilterSource(item.getCatalogItemID()) == false) {
                        newFilterSource.add(item);
                    }
                } else if (item.getHierarchyLevel() == 3) {
                    //-------------------------------------------------------------------------------------
                    // (1) if the parent at level(2) is not already in the new list of categories,
                    // add it to the list.
                    //
                    // (2) The current item itself should be added to the new list of categories.
                    //-------------------------------------------------------------------------------------
                    // (1) -------------------------------------------------------------
                    long parentCatalogItemID = item.getParentCatalogItemID();
                    if (isItemInNewFilterSource(parentCatalogItemID) == false) {
                        newFilterSource.add(ProductCatalogDal.findItemByID(parentCatalogItemID));
                    }
                    // (2) -------------------------------------------------------------
                    if (isItemInNewFilterSource(item.getCatalogItemID()) == false) {
                        newFilterSource.add(item);
                    }
                }
            }
            
            // Instantiate an Adapter object to show the table data source.
            listAdapter =
                  new CategoryItemsAdapter(this, R.layout.catalog_row_pdn, newFilterSource);
    
            // Set custom adapter as the list's adapter
            setListAdapter(listAdapter);
    
            // notify the list adapter that the data source might have been changed.
            listAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Logger.log("PDNCategoryActivity.setDataSource error: " + ex.getMessage());
        }
    }
    
    private boolean isItemInNewFilterSource(long catalogItemID) {
        for(ProductCatalogItem item : newFilterSource) {
            if (item.getCatalogItemID() == catalogItemID) {
                return true;
            }
        }
        return false;
    }
}
