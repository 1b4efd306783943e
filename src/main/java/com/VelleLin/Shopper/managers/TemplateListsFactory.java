/*
 * Builds template shopping lists from an XML file in the app's assets, using one DOM builder held
 * by a lazily created shared instance. createTemplateLists opens and parses the asset. The
 * recursive parseXML then walks the first lists element: each list element becomes a ListObj added
 * to one flat result vector, and each listitem element becomes a ListItemObj appended to the list
 * that encloses it. When an item has an image attribute, copyAssetToAppDirectory copies the
 * picture from the assets' samples folder to external storage. The returned path is then written
 * onto the product catalog entry with the same name, which is also looked up to link the item to
 * its catalog ID.
 */
package com.VelleLin.Shopper.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.VelleLin.Shopper.dal.ProductCatalogDal;
import com.ValsaRel.common.beans.ListItemObj;
import com.ValsaRel.common.beans.ListObj;
import com.ValsaRel.common.beans.ProductCatalogItem;
import com.ValsaRel.common.beans.enums.CouponType;
import com.ValsaRel.common.commonUtils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TemplateListsFactory {

	private DocumentBuilderFactory dbfac;

	public static String LISTS = "lists";

	public static String LIST = "list";

	public static String LISTITEM = "listitem";

	private static final String LIST_ATTRIBUTE_NAME = "name";
	private static final String LIST_ATTRIBUTE_NOTE = "note";
	private static final String LIST_ATTRIBUTE_AISLE = "aisle";
	private static final String LIST_ATTRIBUTE_BRAND = "brand";
	private static final String LIST_ATTRIBUTE_QUANTITY = "quantity";
	private static final String LIST_ATTRIBUTE_IMAGE = "image";
	private static final String LIST_ATTRIBUTE_PRICE = "price";
	private static final String LIST_ATTRIBUTE_COUPON = "coupon";
	
	
	private long currentCreationID;

	/**
	 * Created once in the constructor and reused for every parse.
	 */
	private DocumentBuilder docBuilder;
	

	private static TemplateListsFactory instance;

	/**
	 * Creates the instance on the first call and returns it on every later call; a builder
	 * configuration failure becomes a RuntimeException that carries only the original message.
	 */
	public static TemplateListsFactory getInstance() {
		try {
			if (instance == null) {
				instance = new TemplateListsFactory();
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}

		return instance;
	}

	private TemplateListsFactory() throws Exception {
		dbfac = DocumentBuilderFactory.newInstance();
		currentCreationID = 0;
		docBuilder = dbfac.newDocumentBuilder();		
	}

	/**
	 * Returns every list in the asset, nested ones included, in the order that parseXML produces;
	 * an asset that can't be opened or parsed throws IOException or SAXException to the caller.
	 */
	public Vector<ListObj> createTemplateLists(String fileName,Context context)
			throws SAXException, IOException {
		Vector<ListObj> productStructure;
		// Reset the currentId for each call of the method
		currentCreationID = 0;
		Logger.log("TemplateListsFactory createTemplateLists started",0);
		InputStream is =	context.getAssets().open(fileName);
		Logger.log("TemplateListsFactory createTemplateLists IS created",0);
		Document doc;
		try {
			doc = docBuilder.parse(is);
		} finally {
			// Runs even when parse throws, so the asset stream is released on malformed XML.
			is.close();
		}
		Logger.log("TemplateListsFactory createTemplateLists IS parse to document",0);
		productStructure = createStructureFromXML(context,doc);
		Logger.log("TemplateListsFactory createTemplateLists productStructure",0);
		return productStructure;
	}

	/**
	 * Takes the first lists element anywhere in the document as the root and starts the walk with
	 * no parent list, so a listitem element is expected inside a list element.
	 */
	private Vector  createStructureFromXML(Context context,Document doc) {
		Vector lists = new Vector();
		Element catalogElement = (Element) doc.getElementsByTagName(TemplateListsFactory.LISTS).item(0);
		parseXML(context,lists,catalogElement,null);
		return lists;
	}

	/**
	 * Visits only element children and ignores text and other tags. Each list is recursed into
	 * with a fresh ListObj as parent and is added to listsList only after its own children are
	 * parsed, so a nested list lands in the flat result before the list that contains it.
	 */
	private void parseXML(Context context, Vector listsList, Element catalogElement, ListObj parentListObj) {
		NodeList nlchilds = catalogElement.getChildNodes();
		for(int i=0;i<nlchilds.getLength();i++)
		{
			if(nlchilds.item(i).getNodeType()==Node.ELEMENT_NODE)
			{
				Element lane = (Element) nlchilds.item(i);
				if((lane.getTagName().equals(TemplateListsFactory.LIST))||(lane.getTagName().equals(TemplateListsFactory.LISTITEM)))
				{
					if (lane.getTagName().equals(TemplateListsFactory.LISTITEM)) 
					{
						// getAttribute yields an empty string for a missing attribute, so the
						// blank checks below treat absent and whitespace-only values alike.
						String listItemName = lane.getAttribute(LIST_ATTRIBUTE_NAME);
						String note = lane.getAttribute(LIST_ATTRIBUTE_NOTE);
						String imagePath = lane.getAttribute(LIST_ATTRIBUTE_IMAGE);
						String aisle = lane.getAttribute(LIST_ATTRIBUTE_AISLE);
						String brandName = lane.getAttribute(LIST_ATTRIBUTE_BRAND);
						// Missing or malformed numbers fall back to zero: quantity="2.5" gives
						// 2.5, while an absent attribute makes parseFloat("") throw and leaves 0.
						// Zero then means not set further down.
						float itemQuantity = 0;
						String itemQuantityString = lane.getAttribute(LIST_ATTRIBUTE_QUANTITY);
						try {
							itemQuantity = Float.parseFloat(itemQuantityString);
						}
						catch (NumberFormatException e) {
							itemQuantity = 0;
						}
						double price = 0;
						String priceString = lane.getAttribute(LIST_ATTRIBUTE_PRICE);
						try {
							price = Double.parseDouble(priceString);
						}
						catch (NumberFormatException e) {
							price = 0;
						}
						float couponValue = 0;
						String couponValueString = lane.getAttribute(LIST_ATTRIBUTE_COUPON);
						try {
							couponValue = Float.parseFloat(couponValueString);
						}
						catch (NumberFormatException e) {
							couponValue = 0;
						}
						
						// An item without a non-blank name is skipped entirely, along with its
						// image copy and catalog update.
						if ((listItemName != null) && !(listItemName.trim().equals(""))) {
							ListItemObj listItemObj = new ListItemObj();
							listItemObj.setName(listItemName);
							
							if ((note != null) && !(note.trim().equals("")))
								listItemObj.setNote(note);
							
							if ((imagePath != null) && !(imagePath.trim().equals(""))) {
								// Returns null when no copy could be made, so the catalog photo is
								// updated only after a successful copy.
								String imagePathLocal = copyAssetToAppDirectory(context, imagePath);
								
								if (imagePathLocal != null && !(imagePathLocal.trim().equals(""))) {
									// Only an existing catalog entry with this exact name is
									// updated; none is created here.
									ProductCatalogItem itemTemp = ProductCatalogDal.findItemByItemName(listItemName);
									if (itemTemp != null) {
										itemTemp.setItemPhotoId(imagePathLocal);
										ProductCatalogDal.updateProductCatalogItem(itemTemp);
									}
								}
							}
							// Looked up again after the optional photo update to link the item by
							// catalog ID; an unknown name leaves the item unlinked.
							ProductCatalogItem itemTemp = ProductCatalogDal.findItemByItemName(listItemName);
							if (itemTemp != null) {
								listItemObj.setProductCatalogID(itemTemp.getCatalogItemID());
							}
							// Zero values are not passed on, so the ListItemObj keeps its own
							// defaults.
							if (itemQuantity != 0)
								listItemObj.setQuantity(itemQuantity);
							if (brandName != null && !(brandName.trim().equals("")))
								listItemObj.setBrandName(brandName);
							if (price != 0)
								listItemObj.setPrice(price);
							// Any nonzero coupon value is tagged as a CURRENCY coupon.
							if (couponValue != 0) {
								listItemObj.setCouponValue(couponValue);
								listItemObj.setCouponType(CouponType.CURRENCY);
							}
								
							
							
							parentListObj.getListItems().addElement(listItemObj);
						}
						
					}
					else {
						ListObj listObject = new ListObj();
						// A list without a name attribute gets an empty-string name.
						listObject.setName(lane.getAttribute(LIST_ATTRIBUTE_NAME));						
						parseXML(context,listsList, lane, listObject);
						listsList.addElement(listObject);
					}
				}
			}
		}	
	}

	public String getTextContext(Node elem) {
		if (elem.getFirstChild() == null)
			return "";
		return elem.getFirstChild().getNodeValue();

	}	
	
	/**
	 * Copies assets/samples/<sourceFileName> into Android/data/<package>/files/samples on external
	 * storage and returns the copy's absolute path. It returns null if storage isn't mounted, the
	 * folder can't be made, the package can't be resolved or any I/O fails, and those exceptions
	 * are only printed.
	 */
	private String copyAssetToAppDirectory(Context context,String sourceFileName) {
		String resultString = null;
		AssetManager assetManager = context.getAssets();

		InputStream in = null;
		OutputStream out = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String packageName = "";
			// The package name is the last segment of the data directory: "/data/data/pkg" splits
			// to "", "data", "data", "pkg" and yields "pkg".
			String[] packageNameElements = info.applicationInfo.dataDir.split("/");
			if (packageNameElements.length > 0)
				packageName = packageNameElements[packageNameElements.length - 1];
			if (!packageName.trim().equals("") && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File sampleStorage = new File(
						String.format("%s/Android/data/%s/files/samples",Environment.getExternalStorageDirectory().getAbsolutePath(), packageName));
				// If the directory doesn't exists create it
				boolean directoryExists = sampleStorage.exists() || sampleStorage.mkdirs();
				if (directoryExists) {
					File fileFullPath = new File(String.format("%s/%s",sampleStorage.getAbsolutePath(),sourceFileName));
					// An older copy is deleted first, so the file is rewritten from the asset each
					// time.
					if (fileFullPath.exists())
						fileFullPath.delete();

					try {
						in = assetManager.open(String.format("samples/%s",sourceFileName));
						out = new FileOutputStream(fileFullPath);

						byte[] buffer = new byte[1024];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
						// Set only after the whole stream is written, so a copy that fails midway
						// still returns null.
						resultString = fileFullPath.getAbsolutePath();
					} finally {
						// Both streams are closed even when copying throws; the exception then
						// reaches the IOException catch below.
						if (in != null) {
							in.close();
							in = null;
						}
						if (out != null) {
							out.close();
							out = null;
						}
					}
				}
			}
			Log.v("TemplateListFactory", String.format("Package name: %s", packageName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultString;
	}

}
