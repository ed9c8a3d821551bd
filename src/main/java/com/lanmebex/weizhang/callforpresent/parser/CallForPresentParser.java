/*
 * SAX handler that turns one gift response into a PresentGifts object. startElement switches on a
 * flag for each leaf element, characters collects text only while such a flag is on, and
 * endElement trims that text into the matching field and empties the buffer. Each act element
 * starts a fresh PresentGifts and list. Each act_new element starts a fresh SinglePresent, which
 * is appended to the list when the element closes. The list is attached when act closes, and
 * getPresentGifts is read after parsing ends.
 */
package com.lanmebex.weizhang.callforpresent.parser;

import com.lanmebex.weizhang.callforpresent.bean.PresentGifts;
import com.lanmebex.weizhang.callforpresent.bean.SinglePresent;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CallForPresentParser extends DefaultHandler {

	
	
	 //xml节点标识变量
	
	 
	    private boolean in_pa_helpdriver_call_gift_v_2_3 = false;
	    
	    /**
	     * One flag per element name, true between its start and end tags; the container flags
	     * (in_act, in_act_new) are only tracked, while the leaf flags decide in characters whether
	     * text is kept.
	     */
	    private boolean in_act = false;
	    
	    private boolean in_a_c = false;  
	    
	    private boolean in_a_t = false;
	    
	    private boolean in_act_new = false;
	    
	    private boolean in_i = false;
	    
	    private boolean in_n = false;
	    
	    private boolean in_t = false;
	    
	    private boolean in_d = false;
	    
	    private boolean in_ty = false;
	    
	    private boolean in_p = false;
	    
	       
	 //定义实体
	 
	    private SinglePresent singlePresent = new SinglePresent();
	    
	    /**
	     * Entries gathered for the current act element; replaced, not cleared, at each act start,
	     * so a list already handed to an earlier PresentGifts is left unchanged.
	     */
	    private ArrayList<SinglePresent> presents = new ArrayList<SinglePresent>();
	    
	    private PresentGifts presentGifts = new PresentGifts();
	   
	    
	 
	 /**
	  * Holds only the data of the last act element seen, because startElement replaces the object
	  * at each act start.
	  */
	 public PresentGifts getPresentGifts() {
		return presentGifts;
	}


	public void setPresentGifts(PresentGifts presentGifts) {
		this.presentGifts = presentGifts;
	}

	//定义缓冲
	 
	    private StringBuffer buf = new StringBuffer();
	 
	    /**
	     * SAX may split one text node over several calls, so chunks are appended and read only at
	     * the closing tag; text outside leaf elements, such as whitespace between tags, is
	     * dropped.
	     */
	    @Override
	    public void characters(char[] ch, int start, int length)
	            throws SAXException {
	        // 判断当前状态
	        if (in_a_c || in_a_t || in_i || in_n || in_t  || in_d || in_ty || in_p ) {
	            buf.append(ch, start, length);
	        }
	    }
	 
	    @Override
	    public void endElement(String uri, String localName, String qName)
	            throws SAXException {
	        // Matching uses localName, which SAX fills only when the parser is namespace-aware;
	        // the qName argument is not consulted.
	        if (localName.equals("pa_helpdriver_call_gift_v_2_3")) {
	            in_pa_helpdriver_call_gift_v_2_3 = false;
	        } else if (localName.equals("act")) {
	            in_act = false;  
	            // Hands over the list reference, so the entries are attached once the act element
	            // closes.
	            presentGifts.setBean(presents);
	        } else if (localName.equals("a_c")) {
	            // Trimming and then resetting the buffer keeps one leaf's text from leaking into
	            // the next; an empty element yields an empty string.
	            presentGifts.setA_c(buf.toString().trim());
	            buf.setLength(0);
	            in_a_c = false;
	        } else if (localName.equals("a_t")) {
	            presentGifts.setA_t(buf.toString().trim());
	            buf.setLength(0);
	            in_a_t = false;
	        } else if (localName.equals("act_new")) {
	           in_act_new = false;
	           // Safe to add the reference because startElement makes a new SinglePresent for
	           // every act_new, so entries never share one object.
	           presents.add(singlePresent);
	        } else if (localName.equals("i")) {
	            singlePresent.setI(buf.toString().trim());
	            buf.setLength(0);
	            in_i = false;
	        } else if (localName.equals("n")) {
	            singlePresent.setN(buf.toString().trim());
	            buf.setLength(0);
	            in_n = false;
	        } else if (localName.equals("t")) {
	            singlePresent.setT(buf.toString().trim());
	            buf.setLength(0);
	            in_t = false;
	        } else if (localName.equals("d")) {
	            singlePresent.setD(buf.toString().trim());
	            buf.setLength(0);
	            in_d = false;
	        } else if (localName.equals("ty")) {
	            singlePresent.setTy(buf.toString().trim());
	            buf.setLength(0);
	            in_ty = false;
	        } else if (localName.equals("p")) {
	            singlePresent.setP(buf.toString().trim());
	            buf.setLength(0);
	            in_p = false;
	        }
	   
	      
	    }
	 
	    @Override
	    public void startElement(String uri, String localName, String qName,
	            Attributes attributes) throws SAXException {
	 
	        if (localName.equals("pa_helpdriver_call_gift_v_2_3")) {
	            in_pa_helpdriver_call_gift_v_2_3 = true;
	        } else if (localName.equals("act")) {
	            in_act = true;
	            // Resetting here means data from an earlier act element is discarded, not merged.
	            presentGifts = new PresentGifts(); 
	            presents = new ArrayList<SinglePresent>();
	            
	        } else if (localName.equals("a_c")) {
	            in_a_c = true;
	        } else if (localName.equals("a_t")) {
	            in_a_t = true;
	        } else if (localName.equals("act_new")) {
	           in_act_new = true;
	           singlePresent = new SinglePresent();
	        } else if (localName.equals("i")) {
	            in_i = true;
	        } else if (localName.equals("n")) {
	            in_n = true;
	        } else if (localName.equals("t")) {
	            in_t = true;
	        } else if (localName.equals("d")) {
	            in_d = true;
	        } else if (localName.equals("ty")) {
	            in_ty = true;
	        } else if (localName.equals("p")) {
	            in_p = true;
	        }
	    }

}
