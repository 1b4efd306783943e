/*
 * Loads the initial units-of-measure catalog from an XML asset into a vector of UnitOfMeasure
 * objects, using one DOM builder held by a lazily created shared instance. createInitialUOMCatalog
 * opens and parses the asset, then parseUOMXML reads each key element under the first units
 * element together with the nodes two and four positions after it.
 */
package com.VelleLin.Shopper.managers;

import android.content.Context;

import com.ValsaRel.common.beans.UnitOfMeasure;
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

public class UnitsOfMeasureFactory {

	private DocumentBuilderFactory dbfac;

	public static String UOM = "units";

	public static String KEY = "key";

	public static String STRING = "string";

	private long currentCreationID;

	private DocumentBuilder docBuilder;
	

	private static UnitsOfMeasureFactory instance;

	/**
	 * Creates the instance on the first call; a constructor failure becomes a RuntimeException
	 * that carries only its message.
	 */
	public static UnitsOfMeasureFactory getInstance() {
		try {
			if (instance == null) {
				instance = new UnitsOfMeasureFactory();
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}

		return instance;
	}

	private UnitsOfMeasureFactory() throws Exception {
		dbfac = DocumentBuilderFactory.newInstance();
		currentCreationID = 0;
		docBuilder = dbfac.newDocumentBuilder();		
	}

	public Vector<UnitOfMeasure> createInitialUOMCatalog(String fileName,Context context)
			throws SAXException, IOException {
		Vector<UnitOfMeasure> unitsOfMeasureList;
		Logger.log("UnitsOfMeasureFactory createInitialUOMCatalog started",0);
		InputStream is =	context.getAssets().open(fileName);
		Logger.log("UnitsOfMeasureFactory createInitialUOMCatalog IS created",0);
		Document doc;
		try {
			doc = docBuilder.parse(is);
		} finally {
			// Runs even when parse throws, so the asset stream is always closed.
			is.close();
		}
		Logger.log("UnitsOfMeasureFactory createInitialUOMCatalog IS parse to document",0);
		Element catalogElement = (Element) doc.getElementsByTagName(UnitsOfMeasureFactory.UOM).item(0);
		unitsOfMeasureList = parseUOMXML(catalogElement);
		return unitsOfMeasureList;
	}

	/**
	 * Relies on fixed sibling offsets. With one whitespace text node between elements, the key
	 * sits at i, the next element at i+2 and the one after it at i+4, and these supply the display
	 * string and the units text. A key whose text isn't an integer throws NumberFormatException
	 * out of this method.
	 */
	private Vector<UnitOfMeasure>  parseUOMXML(Element catalogElement) {
		Vector<UnitOfMeasure> unitsOfMeasureList = new Vector<UnitOfMeasure>();
		NodeList nlchilds = catalogElement.getChildNodes();
		for(int i=0;i<nlchilds.getLength();i++)
		{
			if(nlchilds.item(i).getNodeType()==Node.ELEMENT_NODE)
			{
				Element unit_key = (Element) nlchilds.item(i);
				if(unit_key.getTagName().equals(UnitsOfMeasureFactory.KEY))
				{
					int key_int = Integer.parseInt(this.getTextContext(unit_key));
					Element unit_string = (Element) nlchilds.item(i+2);
					Element unit_units = (Element) nlchilds.item(i+4);
					String unit_string_str = this.getTextContext(unit_string);
					String unit_units_str = this.getTextContext(unit_units);
					UnitOfMeasure unitOfMeasureObj = new UnitOfMeasure(key_int,unit_string_str,unit_units_str,true);
					unitsOfMeasureList.add(unitOfMeasureObj);					
				}
			}
		}
		return unitsOfMeasureList;
	}

	/**
	 * Returns the value of the first child, which is the text of a plain text element, or "" for
	 * an empty element.
	 */
	public String getTextContext(Node elem) {
		if (elem.getFirstChild() == null)
			return "";
		return elem.getFirstChild().getNodeValue();

	}	
	

}
