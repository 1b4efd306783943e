package com.VelleLin.Shopper.managers;

import android.content.Context;

import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.ValsaRel.common.beans.ProductCatalog;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.commonUtils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Creates ProductCatalog from XML file
 */
public class ProductCatalogFactory {
	
	/**
	 * Created on the first getInstance call without locking. The single DocumentBuilder is shared
	 * by every parse, so calls should not overlap.
	 */
	private static ProductCatalogFactory instance;
	private DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
	private DocumentBuilder docBuilder = null;
	
	/**
	 * Read and advanced only by parseXML.
	 */
	private long currentCreationID = 0;// used for assign category/subcategory id
	/**
	 * Singleton pattern use for create instance
	 * @return static ProductCatalogFactory instance
	 */
	public static ProductCatalogFactory getInstance(){
		try {
			if(instance == null){
				instance = new ProductCatalogFactory();
			}
		}catch (Exception e) {
			// A builder configuration failure becomes an unchecked exception that keeps only the
			// message.
			throw new RuntimeException(e.getMessage());
		}
		return instance;
	}
	
	/**
	 * Default constructor
	 * @throws Exception
	 */
	private ProductCatalogFactory()throws Exception{
		docBuilder = dbfac.newDocumentBuilder();
	}
	
	/**
	 * Create ProductCatalog object from XML factoryFile
	 * @param fileName Name of asset file to read the product catalog from
	 * @param context current context
	 * @return ProductCatalog from XML file
	 * @throws SAXException
	 * @throws IOException
	 */
	public ProductCatalog createProductCatalog(String fileName, Context context) throws SAXException, IOException {
		// The reset makes IDs in every new catalog start at 1. Loading ratings does not touch the
		// counter.
		currentCreationID = 0;
		Logger.log("ProductCatalogFactory createProductCatalog started", 0);		
		InputStream IS = context.getAssets().open(fileName); 
		Logger.log("ProductCatalogFactory createProductCatalog IS created", 0);
		Document doc;
		try {
			doc = docBuilder.parse(IS);
		} finally {
			IS.close();
		}
		Logger.log("ProductCatalogFactory createProductCatalog IS parse to document", 0);
		Vector productStructure = createStructureFromXML(doc);				
		Logger.log("ProductCatalogFactory createProductCatalog productStructure", 0);
		ProductCatalog pc = new ProductCatalog(productStructure);	
		Logger.log("ProductCatalogFactory catalof created", 0);
		return pc;
	}
	
	//parse factoryFile items ratings and store them in the product catalog
	public void createProductCatalogItemsRating(String fileName, Context context) throws SAXException, IOException{
		Logger.log("ProductCatalogFactory createProductCatalogItemsRating started", 0);		
		InputStream IS = context.getAssets().open(fileName); 
		Logger.log("ProductCatalogFactory createProductCatalogItemsRating IS created", 0);
		Document doc;
		try {
			doc = docBuilder.parse(IS);
		} finally {
			IS.close();
		}
		Logger.log("ProductCatalogFactory createProductCatalogItemsRating IS parse to document", 0);
	    // The file must contain a RATINGS element. Without one, item(0) is null and
	    // parseRatingsXML throws NullPointerException.
	    Element root = (Element)doc.getElementsByTagName(ProductCatalog.RATINGS).item(0);
	    parseRatingsXML(root);
		Logger.log("ProductCatalogFactory catalofratings created", 0);		
	}

	/**
	 * Create products structure from XML factoryFile
	 * @param doc XML root from file
	 * @return Vector with product structure from XML
	 */
	private Vector createStructureFromXML(Document doc){
		Vector productStructure = new Vector();	
	    // Only the first CATEGORIES element is read, and the file must contain one.
	    Element root = (Element)doc.getElementsByTagName(ProductCatalog.CATEGORIES).item(0);
	    parseXML(productStructure, root, 0);
	    return productStructure;
	}

	/**
	 * Parse XML to Vector of ProductCatalogItem
	 * @param productStructure Structure to fill from XML
	 * @param root XML to parse
	 * @param parentID parent ID for an inner node of XML
	 */
	private void parseXML(Vector productStructure, Element root, long parentID) {
		// Depth first, each category takes its ID before its children do, but it is added after
		// them. So <category A><item x/><item y/></category> gives A ID 1, x 2 and y 3, stored in
		// the order x, y, A. Elements with other tags are skipped along with everything inside
		// them.
		NodeList children = root.getChildNodes();
	    for(int i=0; i< children.getLength(); i++){	    	
	    	if(children.item(i).getNodeType() == Node.ELEMENT_NODE){
	    		Element elem = (Element)children.item(i);
	    		if(elem.getTagName().equals(ProductCatalog.CATEGORY) || elem.getTagName().equals(ProductCatalog.SUBCATEGORY) ||elem.getTagName().equals(ProductCatalog.ITEM)){
	    			if(elem.getTagName().equals(ProductCatalog.ITEM)){
	    				currentCreationID++;
	    				ProductCatalogItem category = new ProductCatalogItem(currentCreationID, false, getTextContext(elem), parentID);//item
	    				category.setIsDefaultPCItem(true);
	    				productStructure.addElement(category);
	    			}
	    			else{
	    				long ID = -199; //means no id
		    			// The name is matched ignoring case. Such a category uses no ID, and its
		    			// children get -199 as their parent ID.
		    			if (!elem.getAttribute("name").equalsIgnoreCase("Uncategorized")) {
		    				currentCreationID++;
		    				ID = currentCreationID;
		    			}
	    				parseXML(productStructure, elem, ID);	    				
	    				ProductCatalogItem category = new ProductCatalogItem(ID, true, elem.getAttribute("name"), parentID);//category or subcategory
	    				category.setIsDefaultPCItem(true);
	    				productStructure.addElement(category);
	    			}
	    		}	    			    	
	    	}
	    }
	}
	
	private void parseRatingsXML(Element root){
		NodeList children = root.getChildNodes();
	    for(int i=0; i< children.getLength(); i++){
	    	if(children.item(i).getNodeType() == Node.ELEMENT_NODE){
	    		Element elem = (Element)children.item(i);
	    		if(elem.getTagName().equals(ProductCatalog.KEY)){
	    			// Keys that match no catalog item are skipped, and so is their value.
	    			ProductCatalogItem item = ProductCatalogDal.findItemByItemName(getTextContext(elem));
	    			if(item != null){
	    				// the rating value follows the key after one text node
	    				elem = (Element)children.item(i+2);	    				
	    				if(elem != null && elem.getTagName().equals(ProductCatalog.INTEGER)){
	    					String strRating = getTextContext(elem);
	    					if(strRating != null && !strRating.isEmpty()){
	    						// Non-numeric text throws NumberFormatException out of the method.
	    						// Ratings already saved stay, and later keys are not read.
	    						int rating = Integer.parseInt(strRating);	    						
	    						item.setItemRating(rating);
	    						ProductCatalogDal.updateProductCatalogItem(item);
	    					}	    					
	    				}
	    			}
	    		}	    				    		
	    	}
	    }
	}
	
	/**
	 * Return the body text of xml element
	 * @param elem XML Element to get the body text
	 * @return body text
	 */
	public String getTextContext(Node elem){
		// Reads only the first child node. An element with no children gives "". If the first
		// child is an element, the result is null. Text split by a comment returns only the first
		// piece.
		if(elem.getFirstChild() == null){
			return "";
		}
		return elem.getFirstChild().getNodeValue();
	}
}
