/*
 * Builds a ProductCatalog from an XML file in the app's assets. The asset is opened through the
 * Android Context and parsed into a DOM by one reused DocumentBuilder. The tree is then walked
 * recursively from the first categories element into a flat Vector of ProductCatalogItem entries,
 * each holding its own id, a category flag, its text or name and its parent's id. Ids come from a
 * counter that the whole recursion shares and that is reset at the start of each build, and the
 * factory is a lazily created singleton.
 */
package com.VelleLin.pdn.common;

import android.content.Context;

import com.VelleLin.pdn.beans.ProductCatalog;
import com.VelleLin.pdn.beans.ProductCatalogItem;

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

public class ProductCatalogFactory {

	private static ProductCatalogFactory instance;
	private DocumentBuilderFactory dbfac;
	private DocumentBuilder docBuilder;
	/**
	 * Pre-incremented before each use, so the first item or category of a build gets id 1, while
	 * top-level entries get parent id 0.
	 */
	private long currentCreationID = 0; //Reset to 0 for every catalog that is created

	private ProductCatalogFactory() throws Exception{
		// create the document builder used for parsing
		dbfac = DocumentBuilderFactory.newInstance();
		docBuilder = dbfac.newDocumentBuilder();
	}
	
	public static ProductCatalogFactory getInstance()
	{
		try{
			// Created on the first call; a failure building the parser reaches the caller as a
			// RuntimeException that carries only the original message.
			if (instance == null) instance = new ProductCatalogFactory();
		}catch(Exception e){
			throw new RuntimeException(e.getMessage());
		}
		return instance;
	}
	
	public ProductCatalog createProductCatalog(String sXMLFileName, Context context) throws SAXException, IOException {
		// Restarts numbering so ids in each catalog begin at 1.
		currentCreationID = 0;
		
		Logger.log("ProductCatalogFactory createProductCatalog [Started]");
		InputStream is = context.getAssets().open(sXMLFileName);
		Logger.log("ProductCatalogFactory createProductCatalog [IS Created]");
		
		Document doc;
		try {
			doc = docBuilder.parse(is);
		} finally {
			// Closing in finally releases the asset stream even when parsing throws.
			is.close();
		}
		Logger.log("ProductCatalogFactory createProductCatalog [IS parse to document]");
		
		Vector productStructure = createStructureFromXML(doc);
		Logger.log("ProductCatalogFactory createProductCatalog [productStructure]");
		
		ProductCatalog productCatalog = new ProductCatalog(productStructure);
		Logger.log("ProductCatalogFactory createProductCatalog [Created]");
		return productCatalog;
	}

	private Vector createStructureFromXML(Document document) {
	    Vector categories = new Vector();
	    // Only the first categories element is used; if there is none, item(0) returns null and
	    // parseXML fails with a NullPointerException.
	    Element categoriesNode = (Element) document.getElementsByTagName(ProductCatalog.CATEGORIES).item(0);
	    parseXML(categories, categoriesNode, 0);
	    return categories; 
	}
	
	/**
	 * Children are added to the vector before the category that holds them. For example, a
	 * top-level category Fruit containing item Apple gives Fruit id 1 and Apple id 2, and is added
	 * as Apple (2, parent 1) then Fruit (1, parent 0).
	 */
	private void parseXML(Vector Categories, Element current, long ParentID) {
	    // Local to each call, so the recursive call below cannot change the id that this frame
	    // then adds.
	    long id;
	    
	    NodeList children = current.getChildNodes();
	    for(int i=0;i<children.getLength();i++) {
	        // Text, whitespace and comment nodes are skipped, and elements with other tag names
	        // are ignored along with everything inside them.
	        if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
	            Element child = (Element) children.item(i);
	            
	            if (child.getTagName().equals(ProductCatalog.CATEGORY) ||
	            	child.getTagName().equals(ProductCatalog.SUBCATEGORY) ||
	            	child.getTagName().equals(ProductCatalog.ITEM)) {

	                if (child.getTagName().equals(ProductCatalog.ITEM)) {
	                	
	                    currentCreationID++;
	                    id =  currentCreationID;
	                    Categories.addElement(new ProductCatalogItem(id, false, getTextContent(child), ParentID));
	                   
	                } else {
	                    
	                    // "Uncategorized" categories share a fixed id and do not consume a new one
	                    if (child.getAttribute("name").equalsIgnoreCase("Uncategorized")){
	                        // Matched without regard to case; every such category shares this id,
	                        // so all their children report the same parent.
	                        id = -199;
	                    }else{
	                        currentCreationID++;
	                        id = currentCreationID;
	                    }
	                    parseXML(Categories, child, id);
	                    Categories.addElement(new ProductCatalogItem(id, true, child.getAttribute("name"), ParentID));
	                   
	                }
	            }
	        }
	    }
	}
	
	/**
	 * Returns only the first child's value, "" for an empty element, and null when that first
	 * child is an element, since element nodes have no node value.
	 */
	public String getTextContent(Node node){
		 if(node.getFirstChild() == null){
		  return "";
		 }
		 return node.getFirstChild().getNodeValue();
	}
}
