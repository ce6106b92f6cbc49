/*
 * Turns an XML feed read from an InputStream into a list of Article objects. parse builds a DOM,
 * takes every item element in the document and maps each of its direct children onto the article
 * by tag name, ignoring case. Title becomes plain text through HtmlCleaner, description only
 * supplies the src of its first image, summary is stored minus a leading video embed token, and
 * link, author, date and guid are copied as text. Any exception stops parsing, and the articles
 * completed so far are returned.
 */
package com.sytario.android.jewandamag;

import android.util.Log;

import com.sytario.android.jewandamag.data.Article;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.CleanerTransformations;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.TagTransformation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomFeedParser {

    // noms contants
    static final String CHANNEL = "channel";
    static final String ITEM = "item";
    static final String TITLE = "title";
    static final String LINK = "link";
    /**
     * Matched against getNodeName, which on a factory left non-namespace-aware is the qualified
     * name, so the dc prefix must appear literally.
     */
    static final String AUTEUR = "dc:creator";
    static final String PUB_DATE = "pubDate";
    static final String GUID = "guid";
    static final String DESCRIPTION = "description";
    static final String SUMMARY = "summary";

    /**
     * One transformation set and one cleaner are shared by every item parsed, and both the title
     * and description branches add their img rule to them before cleaning.
     */
    private CleanerTransformations transformations;
    private HtmlCleaner hc;

    // variables
    private InputStream is = null;

    //Constructeur pour l'InputStream
    public DomFeedParser(InputStream bis) 
    {
    	 is = bis;
    	 hc = new HtmlCleaner();
         // Omitting the XML declaration and pruning style and script elements, together with their
         // content, keeps cleaned text to the visible markup.
         CleanerProperties props = hc.getProperties();
         // filtrer les donnees
         props.setOmitXmlDeclaration(true);
         props.setPruneTags("style, script");
         transformations = new CleanerTransformations();
    }

    // analyer le DOM
    public List<Article> parse() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // refuser les entites externes quand le parseur le permet
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // parseur sans support de ces options
        }
       

	        // Articles accumulate here; because the catch below swallows every exception, a
	        // failure midway returns the items already added and leaves out the one being built.
	        List<Article> lArticles = new ArrayList<Article>();
	
	        try {
	            DocumentBuilder db = dbf.newDocumentBuilder();
	            // analyse du document XML
	            Document dom = db.parse(is);
	            // recuperation de la racine
	
	            Element root = dom.getDocumentElement();
	
	            // ramener les items des balises "item"
	            NodeList items = root.getElementsByTagName(ITEM);
	
	            // parcourir chaque item
	            for (int i = 0; i < items.getLength(); i++) {
	                Article entry = new Article();
	                // recuperer l'element item
	                Node item = items.item(i);
	                // getChildNodes includes whitespace text nodes, whose name "#text" matches no
	                // constant, so they fall through every branch.
	                NodeList properties = item.getChildNodes();
	                for (int j = 0; j < properties.getLength(); j++) {
	                    Node property = properties.item(j);
	                    String name = property.getNodeName();
	
	                    if (name.equalsIgnoreCase(TITLE)) {
	                        // titre
	                    	StringBuilder val = new StringBuilder();
	                        // The title's child nodes, text and CDATA sections alike, are joined
	                        // to recover the full string before cleaning.
	                        NodeList chars = property.getChildNodes();
	                        for (int k = 0; k < chars.getLength(); k++) {
	                            val.append(chars.item(k).getNodeValue());
	                        }
	                        
	                        // Nettoyage des images dans le titre
	                        TagTransformation tt = new TagTransformation("img", "img");
	         	           // In this rule a name given with no value removes that attribute from
	         	           // img tags, and class is set to "centered".
	         	           tt.addAttributeTransformation("width");
	         	           tt.addAttributeTransformation("height");
	         	           tt.addAttributeTransformation("style");
	         	           tt.addAttributeTransformation("class", "centered");

	         	           transformations.addTransformation(tt);
	         	           hc.setTransformations(transformations);

	         	        TagNode tagNode = hc.clean(val.toString());


	         	        // The cleaner wraps fragments in html and body elements, so the text of
	         	        // the first body element is the title with all tags stripped.
	         	        List<TagNode> myNodes = tagNode.getElementListByName("body", true);
	         	        String title = myNodes.get(0).getText().toString();
	         	         //Nettoyage des chars speciaux
				            title = title.replaceAll("\\r", " ");
							// Carriage returns and line feeds each become one space, so
							// "Foo\r\nBar" becomes "Foo  Bar" with two spaces.
							title = title.replaceAll("\\n", " ");   
	                        entry.setTitle(title);
	                    } else if (name.equalsIgnoreCase(LINK)) {
	                        // lien; an empty link, author, date or guid leaves its field unset
	                        if (property.getFirstChild() != null)
	                        entry.setLink(property.getFirstChild().getNodeValue());
	
	                    } else if (name.equalsIgnoreCase(AUTEUR)) {
	                        // auteur
	                        if (property.getFirstChild() != null)
	                        entry.auteur = property.getFirstChild().getNodeValue();
	
	                    } else if(name.equalsIgnoreCase(DESCRIPTION)) {
	                    	// description
	                        StringBuilder val = new StringBuilder();
	                        // Description text is assembled the same way as the title, but only
	                        // its first image is used; this branch does not store the text itself
	                        // on the entry.
	                        NodeList chars = property.getChildNodes();
	                        for (int k = 0; k < chars.getLength(); k++) {
	                            val.append(chars.item(k).getNodeValue());
	                        }
	                        
	                        //Recuperer l'image depuis la description
	                        TagTransformation tt = new TagTransformation("img", "img");
	         	           tt.addAttributeTransformation("width");
	         	           tt.addAttributeTransformation("height");
	         	           tt.addAttributeTransformation("style");
	         	           tt.addAttributeTransformation("class", "centered");

	         	           transformations.addTransformation(tt);
	         	           hc.setTransformations(transformations);

	         	           TagNode tagNode = hc.clean(val.toString());
	         	           // The recursive search returns the first img anywhere in the cleaned
	         	           // description, and its src becomes the article image; without an img
	         	           // the image stays unset.
	         	           TagNode imgNode = tagNode.findElementByName("img", true);
	         	           
	         	           if (imgNode != null) {
	         	        	   // These class changes affect only the cleaned tree, which is
	         	        	   // discarded once this branch ends.
	         	        	   imgNode.setAttribute("class", "imgpost");
	         	        	   String image=imgNode.getAttributeByName("src");
	         	        	   Log.i("Image ",String.valueOf(image));
	         	        	   entry.setImage(image);
	         	        	   imgNode.setAttribute("class", "centered");
	         	           }

	         	           
	         	        
	                    }
	                    else if (name.equalsIgnoreCase(PUB_DATE)) {
	                        // date de publication
	                    	if (property.getFirstChild() != null)
	                    	entry.setDate(property.getFirstChild().getNodeValue());
	
	                    } else if (name.equalsIgnoreCase(GUID)) {
	                    	// continue only moves on to the next child of the same item, so the
	                    	// article is still added to the list.
	                    	if (property.getFirstChild() == null)
	                    		continue;
	                    	String guid = property.getFirstChild().getNodeValue();
	
	                        entry.setGuid(guid);
	                        Log.i("GUID",entry.guid);
	
	                    } else if (name.equalsIgnoreCase(SUMMARY)) {
	                        // resumer
	                    	
	                    	StringBuilder val = new StringBuilder();
	                        // The summary's child nodes are joined the same way as the title's.
	                        NodeList chars = property.getChildNodes();
	                        for (int k = 0; k < chars.getLength(); k++) {
	                            val.append(chars.item(k).getNodeValue());
	                        }
	                        
	                        // recuperer les descriptions sans la video youtube
	                        StringTokenizer tokenizer = new StringTokenizer(val.toString(), " ");
	                        // The first space-separated token decides whether the summary starts
	                        // with an embed marker; an empty summary has none.
	                        String st = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
	                        String desc = "";
	                        Log.i("Description token ",st);
	                        
	                        // A first token is removed only when it begins with one of these
	                        // markers, and replace drops every occurrence of it: "[youtube]abc
	                        // Texte" gives " Texte" with its leading space kept, while "Texte
	                        // [youtube]abc" is stored unchanged.
	                        if(st.startsWith("[youtube]") || st.startsWith("[dailymotion]") )
	                        desc = val.toString().replace(st, "");
	                        else
	                        desc = val.toString();
	                        
	                        entry.setDescription(desc);
	                    }
	                }
	                
	                // ajout element dans la liste
	                lArticles.add(entry);
	
	            }
	
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return lArticles;
    }
    
  
    
}
