/*
 * Extracts a cleaned-up URL from the script elements of an HTML page, using jsoup to find the
 * scripts and regular expressions to cut and edit the first match.
 */
package com.vallevio.android.eshangwang.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StringParser {
	public static String getCMCCLogoutUrl(String html, String action){
		Document doc = Jsoup.parse(html);
		Elements scriptElements = doc.select("script");
		String res = "";
		// The pattern is case-insensitive and lets dot cross newlines; action is inserted as a
		// regular expression, not as literal text. It matches lazily from a quoted "http up to the
		// first semicolon after ATTRIBUTE_UUID.
		Pattern p1= Pattern.compile("(?is)\"http.*?"+action+".*?ATTRIBUTE_UUID.*?;");
		for(Element scriptElement : scriptElements){
	        Matcher m = p1.matcher(scriptElement.html());
	        if(m.find()){            
	        	res = m.group();
	        	res = res.replaceAll("&onlineTime=.*?;","");
				res = res.replaceAll("remove=.*?&", "remove=1&");
				res = res.replaceAll("username=.*?&", "");
				res = res.replace("\"", "");
	        	break;
	        }
	    }
		
		// The result is "" when no script matches.
		return res;
	}
}
